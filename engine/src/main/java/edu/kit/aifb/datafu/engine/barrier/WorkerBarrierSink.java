/*
 * Worker thread that drains one sink pile into its consumer, one binding at a time. It is not a
 * barrier party: it blocks on take() across rounds and stops only when interrupted, as shutdown
 * does.
 */
package edu.kit.aifb.datafu.engine.barrier;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.collections.BlockingPile;
import edu.kit.aifb.datafu.consumer.BindingConsumer;
import edu.kit.aifb.datafu.engine.AbstractWorker;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WorkerBarrierSink extends AbstractWorker {
	static final Logger _log = Logger.getLogger(WorkerBarrierSink.class.getName());

	BlockingPile<Binding> _queue;
	private final BindingConsumer _process;

	public WorkerBarrierSink(BlockingPile<Binding> queue, BindingConsumer bc) {
		_queue = queue;
		_process = bc;
	}

	@Override
	public void run() {
		_log.log(Level.INFO, "Thread {0} starting", this);
		_status = "started";
		while (!Thread.currentThread().isInterrupted()) {
			_log.log(Level.FINE, "Polling {0}", this);
			Binding o = null;
			try {
				// Blocks until a binding arrives; an interrupt while blocked raises
				// InterruptedException, which ends the worker.
				o = _queue.take();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				_log.log(Level.WARNING, "Thread {0} interrupted: {1}", new Object[] { this, e.getMessage() });
				break;
			}
			if (o != null) {
				try {
					_process.consume(o);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					_log.log(Level.WARNING, "Thread {0} interrupted: {1}", new Object[] { this, e.getMessage() });
					break;
				} catch (RuntimeException e) {
					// A failing binding is logged and dropped, and the worker keeps draining the
					// pile.
					_log.log(Level.WARNING, "{0}: {1}", new Object[] { e.getCause(), e.getMessage() });
					e.printStackTrace();
				}
			}
		}
		_log.log(Level.INFO, "Thread {0} terminated", this);
		// Set after the loop, replacing the "started" status set before it.
		_status = "terminated";
	}
}
