/*
 * Base for spinning workers that holds a volatile busy flag read by other threads; the flag starts
 * true, so a worker that has not started yet counts as busy.
 */
package edu.kit.aifb.datafu.engine.spinning;

import edu.kit.aifb.datafu.engine.AbstractWorker;

import java.util.logging.Logger;

/**
 * Template for a worker.
 *
 */
public abstract class AbstractWorkerSpinning extends AbstractWorker {
    final static Logger _log = Logger.getLogger(AbstractWorkerSpinning.class.getName());
    
    volatile boolean _busy = true;
    
    public boolean getBusy() {
        return _busy;
    }
    
}
