/*
 * Runs a sink worker loop until its thread is interrupted, moving every binding currently waiting
 * in each pile of the EvaluateSink into the sink paired with that pile. A pass that moves nothing
 * marks the worker not busy and sleeps 10 ms before the next pass. Once the loop ends, one more
 * drain hands over whatever arrived before the stop. An interrupt raised by a sink's consume or by
 * the sleep ends the loop. The final drain still runs after that.
 */
package edu.kit.aifb.datafu.engine.spinning;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.Sink;
import edu.kit.aifb.datafu.collections.Pile;
import edu.kit.aifb.datafu.io.sink.EvaluateSink;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sink worker for parallel evaluation: moves the bindings of every sink pile into its sink.
 *
 */
public class WorkerSpinningSink extends AbstractWorkerSpinning {
    
    final static Logger _log = Logger.getLogger(WorkerSpinningSink.class.getName());
    private final EvaluateSink _evsink;
    
    public WorkerSpinningSink(EvaluateSink evsink) {
        _evsink = evsink;
    }
    
    public void run() {
        
        _log.log(Level.INFO, "Thread {0} starting", this);
        
        while( !Thread.currentThread().isInterrupted() ) {
            
            // True when the pass handed at least one binding to a sink; a productive pass skips
            // the sleep and leaves _busy unchanged.
            boolean moved;
            try {
                moved = drain();
            } catch (InterruptedException e) {
                _log.log(Level.WARNING, "Thread {0} interrupted: {1}", new Object[]{this, e.getMessage()});
                break;
            }
            
            if( !moved ) {
                _busy = false;
                _status = "waiting";
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    _log.log(Level.WARNING, "Thread {0} interrupted: {1}", new Object[]{this, e.getMessage()});
                    break;
                }
                // Set again only after a full idle sleep, before the next drain.
                _busy = true;
            }
            
        }
        
        // What the piles still hold when the worker is stopped goes to the sinks as well.
        try {
            drain();
        } catch (InterruptedException e) {
            _log.log(Level.WARNING, "Thread {0} interrupted: {1}", new Object[]{this, e.getMessage()});
        }
        _busy = false;
        _log.log(Level.INFO, "Thread {0} terminated", this);
        _status = "terminated";
        
    }
    
    /**
     * Visits the pile/sink pairs in the map's order and polls each pile until it gives null, so a
     * pile that keeps being refilled during the pass is emptied before the next pile is visited.
     * An InterruptedException from a sink's consume aborts the pass, and the rest of the bindings
     * stay in their piles for the final drain. Returns false only when every pile was empty.
     */
    private boolean drain() throws InterruptedException {
        boolean moved = false;
        for( Map.Entry<Pile<Binding>, Sink> e: _evsink.getSinks().entrySet() ) {
            for( Binding b = e.getKey().poll(); b!=null; b = e.getKey().poll() ) {
                // The status shows the binding in hand, including while a slow sink consumes it.
                _status = b.toString();
                e.getValue().consume(b);
                moved = true;
            }
        }
        return moved;
    }
    
}
