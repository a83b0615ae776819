/*
 * Loops taking output origins from the spinning queues and handing each to the processing consumer
 * until the thread is interrupted. On an empty queue it clears _busy, sleeps 10 ms and sets it
 * again, so _busy is false only during that pause. Origins that ask to be retried are put back on
 * the queue. Runtime failures and Turtle tokenizer errors are logged, and the loop goes on with
 * the next origin.
 */
package edu.kit.aifb.datafu.engine.spinning;

import edu.kit.aifb.datafu.consumer.OriginConsumer;
import edu.kit.aifb.datafu.io.http.RetryLaterException;
import edu.kit.aifb.datafu.io.origins.OutputOrigin;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.semanticweb.yars.turtle.TokenMgrError;

/**
 * Output worker for parallel evaluation.
 *
 */
public class WorkerSpinningOutputOrigin extends AbstractWorkerSpinning {
    
    final static Logger _log = Logger.getLogger(WorkerSpinningOutputOrigin.class.getName());
    QueuesSpinning _queues;
    private final OriginConsumer<OutputOrigin> _process;
    
    public WorkerSpinningOutputOrigin(QueuesSpinning queues, OriginConsumer<OutputOrigin> process) {
        _queues = queues;
        _process = process;
    }
    
    public void run() {
        
    	_log.log(Level.INFO, "Thread {0} starting", this);
    	
        // Besides this check, an InterruptedException caught below also ends the loop.
        while( !Thread.currentThread().isInterrupted() ) {
        	
            OutputOrigin o = null;
            try {
                // A null result means there is currently nothing to process.
                o = _queues.pollOutputOrigin();
            } catch (InterruptedException e) {
                _log.log(Level.WARNING, "Thread {0} interrupted: {1}", new Object[]{this, e.getMessage()});
                e.printStackTrace();
                break;
            }
        	
            if( o==null ) {
            	_busy = false;
            	_status = "waiting";
            	_log.log(Level.FINE, "Nothing to do for {0}, waiting..., busy {1}", new Object[]{this, _busy});
                try {
					// The 10 ms pause sets how often an empty queue is polled again; an interrupt
					// during it ends the worker.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					_log.log(Level.WARNING, "Thread {0} interrupted: {1}", new Object[]{this, e.getMessage()});
					break;
				}
				_busy = true;
				_log.log(Level.FINE, "Done waiting {0}..., busy {1}", new Object[]{this, _busy});
                continue;
            }
            
            // The monitor shows the resource label of the origin being processed.
            _status = o.getResource().getLabel();
            
            try {
                       
            	_process.consume(o);
            	
            } catch (InterruptedException e) {
                _log.log(Level.WARNING, "Thread {0} interrupted: {1}", new Object[]{this, e.getMessage()});
                break;
            } catch (RetryLaterException e) {
                _log.log(Level.INFO, "Adding {0} again.", o);
                // The origin is re-added through addOutputOrigin so it is processed again later,
                // not lost.
                _queues.addOutputOrigin(o);
            } catch (RuntimeException e) {
            	// A runtime failure costs only this origin; the worker continues with the next
            	// one.
            	_log.log(Level.WARNING, "RuntimeException {0}: {1}", new Object[]{e.getCause(), e.getMessage()});
                e.printStackTrace();
            } catch(TokenMgrError e) {
                // TokenMgrError is an Error, not an Exception, so it needs its own catch to keep
                // the worker running.
                _log.log(Level.INFO, "{0}: {1}", new Object[]{e.getCause(), e.getMessage()});
                e.printStackTrace();
            }
            
        }
        
        // After the loop, the worker reports not busy and sets its status to terminated for the
        // monitor.
        _busy = false;
        _log.log(Level.INFO, "Thread {0} terminated", this);
        _status = "terminated";
        
    }
    
}
