/*
 * Runs a processing worker loop until its thread is interrupted. Each pass takes a derived triple
 * if there is one, and takes a base triple only when the derived queue is empty, so derived
 * triples always drain first. The worker hands the triple to the processing consumer. When both
 * queues are empty, it marks itself not busy, sleeps 10 ms and polls again. An interrupt during
 * the sleep or during consume ends the loop; a RuntimeException from consume is logged and the
 * loop goes on.
 */
package edu.kit.aifb.datafu.engine.spinning;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.consumer.BindingConsumer;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Processing worker for parallel evaluation. Derived triples take precedence over base triples.
 *
 */
public class WorkerSpinningProcessing extends AbstractWorkerSpinning {
    
    final static Logger _log = Logger.getLogger(WorkerSpinningProcessing.class.getName());
    QueuesSpinning _queues;
    private final BindingConsumer _process;
    
    public WorkerSpinningProcessing(QueuesSpinning queues, BindingConsumer process) {
        _queues = queues;
        _process = process;
    }
    
    public void run() {
        
        _log.log(Level.INFO, "Thread {0} starting", this);
        
        while( !Thread.currentThread().isInterrupted() ) {
            
            Binding triple = _queues.pollDerivedTriple();
            if( triple==null ) {
                triple = _queues.pollBaseTriple();
            }
            
            // Both polls came back empty; _busy is false only across the sleep and is set back
            // before the next poll.
            if( triple==null ) {
                _busy = false;
                _status = "waiting";
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    _log.log(Level.WARNING, "Thread {0} interrupted: {1}", new Object[]{this, e.getMessage()});
                    break;
                }
                _busy = true;
                continue;
            }
            
            // The status shows the triple being processed, so a worker stuck in consume can be
            // identified.
            _status = triple.toString();
            
            try {
                _process.consume(triple);
            } catch (InterruptedException e) {
                _log.log(Level.WARNING, "Thread {0} interrupted: {1}", new Object[]{this, e.getMessage()});
                break;
            } catch (RuntimeException e) {
                _log.log(Level.WARNING, "RuntimeException {0}: {1}", new Object[]{e.getCause(), e.getMessage()});
                e.printStackTrace();
            }
            
        }
        
        // Cleared on every exit path of the loop, so a terminated worker never reads as busy.
        _busy = false;
        _log.log(Level.INFO, "Thread {0} terminated", this);
        _status = "terminated";
        
    }
    
}
