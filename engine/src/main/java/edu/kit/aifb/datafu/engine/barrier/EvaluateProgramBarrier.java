/*
 * Runs a rule program on a fixed pool of worker threads that all draw from one shared
 * QueuesBarrier, and ends an evaluation round when every processing, input and output worker has
 * found its queue empty and met at that queue's barrier. The constructor routes the plan's
 * derivations and discovered origins, and the triples read from input origins, back into the
 * shared queues. It then builds one thread per requested worker plus one per sink pile, and
 * registers a ResetHook as the barrier action. awaitIdleAndReset and awaitIdleAndFinish join the
 * barrier as one extra party, and shutdown() interrupts and joins every thread.
 */
package edu.kit.aifb.datafu.engine.barrier;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.collections.BlockingPile;
import edu.kit.aifb.datafu.collections.Pile;
import edu.kit.aifb.datafu.consumer.BindingConsumer;
import edu.kit.aifb.datafu.consumer.OriginConsumer;
import edu.kit.aifb.datafu.consumer.impl.BindingConsumerPrint;
import edu.kit.aifb.datafu.engine.AbstractEvaluateProgram;
import edu.kit.aifb.datafu.engine.AbstractWorker;
import edu.kit.aifb.datafu.engine.DefaultUncaughtExceptionHandler;
import edu.kit.aifb.datafu.engine.Queues;
import edu.kit.aifb.datafu.evaluators.EvaluatorPlan;
import edu.kit.aifb.datafu.io.input.EvaluateInputOrigin;
import edu.kit.aifb.datafu.io.origins.InputOrigin;
import edu.kit.aifb.datafu.io.origins.OutputOrigin;
import edu.kit.aifb.datafu.io.output.EvaluateOutputOrigin;
import edu.kit.aifb.datafu.io.sink.EvaluateSink;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds barrier async queues and spawns workers to evaluate the program.
 */
public class EvaluateProgramBarrier extends AbstractEvaluateProgram {
	static final Logger _log = Logger.getLogger(EvaluateProgramBarrier.class.getName());

	private final QueuesBarrier _queues;

	private final List<Thread> _threads;

	private final ResetHook _hook;

	/**
	 * The sum bthreads + ithreads + othreads becomes the barrier's party count and must be at
	 * least 1, or setBarrierConfig throws; for example 2, 1 and 1 give 4 worker parties plus the
	 * awaiting caller, so the barrier needs 5 arrivals.
	 */
	public EvaluateProgramBarrier(EvaluatorPlan evplan, EvaluateInputOrigin<InputOrigin> evinput, EvaluateOutputOrigin<OutputOrigin> evoutput, QueuesBarrier queues, EvaluateSink evsink, int bthreads, int ithreads, int othreads) {
		super(evplan, evinput, evoutput, evsink);

		if (bthreads < 0 | ithreads < 0) {
			throw new IllegalArgumentException("thread number must be >= 0");
		}

		_queues = queues;

		// New derivations and the origins the plan discovers go back into the shared queues, so
		// the processing workers feed their own input loop.
		_evplan.setDerivationCallback(_queues.getDerivedConsumer());
		_evplan.setOriginCallback(_queues.getInputOriginConsumer(), _queues.getOutputOriginConsumer());

		// Triples read by input-origin workers land in the base triple queue, while results
		// reaching output origins are printed to standard output.
		_evinput.setTripleCallback(_queues.getBaseConsumer());

		_evoutput.setTripleCallback(new BindingConsumerPrint(System.out));

		_threads = new ArrayList<Thread>();
		for (int i = 0; i < bthreads; i++) {
			AbstractWorker w = new WorkerBarrierProcessing(_queues, _evplan);
			Thread t = new Thread(w);
			t.setName("ProcessingThread-" + i);
			t.setUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler());
			_threads.add(t);
			_workers.add(w);
		}
		for (int i = 0; i < ithreads; i++) {
			AbstractWorker w = new WorkerBarrierInputOrigin(_queues, _evinput);
			Thread t = new Thread(w);
			t.setName("InputThread-" + i);
			t.setUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler());
			_threads.add(t);
			_workers.add(w);
		}
		for (int i = 0; i < othreads; i++) {
			AbstractWorker w = new WorkerBarrierOutputOrigin(_queues, _evoutput);
			Thread t = new Thread(w);
			t.setName("OutputThread-" + i);
			t.setUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler());
			_threads.add(t);
			_workers.add(w);
		}
		{
			int i = 0;
			// Every sink pile gets its own thread, and the cast requires each key to be a
			// BlockingPile because the sink worker blocks on take(). These threads are not counted
			// among the barrier parties, so they never arrive there and keep running across rounds
			// until shutdown interrupts them.
			for (Pile<Binding> p : evsink.getSinks().keySet()) {
				AbstractWorker w = new WorkerBarrierSink((BlockingPile<Binding>) p, evsink.getSinks().get(p));
				Thread t = new Thread(w);
				t.setName("SinkThread-" + i);
				t.setUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler());
				_threads.add(t);
				_workers.add(w);
				i++;
			}
		}

		// The hook runs as the barrier action each time all parties meet, so it has to exist
		// before setBarrierConfig builds the barrier.
		_hook = new ResetHook(this);
		_queues.setBarrierConfig(bthreads + ithreads + othreads, _hook);
	}

	@Override
	public void primeTriples(Collection<Binding> triples) {
		_queues.primeTriples(triples);
	}

	@Override
	public void primeInputOrigins(Collection<InputOrigin> origins) {
		_queues.primeInputOrigins(origins);
	}

	@Override
	public void primeOutputOrigins(Collection<OutputOrigin> origins) {
		_queues.primeOutputOrigins(origins);
	}

	@Override
	public void start() {
		super.start();

		startMonitor(_queues);

		_log.log(Level.INFO, "Evaluating program in parallel with barrier - starting threads...");
		for (int i = 0; i < _threads.size(); i++) {
			_threads.get(i).start();
		}
	}

	@Override
	public void awaitIdleAndReset(long delay) throws InterruptedException {
		// The flag is set before joining the barrier so that the hook, run by whichever thread
		// trips it, already sees it and resets the program and queues; that clears the
		// input-processed flag, and workers go back to sleep-polling instead of arriving at the
		// barrier.
		_hook.setReset(true);

		// Marks the input as processed and blocks until every worker has found its queue empty and
		// arrived; an add in the meantime breaks the barrier and this call arrives again.
		_queues.await();

		try {
			// The sinks are closed at the end of each round; a failure to close is logged and does
			// not stop the wait.
			_evsink.close();
		} catch (IOException e) {
			_log.log(Level.WARNING, "{0}: {1}", new Object[] { e.getClass(), e.getMessage() });
			e.printStackTrace();
		}

		Thread.sleep(delay);
	}

	@Override
	public void awaitIdleAndFinish() throws InterruptedException {
		// With the flag false the hook only marks the program DONE and leaves the queues and the
		// input-processed flag as they are.
		_hook.setReset(false);

		_queues.await();

		try {
			_evsink.close();
		} catch (IOException e) {
			_log.log(Level.WARNING, "{0}: {1}", new Object[] { e.getClass(), e.getMessage() });
			e.printStackTrace();
		}
	}

	@Override
	protected void reset() throws InterruptedException {
		// Runs on the thread that trips the barrier, through ResetHook, while all other parties
		// are still held.
		super.reset();
		_queues.reset();
	}

	@Override
	public void shutdown() throws InterruptedException {
		_log.log(Level.INFO, "Calling interrupt on threads...");
		int i = 0;
		// Every thread is interrupted before any is joined, so no join waits on a thread that has
		// not yet been told to stop.
		for (Thread t : _threads) {
			t.interrupt();
			i++;
		}
		_log.log(Level.INFO, "Called interrupt {0} times", i);

		for (Thread t : _threads) {
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
				// If this thread is interrupted while joining, t is interrupted again and the loop
				// moves on without waiting for t to end.
				t.interrupt();
			}
		}

		stopMonitor();

		_log.log(Level.INFO, "{0}", _queues);

		super.shutdown();
	}

	@Override
	public BindingConsumer getBaseConsumer() {
		return _queues.getBaseConsumer();
	}

	@Override
	public OriginConsumer<InputOrigin> getInputOriginConsumer() {
		return _queues.getInputOriginConsumer();
	}

	@Override
	public OriginConsumer<OutputOrigin> getOutputOriginConsumer() {
		return _queues.getOutputOriginConsumer();
	}
	
	/**
	 * Package-private so ResetHook can mark the program DONE when the barrier trips.
	 */
	void setState(AbstractEvaluateProgram.State state) {
		_state = state;
	}

	@Override
	public Queues getQueues() {
		return _queues;
	}
}
