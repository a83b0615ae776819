/*
 * Base of the engines. It holds the plan, the input, output and sink evaluators, a worker list and
 * a volatile state, and fixes the life cycle callers drive: prime, start, await idle and finish,
 * shut down. Subclasses supply the queues, the consumers and the waiting. This class only moves
 * the state from READY to RUNNING and logs on shutdown. It can also run a daemon monitor that
 * periodically logs the queues and every worker's status. Resetting between rounds is refused
 * unless an engine overrides it.
 */
package edu.kit.aifb.datafu.engine;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.consumer.BindingConsumer;
import edu.kit.aifb.datafu.consumer.OriginConsumer;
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
 * Evaluation of a stream program: prime the queues, start, await idle, shut down.
 */
public abstract class AbstractEvaluateProgram {
    
    static final Logger _log = Logger.getLogger(AbstractEvaluateProgram.class.getName());
    
    /**
     * Milliseconds between monitor log lines, passed straight to Thread.sleep.
     */
    static final long MONITOR_INTERVAL = 5000;
    
    public enum State { READY, RUNNING, DONE }
    
    protected final EvaluatorPlan _evplan;
    protected final EvaluateInputOrigin<InputOrigin> _evinput;
    protected final EvaluateOutputOrigin<OutputOrigin> _evoutput;
    protected final EvaluateSink _evsink;
    /**
     * The monitor thread iterates over this list at every interval.
     */
    protected final List<AbstractWorker> _workers = new ArrayList<AbstractWorker>();
    /**
     * Volatile, so a state set by one thread is seen by the monitor and by other threads.
     */
    protected volatile State _state = State.READY;
    
    private Thread _monitor;
    
    public AbstractEvaluateProgram(EvaluatorPlan evplan, EvaluateInputOrigin<InputOrigin> evinput, EvaluateOutputOrigin<OutputOrigin> evoutput, EvaluateSink evsink) {
        _evplan = evplan;
        _evinput = evinput;
        _evoutput = evoutput;
        _evsink = evsink;
    }
    
    public abstract void primeTriples(Collection<Binding> triples);
    
    public abstract void primeInputOrigins(Collection<InputOrigin> origins);
    
    public abstract void primeOutputOrigins(Collection<OutputOrigin> origins);
    
    public abstract void awaitIdleAndFinish() throws InterruptedException;
    
    public abstract BindingConsumer getBaseConsumer();
    
    public abstract OriginConsumer<InputOrigin> getInputOriginConsumer();
    
    public abstract OriginConsumer<OutputOrigin> getOutputOriginConsumer();
    
    public abstract Queues getQueues();
    
    public void start() {
        // Only marks the run as RUNNING; this base method starts no threads.
        _state = State.RUNNING;
    }
    
    /**
     * Evaluates until idle, then forgets everything for the next round; not offered by every engine.
     */
    public void awaitIdleAndReset(long delay) throws InterruptedException {
        // Engines able to run repeated rounds override this; all others fail at once.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not offer awaitIdleAndReset");
    }
    
    /**
     * The plan forgets the triples it stored.
     */
    protected void reset() throws InterruptedException {
        _evplan.reset();
    }
    
    public void shutdown() throws InterruptedException {
        // Only logs the current state; this base method neither changes the state nor stops
        // anything.
        _log.log(Level.INFO, "Shut down, state {0}", _state);
    }
    
    public State getState() {
        return _state;
    }
    
    /**
     * Logs the queues and what each worker is doing now and then.
     */
    protected void startMonitor(final Queues queues) {
        // Every MONITOR_INTERVAL ms, one line is logged: the queues' toString, then each worker's
        // class name and current status.
        _monitor = new Thread(() -> {
            try {
                while( true ) {
                    Thread.sleep(MONITOR_INTERVAL);
                    StringBuilder sb = new StringBuilder(queues.toString());
                    for( AbstractWorker w: _workers ) {
                        sb.append("; ").append(w.getClass().getSimpleName()).append(": ").append(w._status);
                    }
                    _log.log(Level.INFO, sb.toString());
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, "Monitor");
        // As a daemon, a monitor left running does not keep the JVM alive.
        _monitor.setDaemon(true);
        _monitor.start();
    }
    
    protected void stopMonitor() {
        if( _monitor!=null ) {
            // The interrupt ends the sleep with InterruptedException, which leaves the loop;
            // before startMonitor this does nothing.
            _monitor.interrupt();
        }
    }
}
