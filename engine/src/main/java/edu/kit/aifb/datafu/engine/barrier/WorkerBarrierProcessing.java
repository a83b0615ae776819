/*
 * Worker thread that feeds triples to the evaluator plan, taking derived triples ahead of base
 * triples. Only pollBaseTriple takes part in the barrier: with the base queue empty and the input
 * processed, the thread arrives there and gets null back, after which it loops. The plan's
 * derivation callback puts new triples into the same shared queues.
 */
package edu.kit.aifb.datafu.engine.barrier;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.consumer.BindingConsumer;
import edu.kit.aifb.datafu.engine.AbstractWorker;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WorkerBarrierProcessing extends AbstractWorker {

	static final Logger _log = Logger.getLogger(WorkerBarrierProcessing.class.getName());

	QueuesBarrier _queues;
	private final BindingConsumer _process;

	public WorkerBarrierProcessing(QueuesBarrier cbq, BindingConsumer bc) {
		_queues = cbq;
		_process = bc;
	}

	@Override
	public void run() {
		_log.log(Level.INFO, "Thread {0} starting", this);
		while (!Thread.currentThread().isInterrupted()) {
			_log.log(Level.FINE, "Polling {0}", this);
			Binding triple = null;
			try {
				// The emptiness check avoids a needless poll; if another worker takes the last
				// derived triple first, the null falls through to the base queue.
				if (!_queues.getDerivedTriplesQueue().isEmpty()) {
					triple = _queues.pollDerivedTriple();
				}
				if (triple == null) {
					triple = _queues.pollBaseTriple();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				_log.log(Level.WARNING, "Thread {0} interrupted: {1}", new Object[] { this, e.getMessage() });
				break;
			}
			if (triple != null) {
				try {
					// A RuntimeException from the plan is logged, the triple is dropped, and the
					// loop goes on.
					_process.consume(triple);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					_log.log(Level.WARNING, "Thread {0} interrupted: {1}", new Object[] { this, e.getMessage() });
					break;
				} catch (RuntimeException e) {
					e.printStackTrace();
					_log.log(Level.WARNING, "RuntimeException {0}: {1}", new Object[] { e.getCause(), e.getMessage() });
				}
			}
		}
		_log.log(Level.INFO, "Thread {0} terminated", this);
		// Unlike the origin workers, this worker sets _status only when it stops.
		_status = "terminated";
	}
}
