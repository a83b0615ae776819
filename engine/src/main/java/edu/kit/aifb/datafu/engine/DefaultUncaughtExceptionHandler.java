/*
 * Logs the throwable that ended a thread at SEVERE, with the thread's name and the stack trace;
 * the thread is not restarted.
 */
package edu.kit.aifb.datafu.engine;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs what ends a worker thread.
 */
public class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    
    static final Logger _log = Logger.getLogger(DefaultUncaughtExceptionHandler.class.getName());
    
    public void uncaughtException(Thread t, Throwable e) {
        _log.log(Level.SEVERE, "Thread " + t.getName() + " died", e);
    }
}
