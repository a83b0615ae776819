/*
 * Holds the base triple, derived triple, input origin and output origin queues shared by all
 * barrier workers, and uses one CyclicBarrier to tell when they have run dry. Pollers that find
 * their queue empty sleep in 1 ms steps until await() marks the input as processed; after that
 * they arrive at the barrier instead and return null once it trips. Each add that changes a queue
 * calls _barrier.reset(), so threads already waiting get BrokenBarrierException and must arrive
 * again, and a trip needs every party to arrive after the most recent add. setBarrierConfig must
 * run before any add or poll, because _barrier is null until then.
 */
package edu.kit.aifb.datafu.engine.barrier;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.Request;
import edu.kit.aifb.datafu.collections.BlockingPile;
import edu.kit.aifb.datafu.collections.DistinctFactory;
import edu.kit.aifb.datafu.collections.PileFactory;
import edu.kit.aifb.datafu.engine.AbstractQueues;
import edu.kit.aifb.datafu.io.origins.InputOrigin;
import edu.kit.aifb.datafu.io.origins.OutputOrigin;
import edu.kit.aifb.datafu.io.origins.RequestOrigin;
import edu.kit.aifb.datafu.io.queue.AbstractPolitePile;
import edu.kit.aifb.datafu.utils.Config;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Barrier implementation. Threads polling an empty queue arrive at a
 * barrier once the input has been processed.
 */
public class QueuesBarrier extends AbstractQueues {

	static final Logger _log = Logger.getLogger(QueuesBarrier.class.getName());

	/**
	 * Created by setBarrierConfig, which replaces any earlier barrier.
	 */
	private CyclicBarrier _barrier = null;
	/**
	 * Volatile because await() sets it on the caller's thread while worker threads read it inside
	 * their poll loops.
	 */
	private volatile boolean _input = false;

	public QueuesBarrier(PileFactory pfactory, DistinctFactory dfactory, Config.Distinct ddistinct, Config.Distinct idistinct, Config.Distinct odistinct, Config.Strategy bstrategy, Config.Strategy dstrategy, Config.Strategy istrategy, Config.Strategy ostrategy, int delay) {
		super(pfactory, dfactory, Config.Distinct.OFF, ddistinct, idistinct, odistinct, bstrategy, dstrategy, istrategy, ostrategy, delay);
	}

	public void setBarrierConfig(int parties, Runnable reset) {
		if (parties < 1) {
			throw new IllegalArgumentException();
		}
		// One party more than the worker count, for the thread that calls await(); with 3 workers
		// the barrier needs 4 arrivals, and the reset action runs on the last of them.
		_barrier = new CyclicBarrier(parties + 1, reset);
	}

	@Override
	public void reset() {
		super.reset();
		// Clearing the flag sends workers back to sleep-polling, so the next round cannot end
		// until await() is called again.
		clearInputProcessed();
	}

	private void setInputProcessed() {
		_log.log(Level.INFO, "Setting input processed");
		_input = true;
	}

	private void clearInputProcessed() {
		_log.log(Level.INFO, "Clearing input processed");
		_input = false;
	}

	/**
	 * await the barrier
	 */
	public void await() throws InterruptedException {
		setInputProcessed();
		while (true) {
			_log.log(Level.FINE, "Thread {0} arriving at barrier", Thread.currentThread());
			try {
				_barrier.await();
				break;
			} catch (BrokenBarrierException e) {
				_log.log(Level.FINE, "Broken barrier await");
				// try again
			}
		}
		_log.log(Level.INFO, "Done awaiting...");
	}

	@Override
	protected void addDerivedTriple(Binding b) {
		_log.log(Level.FINE, "Adding {0}", b);
		boolean added = _derivedtq.add(b);
		if (added) {
			// An add that returns false, meaning the pile did not take the item, leaves the
			// barrier and its waiting threads alone.
			_barrier.reset();
		}
	}

	@Override
	protected void addBaseTriple(Binding b) throws InterruptedException {
		_log.log(Level.FINE, "Adding {0}", b);
		boolean added = true;
		// A BlockingPile is filled with put, which may block and always counts as added; other
		// piles report success through add.
		if (_basetq instanceof BlockingPile) {
			((BlockingPile<Binding>) _basetq).put(b);
		} else {
			added = _basetq.add(b);
		}
		if (added) {
			_barrier.reset();
		}
	}

	@Override
	protected void addInputOrigin(InputOrigin io) {
		_log.log(Level.FINE, "Adding {0}", io);
		if (io instanceof RequestOrigin) {
			RequestOrigin ro = (RequestOrigin) io;
			// Request origins with any method other than GET are refused here, and the message
			// names the caller; stack element 2 skips getStackTrace and this method itself.
			if (ro.getMethod() != Request.Method.GET) {
				Thread.dumpStack();
				StackTraceElement[] ste = Thread.currentThread().getStackTrace();
				throw new RuntimeException("Should be an InputOrigin, called from " + ste[2].getClassName() + " " + ste[2].getMethodName());
			}
		}
		boolean added = _ioriginq.add(io);
		if (added) {
			_barrier.reset();
		}
	}

	@Override
	protected void addOutputOrigin(OutputOrigin ro) {
		_log.log(Level.FINE, "Adding {0}", ro);
		boolean added = _ooriginq.add(ro);
		if (added) {
			_barrier.reset();
		}
	}

	@Override
	public Binding pollDerivedTriple() throws InterruptedException {
		// Neither blocks nor touches the barrier; the result may be null when the queue is empty.
		return _derivedtq.poll();
	}

	@Override
	public Binding pollBaseTriple() throws InterruptedException {				
		Binding b = null;
		// Repeats until a triple is obtained or the thread is interrupted, in which case null is
		// returned.
		while (b == null && !Thread.currentThread().isInterrupted()) {
			if (_basetq.isEmpty()) {
				_log.log(Level.FINE, "Empty basetq, barrier {0}, thread {1}", new Object[] { _barrier.getNumberWaiting(), Thread.currentThread() });
				try {
					// Before await() marks the input processed, an empty queue only means input is
					// still arriving, so the thread sleeps 1 ms and checks again.
					if (!_input) {
						_log.log(Level.INFO, "Input not processed, thread {0} sleeping", Thread.currentThread());
						Thread.sleep(1);
						continue;
					} else {
						_log.log(Level.INFO, "Thread {0} arriving at barrier", Thread.currentThread());
						_barrier.await();
						// Null after a trip tells the worker the round is over; the worker then
						// calls back in.
						return null;
					}
				} catch (BrokenBarrierException e) {
					// An add reset the barrier; sleep briefly and look at the queue again.
					_log.log(Level.FINE, "Broken barrier base triple");
					Thread.sleep(1);
				}
			}

			// Another thread may empty the queue between isEmpty and poll, leaving b null so the
			// loop repeats.
			b = _basetq.poll();
		}
		return b;
	}

	@Override
	public InputOrigin pollInputOrigin() throws InterruptedException {
		InputOrigin ro = null;
		while (ro == null && !Thread.currentThread().isInterrupted()) {
			// Same wait-or-arrive protocol as pollBaseTriple, applied to the input origin queue.
			if (_ioriginq.isEmpty()) {
				_log.log(Level.FINE, "Empty originq, barrier {0}, thread {1}", new Object[] { _barrier.getNumberWaiting(), Thread.currentThread() });
				try {
					if (!_input) {
						_log.log(Level.FINE, "Input not processed, thread {0} sleeping", Thread.currentThread());
						Thread.sleep(1);
						continue;
					} else {
						_log.log(Level.FINE, "Thread {0} arriving at barrier", Thread.currentThread());
						_barrier.await();
						return null;
					}
				} catch (BrokenBarrierException e) {
					_log.log(Level.FINE, "Broken barrier origin");
					Thread.sleep(1);
				}
			}
			
			// A pile of type AbstractPolitePile is read with take() rather than poll().
			if (_ioriginq instanceof AbstractPolitePile) {
				ro = ((AbstractPolitePile<InputOrigin>) _ioriginq).take();
			} else {
				ro = _ioriginq.poll();
			}
		}
		return ro;
	}

	@Override
	public OutputOrigin pollOutputOrigin() throws InterruptedException {
		OutputOrigin ro = null;
		while (ro == null && !Thread.currentThread().isInterrupted()) {
			// Same wait-or-arrive protocol, applied to the output origin queue.
			if (_ooriginq.isEmpty()) {
				_log.log(Level.FINE, "Empty originq, barrier {0}, thread {1}", new Object[] { _barrier.getNumberWaiting(), Thread.currentThread() });
				try {
					if (!_input) {
						_log.log(Level.FINE, "Input not processed, thread {0} sleeping", Thread.currentThread());
						Thread.sleep(1);
						continue;
					} else {
						_log.log(Level.FINE, "Thread {0} arriving at barrier", Thread.currentThread());
						_barrier.await();
						return null;
					}
				} catch (BrokenBarrierException e) {
					_log.log(Level.FINE, "Broken barrier origin");
					Thread.sleep(1);
				}
			}
			
			if (_ooriginq instanceof AbstractPolitePile) {
				ro = ((AbstractPolitePile<OutputOrigin>) _ooriginq).take();
			} else {
				ro = _ooriginq.poll();
			}
		}
		return ro;
	}
}
