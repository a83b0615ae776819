/*
 * Worker thread that takes input origins from the shared queues and hands each one to the input
 * evaluator, whose triples go into the base triple queue. It loops until interrupted. A null from
 * the poll means the barrier tripped, and the worker simply polls again. While an origin is being
 * consumed, _status holds the label of its resource.
 */
package edu.kit.aifb.datafu.engine.barrier;

import edu.kit.aifb.datafu.consumer.OriginConsumer;
import edu.kit.aifb.datafu.engine.AbstractWorker;
import edu.kit.aifb.datafu.io.http.RetryLaterException;
import edu.kit.aifb.datafu.io.origins.InputOrigin;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.semanticweb.yars.turtle.TokenMgrError;

public class WorkerBarrierInputOrigin extends AbstractWorker {

	static final Logger _log = Logger.getLogger(WorkerBarrierInputOrigin.class.getName());

	private final QueuesBarrier _queues;
	private final OriginConsumer<InputOrigin> _process;

	public WorkerBarrierInputOrigin(QueuesBarrier cbq, OriginConsumer<InputOrigin> rc) {
		_queues = cbq;
		_process = rc;
	}

	@Override
	public void run() {
		_log.log(Level.INFO, "Thread {0} starting", this);
		while (!Thread.currentThread().isInterrupted()) {
			_log.log(Level.FINE, "Polling {0}", this);
			InputOrigin o = null;
			try {
				// Sleeps or waits at the barrier according to the queue's protocol; an interrupt
				// during that wait ends the worker.
				o = _queues.pollInputOrigin();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				_log.log(Level.WARNING, "Thread {0} interrupted: {1}", new Object[] { this, e.getMessage() });
				break;
			}
			if (o != null) {
				_status = o.getResource().getLabel();
				try {
					_process.consume(o);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					_log.log(Level.WARNING, "Thread {0} interrupted: {1}", new Object[] { this, e.getMessage() });
					break;
				} catch (RetryLaterException e) {
					_log.log(Level.INFO, "Adding {0} again.", o);
					// Requeuing the origin also resets the barrier, so the round cannot end while
					// the retry is pending.
					_queues.addInputOrigin(o);
				} catch (RuntimeException e) {
					// FIXME need to escalate this properly
					_log.log(Level.WARNING, "{0}: {1}", new Object[] { e.getCause(), e.getMessage() });
					// A runtime or tokenizer failure drops the origin without requeuing it, and
					// the loop carries on with the next one.
					e.printStackTrace();
				} catch (TokenMgrError e) {
					_log.log(Level.INFO, "{0}: {1}", new Object[] { e.getCause(), e.getMessage() });
					e.printStackTrace();
				}
				// _status holds the label of the origin being processed, and is null while the worker
				// is idle.
				_status = null;
			}
		}
		_log.log(Level.INFO, "Thread {0} terminated", this);
		// Tells a stopped worker apart from an idle one, whose status is null.
		_status = "terminated";
	}
}
