/*
 * Evaluates a stream program in the calling thread. The constructor points the plan's derivation
 * and origin callbacks and the input evaluator's triple callback at consumers taken from the
 * shared QueuesSerial. awaitIdle then drains those queues round by round until all four are empty:
 * triples go to the plan, origins go to the input and output evaluators, and each sink pile goes
 * to its sink. Work that any evaluator adds during a round lands in the same queues and is picked
 * up by a later round. Callers prime the queues, call start, then call one of the awaitIdle
 * methods; reset clears the queues for another run.
 */
package edu.kit.aifb.datafu.engine.serial;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.Sink;
import edu.kit.aifb.datafu.collections.Pile;
import edu.kit.aifb.datafu.consumer.BindingConsumer;
import edu.kit.aifb.datafu.consumer.OriginConsumer;
import edu.kit.aifb.datafu.consumer.impl.BindingConsumerPrint;
import edu.kit.aifb.datafu.engine.AbstractEvaluateProgram;
import edu.kit.aifb.datafu.engine.Queues;
import edu.kit.aifb.datafu.evaluators.EvaluatorPlan;
import edu.kit.aifb.datafu.io.http.RetryLaterException;
import edu.kit.aifb.datafu.io.input.EvaluateInputOrigin;
import edu.kit.aifb.datafu.io.origins.InputOrigin;
import edu.kit.aifb.datafu.io.origins.OutputOrigin;
import edu.kit.aifb.datafu.io.output.EvaluateOutputOrigin;
import edu.kit.aifb.datafu.io.sink.EvaluateSink;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.semanticweb.yars.turtle.TokenMgrError;

/**
 * Sequential evaluation of a stream program.
 *
 */
public class EvaluateProgramSerial extends AbstractEvaluateProgram {
    
    final static Logger _log = Logger.getLogger(EvaluateProgramSerial.class.getName());
        
    private final QueuesSerial _queues;
    
    public EvaluateProgramSerial(EvaluatorPlan evplan, EvaluateInputOrigin<InputOrigin> evinput, EvaluateOutputOrigin<OutputOrigin> evoutput, QueuesSerial queues, EvaluateSink evsink) {
        super(evplan, evinput, evoutput, evsink);
        _queues = queues;
        
        _evplan.setDerivationCallback(_queues.getDerivedConsumer());
        _evplan.setOriginCallback(_queues.getInputOriginConsumer(), _queues.getOutputOriginConsumer());
        _evinput.setTripleCallback(_queues.getBaseConsumer());
        // Triples produced by output origins are printed to standard output rather than queued.
        _evoutput.setTripleCallback(new BindingConsumerPrint(System.out));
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
        _log.log(Level.INFO, "Evaluating program sequentially...");
        startMonitor(_queues);
        _log.log(Level.FINE, "Ready to go");
    }
    
    /**
     * Drains all queues, closes the sink, waits delay milliseconds and resets the queues for
     * another run; an IOException on close is only logged, so the reset still happens.
     */
    public void awaitIdleAndReset(long delay) throws InterruptedException {
        awaitIdle();
        try {
        _evsink.close();
        } catch (IOException e) {
            _log.log(Level.WARNING, "{0}: {1}", new Object[]{e.getClass(), e.getMessage()});
            e.printStackTrace();
        }
        Thread.sleep(delay);
        reset();
    }
    
    /**
     * Works like awaitIdleAndReset but leaves the queues as they are; the state is DONE once
     * awaitIdle has returned.
     */
    public void awaitIdleAndFinish() throws InterruptedException {
        awaitIdle();
        try {
            _evsink.close();
        } catch (IOException e) {
            _log.log(Level.WARNING, "{0}: {1}", new Object[]{e.getClass(), e.getMessage()});
            e.printStackTrace();
        }
    }
    
    private void awaitIdle() throws InterruptedException {
        _log.log(Level.FINE, "Base queue: {0}, derived queue: {1}, input queue: {2}, output queue {3}", new Object[]{_queues.getBaseTriplesQueue().size(), _queues.getDerivedTriplesQueue().size(), _queues.getInputOriginsQueue().size(), _queues.getOutputOriginsQueue().size()});
        // The loop ends only when a single check finds all four queues empty at once, so items
        // added during a round keep it going.
        while( ( !_queues.getBaseTriplesQueue().isEmpty() ) || ( !_queues.getDerivedTriplesQueue().isEmpty() ) || ( !_queues.getInputOriginsQueue().isEmpty() ) || ( !_queues.getOutputOriginsQueue().isEmpty() ) ) {
            // Derived triples are taken before base triples, so everything that follows from one
            // base triple is handled before the next base triple enters the plan.
            Binding triple = _queues.pollDerivedTriple();
            if( triple==null ) {
                triple = _queues.pollBaseTriple();
            }
            // At most one input origin and one output origin are taken per round. They are taken
            // before the triples are processed, so origins requested by those triples wait for a
            // later round.
            InputOrigin in = _queues.pollInputOrigin();
            OutputOrigin out = _queues.pollOutputOrigin();
            if( triple!=null ) {
                // Keeps consuming until the derived queue is empty. Example: base triple b1
                // derives d1, which derives d2; the plan consumes b1, d1 and d2 in this round, and
                // the base queue is untouched until the next round.
                do {
                    _evplan.consume( triple );
                    triple = _queues.pollDerivedTriple();
                } while( triple!=null );
            }
            if( in!=null ) {
                try {
                    _evinput.consume(in);
                } catch (RetryLaterException e) {
                    _log.log(Level.INFO, "Adding {0} again.", in);
                    _queues.addInputOrigin(in);
                } catch (RuntimeException e) {
                   _log.log(Level.WARNING, "{0}: {1}", new Object[]{e.getClass(), e.getMessage()});
                   e.printStackTrace();
                } catch(TokenMgrError e) {
                    _log.log(Level.INFO, "{0}: {1}", new Object[]{e.getCause(), e.getMessage()});
                    e.printStackTrace();
                }
            }
            if( out!=null ) {
                try {
                    _evoutput.consume(out);
                } catch (RetryLaterException e) {
                    _log.log(Level.INFO, "Adding {0} again.", out);
                    _queues.addOutputOrigin(out);
                } catch (RuntimeException e) {
                   _log.log(Level.WARNING, "{0}: {1}", new Object[]{e.getClass(), e.getMessage()});
                    e.printStackTrace();
                } catch(TokenMgrError e) {
                    _log.log(Level.INFO, "{0}: {1}", new Object[]{e.getCause(), e.getMessage()});
                    e.printStackTrace();
                }
            }
            // Each sink's pile is emptied into its sink every round, so results reach the sinks
            // while evaluation is still running.
            Map<Pile<Binding>,Sink> sinks = _evsink.getSinks();
            for( Pile<Binding> p: sinks.keySet() ) {
                Sink s = sinks.get(p);
                Binding item = p.poll();
                if( item!=null ) {
                    do {
                        s.consume(item);
                        item = p.poll();
                    } while( item!=null );
                }
            }
        }
        _log.log(Level.FINE, "Done awaiting results...");
        _state = AbstractEvaluateProgram.State.DONE;
    }
    
    protected void reset() throws InterruptedException {
        super.reset();
        _queues.reset();
    }
    
    public void shutdown() throws InterruptedException {
        _log.log(Level.INFO, "{0}", _queues);
        stopMonitor();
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
