/*
 * Holds the four work queues for single-threaded evaluation and lets the serial engine take one
 * item at a time from each. Nothing here waits on another thread or counts additions. The default
 * constructor turns duplicate removal on for all four queues, uses FIFO order for each and passes
 * a delay of 0.
 */
package edu.kit.aifb.datafu.engine.serial;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.collections.DistinctFactory;
import edu.kit.aifb.datafu.collections.PileFactory;
import edu.kit.aifb.datafu.engine.AbstractQueues;
import edu.kit.aifb.datafu.io.origins.InputOrigin;
import edu.kit.aifb.datafu.io.origins.OutputOrigin;
import edu.kit.aifb.datafu.io.queue.AbstractPolitePile;
import edu.kit.aifb.datafu.utils.Config;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task containers for sequential evaluation.
 *
 */
public class QueuesSerial extends AbstractQueues {
    
    static final Logger _log = Logger.getLogger(QueuesSerial.class.getName());
    
    public QueuesSerial(PileFactory pfactory, DistinctFactory dfactory) {
        this(pfactory, dfactory, Config.Distinct.ON, Config.Distinct.ON, Config.Distinct.ON, Config.Distinct.ON, Config.Strategy.FIFO, Config.Strategy.FIFO, Config.Strategy.FIFO, Config.Strategy.FIFO, 0);
    }
    
    public QueuesSerial(PileFactory pfactory, DistinctFactory dfactory, Config.Distinct bdistinct, Config.Distinct ddistinct, Config.Distinct idistinct, Config.Distinct odistinct, Config.Strategy bstrategy, Config.Strategy dstrategy, Config.Strategy istrategy, Config.Strategy ostrategy, int delay) {
        super(pfactory, dfactory, bdistinct, ddistinct, idistinct, odistinct, bstrategy, dstrategy, istrategy, ostrategy, delay);
    }
    
    public Binding pollBaseTriple() throws InterruptedException {
        Binding binding = _basetq.poll();
        _log.log(Level.FINEST, "Polling {0} from basetq", binding);
        return binding;
    }
    
    public Binding pollDerivedTriple() {
        // A null result means the queue is empty; awaitIdle uses it to fall back to the base queue
        // and to end its derived-triple loop.
        Binding binding = _derivedtq.poll();
        _log.log(Level.FINEST, "Polling {0} from derivedtq", binding);
        return binding;
    }
    
    public InputOrigin pollInputOrigin() throws InterruptedException {
        InputOrigin ro = null;
        // A pile of type AbstractPolitePile is read with take(), which is declared to throw
        // InterruptedException; any other pile is read with poll, which the engine treats as empty
        // when it gives null.
        if( _ioriginq instanceof AbstractPolitePile ) {
            ro = ((AbstractPolitePile<InputOrigin>)_ioriginq).take();
        } else {
            ro = _ioriginq.poll();
        }
        _log.log(Level.FINEST, "Polling {0} from inputq", ro);
        return ro;
    }
    
    public OutputOrigin pollOutputOrigin() throws InterruptedException {
        OutputOrigin ro = null;
        if( _ooriginq instanceof AbstractPolitePile ) {
            ro = ((AbstractPolitePile<OutputOrigin>)_ooriginq).take();
        } else {
            ro = _ooriginq.poll();
        }
        _log.log(Level.FINEST, "Polling {0} from outputq", ro);
        return ro;
    }
    
    @Override
    protected void addBaseTriple(Binding b) {
        // Additions are plain inserts with no blocking or counting. The serial engine also calls
        // addInputOrigin and addOutputOrigin directly to queue origins again after a
        // RetryLaterException.
        _basetq.add(b);
    }

    @Override
    protected void addDerivedTriple(Binding b) {
        _derivedtq.add(b);
    }

    @Override
    protected void addInputOrigin(InputOrigin ro) {
        _ioriginq.add(ro);
    }

    @Override
    protected void addOutputOrigin(OutputOrigin ro) {
        _ooriginq.add(ro);
    }
    
}
