/*
 * Runs as the CyclicBarrier action, on the last party to arrive and before any party is released:
 * it marks the program DONE and, only when _reset is set, resets the program and its queues.
 */
package edu.kit.aifb.datafu.engine.barrier;

import edu.kit.aifb.datafu.engine.AbstractEvaluateProgram;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hook for {@link EvaluateProgramBarrier} to reset the evaluator as soon as the
 * barrier is tripped.
 */
public class ResetHook implements Runnable {
	static final Logger _log = Logger.getLogger(ResetHook.class.getName());

	private final EvaluateProgramBarrier _ep;
	/**
	 * Volatile because the awaiting caller sets it, while whichever thread trips the barrier reads
	 * it.
	 */
	private volatile boolean _reset;

	public ResetHook(EvaluateProgramBarrier ep) {
		_ep = ep;
	}

	@Override
	public void run() {
		_log.log(Level.INFO, "Start running reset hook {0}", this);

		_ep.setState(AbstractEvaluateProgram.State.DONE);
		
		if (_reset) {
			_log.log(Level.INFO, "Resetting EvaluateProgram {0}", this);
			try {
				_ep.reset();
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restores the interrupt flag of the tripping thread, which may be a worker or the
				// awaiting caller, and skips the rest of the hook.
				Thread.currentThread().interrupt();
				return;
			}
		}
		
		_log.log(Level.INFO, "Done running reset hook {0}", this);

	}

	public void setReset(boolean b) {
		_reset = b;
	}
}
