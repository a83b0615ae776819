/*
 * Holds the four work queues shared by the spinning worker threads and counts every addition, so
 * awaitIdleAndFinish can tell whether work arrived while it was checking. The base queue never
 * removes duplicates, whatever the caller configures, and may block on insert when it is a
 * BlockingPile. Origin queues of type AbstractPolitePile are read with take; the other queues use
 * poll, and the workers treat a null result as empty.
 */
package edu.kit.aifb.datafu.engine.spinning;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.collections.BlockingPile;
import edu.kit.aifb.datafu.collections.DistinctFactory;
import edu.kit.aifb.datafu.collections.PileFactory;
import edu.kit.aifb.datafu.engine.AbstractQueues;
import edu.kit.aifb.datafu.io.origins.InputOrigin;
import edu.kit.aifb.datafu.io.origins.OutputOrigin;
import edu.kit.aifb.datafu.io.queue.AbstractPolitePile;
import edu.kit.aifb.datafu.utils.Config;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * Task containers for parallel evaluation.
 *
 */
public class QueuesSpinning extends AbstractQueues {
    
    static final Logger _log = Logger.getLogger(QueuesSpinning.class.getName());
    
    /**
     * Only changes in this count matter: awaitIdleAndFinish compares two reads and never uses the
     * absolute value.
     */
    private final AtomicLong _added = new AtomicLong();
    
    public QueuesSpinning(PileFactory pfactory, DistinctFactory dfactory) {
        // Defaults: duplicate removal on for the derived, input and output queues, FIFO_CAPACITY
        // for the base queue and FIFO for the other three, and a delay of 0.
        this(pfactory, dfactory, Config.Distinct.ON, Config.Distinct.ON, Config.Distinct.ON, Config.Strategy.FIFO_CAPACITY, Config.Strategy.FIFO, Config.Strategy.FIFO, Config.Strategy.FIFO, 0);
    }
    
    public QueuesSpinning(PileFactory pfactory, DistinctFactory dfactory, Config.Distinct ddistinct, Config.Distinct idistinct, Config.Distinct odistinct, Config.Strategy bstrategy, Config.Strategy dstrategy, Config.Strategy istrategy, Config.Strategy ostrategy, int delay) {
        // No parameter controls duplicates on the base queue; OFF is always passed for it.
        super(pfactory, dfactory, Config.Distinct.OFF, ddistinct, idistinct, odistinct, bstrategy, dstrategy, istrategy, ostrategy, delay);
    }
    
    public Binding pollBaseTriple() {
        return _basetq.poll();
    }
    
    public Binding pollDerivedTriple() {
        return _derivedtq.poll();
    }
    
    public InputOrigin pollInputOrigin() throws InterruptedException {
        InputOrigin ro = null;
        if( _ioriginq instanceof AbstractPolitePile ) {
            ro = ((AbstractPolitePile<InputOrigin>)_ioriginq).take();
        } else {
            ro = _ioriginq.poll();
        }
        return ro;
    }
    
    public OutputOrigin pollOutputOrigin() throws InterruptedException {
        OutputOrigin ro = null;
        if( _ooriginq instanceof AbstractPolitePile ) {
            ro = ((AbstractPolitePile<OutputOrigin>)_ooriginq).take();
        } else {
            ro = _ooriginq.poll();
        }
        return ro;
    }
    
    /**
     * How many items the workers have added so far; the count rises once an add is done.
     */
    long getAdded() {
        return _added.get();
    }
    
    @Override
    protected void addBaseTriple(Binding b) throws InterruptedException {
        // put on a BlockingPile is declared to throw InterruptedException, which this method
        // passes on; any other pile gets a plain add.
        if( _basetq instanceof BlockingPile ) {
            ((BlockingPile<Binding>)_basetq).put(b);
        } else {
            _basetq.add(b);
        }
        // The count rises after the insert, so every counted item is already in its queue, and an
        // insert that throws is never counted.
        _added.incrementAndGet();
    }

    @Override
    protected void addDerivedTriple(Binding b) {
        _derivedtq.add(b);
        _added.incrementAndGet();
    }

    @Override
    protected void addInputOrigin(InputOrigin ro) {
        _ioriginq.add(ro);
        _added.incrementAndGet();
    }

    @Override
    protected void addOutputOrigin(OutputOrigin ro) {
        _ooriginq.add(ro);
        _added.incrementAndGet();
    }
    
}
