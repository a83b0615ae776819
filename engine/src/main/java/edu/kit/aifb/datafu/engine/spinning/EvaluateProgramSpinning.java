/*
 * Evaluates a stream program with fixed sets of threads, each running a worker over the shared
 * QueuesSpinning. Processing workers get the queues and the plan, input and output workers get the
 * queues and their evaluator, and one sink worker gets the sink. The constructor wires the plan
 * and input callbacks to the queues' consumers and builds the threads without starting them; start
 * launches them. awaitIdleAndFinish decides when to stop from queue sizes, worker busy flags and
 * the queues' add count, then interrupts and joins the threads.
 */
package edu.kit.aifb.datafu.engine.spinning;

import edu.kit.aifb.datafu.Binding;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fixed thread pools for parallel evaluation of a stream program resulting in spinning worker threads.
 *
 */
public class EvaluateProgramSpinning extends AbstractEvaluateProgram {
    
    final static Logger _log = Logger.getLogger(EvaluateProgramSpinning.class.getName());
        
    /**
     * Holds the threads in creation order: processing threads, input threads, output threads, then
     * the single sink thread. start and the joins both follow this order.
     */
    private List<Thread> _threads = new ArrayList<Thread>();
    QueuesSpinning _queues;
    
    public EvaluateProgramSpinning(EvaluatorPlan evplan, EvaluateInputOrigin<InputOrigin> evinput, EvaluateOutputOrigin<OutputOrigin> evoutput, QueuesSpinning tc, EvaluateSink evsink, int bthreads, int ithreads, int othreads) {
        super(evplan, evinput, evoutput, evsink);
        _queues = tc;
        _evplan.setDerivationCallback(_queues.getDerivedConsumer());
        _evplan.setOriginCallback(_queues.getInputOriginConsumer(), _queues.getOutputOriginConsumer());
        _evinput.setTripleCallback(_queues.getBaseConsumer());
        _evoutput.setTripleCallback(new BindingConsumerPrint(System.out));
        _threads = new ArrayList<Thread>();
        // Example: bthreads=2, ithreads=1, othreads=1 gives five threads, named
        // ProcessingThread-0, ProcessingThread-1, InputThread-0, OutputThread-0 and SinkThread-0.
        // The sink thread is built even when all three counts are 0.
        for( int i=0;i<bthreads;i++ ) {
            AbstractWorkerSpinning w = new WorkerSpinningProcessing(_queues, _evplan);
            // Each worker also goes into the superclass list _workers, which awaitIdleAndFinish
            // scans for busy flags.
            _workers.add(w);
            Thread t = new Thread(w);
            t.setUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler());
            t.setName("ProcessingThread-"+i);
            _threads.add(t);
        }
        for( int i=0;i<ithreads;i++ ) {
            AbstractWorkerSpinning w = new WorkerSpinningInputOrigin(_queues, _evinput);
            _workers.add(w);
            Thread t = new Thread(w);
            t.setUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler());
            t.setName("InputThread-"+i);
            _threads.add(t);
        }
        for( int i=0;i<othreads;i++ ) {
            AbstractWorkerSpinning w = new WorkerSpinningOutputOrigin(_queues, _evoutput);
            _workers.add(w);
            Thread t = new Thread(w);
            t.setUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler());
            t.setName("OutputThread-"+i);
            _threads.add(t);
        }
        AbstractWorkerSpinning w = new WorkerSpinningSink(_evsink);
        _workers.add(w);
        Thread t = new Thread(w);
        t.setUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler());
        t.setName("SinkThread-0");
        _threads.add(t);
    }
    
    public void primeTriples(Collection<Binding> triples) {
        _queues.primeTriples(triples);
    }
    
    public void primeInputOrigins(Collection<InputOrigin> origins) {
        _queues.primeInputOrigins(origins);
    }
    
    public void primeOutputOrigins(Collection<OutputOrigin> origins) {
        _queues.primeOutputOrigins(origins);
    }
    
    public void start() {
        super.start();
        _log.log(Level.INFO, "Evaluating program in parallel, spinning...");
        startMonitor(_queues);
        for( int i=0;i<_threads.size();i++ ) {
            _threads.get(i).start();
        }
        _log.log(Level.INFO, "Ready to process...");
    }
    
    /**
     * Checks every 10 ms until all four queues are empty and no spinning worker reports busy, and
     * no item was added while it checked. It then interrupts and joins every thread. Queues are
     * checked before workers because a worker may be idle while items still wait.
     */
    public void awaitIdleAndFinish() throws InterruptedException {
        boolean done = false;
        while( !done ) {
            _log.log(Level.INFO, "Checking termination");
            long added = _queues.getAdded();
            if( ( _queues.getBaseTriplesQueue().isEmpty() ) && ( _queues.getDerivedTriplesQueue().isEmpty() ) &&  ( _queues.getInputOriginsQueue().isEmpty() ) && ( _queues.getOutputOriginsQueue().isEmpty() ) ) {
            	done = true;
            	for( AbstractWorker w: _workers ) {
            		// Workers that are not AbstractWorkerSpinning are not checked; every worker
            		// this constructor adds is one.
            		if( ( w instanceof AbstractWorkerSpinning ) && ( ( (AbstractWorkerSpinning)w ).getBusy() ) ) {
            			_log.log(Level.FINE, "Worker {0} is busy: {1}", new Object[]{w, ( (AbstractWorkerSpinning)w ).getBusy()});
            			done = false;
        				break;
            		}
            	}
            	// An item added after the queue check may have gone to a worker that was already
            	// seen idle, so the check counts only if nothing was added meanwhile.
            	if( _queues.getAdded()!=added ) {
            		done = false;
            	}
            }
            _log.log(Level.FINE, "Sleeping 10 ms");
            // The sleep runs even after a successful check, so finishing takes at least 10 ms.
            Thread.sleep(10);
        }
        // Workers are interrupted only after termination has been decided. If the caller's thread
        // is interrupted, the join below throws and the method exits without setting DONE.
        for( Thread t: _threads ) {
            t.interrupt();
        }
        _log.log(Level.FINE, "Check whether all threads have terminated");
        for( Thread t: _threads ) {
    		t.join();
    	}
    	_log.log(Level.INFO, "Done awaiting results...");
        _state = AbstractEvaluateProgram.State.DONE;
    }
    
    protected void reset() throws InterruptedException {
        super.reset();
        _queues.reset();
    }
    
    public void shutdown() throws InterruptedException {
        _log.log(Level.INFO, "Calling interrupt on threads...");
        int i = 0;
        // Every thread is interrupted before any is joined, so all workers are told to stop before
        // shutdown waits on one of them. i ends equal to the thread count, which is 5 in the
        // constructor example.
        for( Thread t: _threads ) {
            t.interrupt();
            i++;
        }
        _log.log(Level.INFO, "Called interrupt {0} times", i);
        for( Thread t: _threads ) {
            try {
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                t.interrupt();
            }
        }
        // The monitor is stopped only after the joins, and the queue contents are logged before
        // the superclass shutdown.
        stopMonitor();
        _log.log(Level.INFO, "{0}", _queues);
        super.shutdown();
    }
    
    public BindingConsumer getBaseConsumer() {
        return _queues.getBaseConsumer();
    }
    
    public OriginConsumer<InputOrigin> getInputOriginConsumer() {
        return _queues.getInputOriginConsumer();
    }
    
    public OriginConsumer<OutputOrigin> getOutputOriginConsumer() {
        return _queues.getOutputOriginConsumer();
    }
    
    public Queues getQueues() {
        return _queues;
    }
        
}
