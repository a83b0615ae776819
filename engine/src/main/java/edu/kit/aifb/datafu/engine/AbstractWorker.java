package edu.kit.aifb.datafu.engine;

/**
 * A worker thread of an engine.
 */
public abstract class AbstractWorker implements Runnable {
    
    /**
     * What the worker is doing, for the monitor.
     */
    protected volatile String _status;
}
