/*
 * Holds the four piles an engine drains and decides at construction how each is built. Triple
 * piles come from the pile factory with their chosen strategy. Origin piles are polite piles, told
 * each origin's resource, when delay is above 0, and factory piles otherwise. Each pile gets a
 * distinct memory or none. Subclasses decide how items are added and polled; this class exposes
 * the adds as consumer lambdas, primes piles directly and clears them all on reset.
 */
package edu.kit.aifb.datafu.engine;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.collections.DistinctFactory;
import edu.kit.aifb.datafu.collections.Pile;
import edu.kit.aifb.datafu.collections.PileFactory;
import edu.kit.aifb.datafu.consumer.BindingConsumer;
import edu.kit.aifb.datafu.consumer.OriginConsumer;
import edu.kit.aifb.datafu.io.origins.InputOrigin;
import edu.kit.aifb.datafu.io.origins.OutputOrigin;
import edu.kit.aifb.datafu.io.queue.AbstractPolitePile;
import edu.kit.aifb.datafu.utils.Config;

import java.util.Collection;

import org.semanticweb.yars.nx.Resource;

/**
 * The four task queues: base triples, derived triples, input origins and output origins. With a
 * delay above 0 the origin queues are polite.
 */
public abstract class AbstractQueues implements Queues {
    
    protected final Pile<Binding> _basetq;
    protected final Pile<Binding> _derivedtq;
    protected final Pile<InputOrigin> _ioriginq;
    protected final Pile<OutputOrigin> _ooriginq;
    
    public AbstractQueues(PileFactory pfactory, DistinctFactory dfactory, Config.Distinct bdistinct, Config.Distinct ddistinct, Config.Distinct idistinct, Config.Distinct odistinct, Config.Strategy bstrategy, Config.Strategy dstrategy, Config.Strategy istrategy, Config.Strategy ostrategy, int delay) {
        // For Distinct.OFF the factory returns null, which a FifoPile treats as accepting
        // duplicates.
        _basetq = pfactory.create(bstrategy, dfactory.<Binding>create(bdistinct));
        _derivedtq = pfactory.create(dstrategy, dfactory.<Binding>create(ddistinct));
        // With a delay above 0, the origin strategies istrategy and ostrategy are not used at all.
        if( delay>0 ) {
            // The anonymous subclasses only tell the polite pile which resource an origin belongs
            // to.
            _ioriginq = new AbstractPolitePile<InputOrigin>(delay, dfactory.<InputOrigin>create(idistinct)) {
                protected Resource getResource(InputOrigin o) {
                    return o.getResource();
                }
            };
            _ooriginq = new AbstractPolitePile<OutputOrigin>(delay, dfactory.<OutputOrigin>create(odistinct)) {
                protected Resource getResource(OutputOrigin o) {
                    return o.getResource();
                }
            };
        } else {
            _ioriginq = pfactory.create(istrategy, dfactory.<InputOrigin>create(idistinct));
            _ooriginq = pfactory.create(ostrategy, dfactory.<OutputOrigin>create(odistinct));
        }
    }
    
    protected abstract void addBaseTriple(Binding b) throws InterruptedException;
    
    protected abstract void addDerivedTriple(Binding b) throws InterruptedException;
    
    protected abstract void addInputOrigin(InputOrigin io);
    
    protected abstract void addOutputOrigin(OutputOrigin oo);
    
    public abstract Binding pollBaseTriple() throws InterruptedException;
    
    public abstract Binding pollDerivedTriple() throws InterruptedException;
    
    public abstract InputOrigin pollInputOrigin() throws InterruptedException;
    
    public abstract OutputOrigin pollOutputOrigin() throws InterruptedException;
    
    public BindingConsumer getBaseConsumer() {
        // Each lambda calls the subclass's add method, so whatever blocking or filtering it does
        // applies to every item consumed.
        return b -> addBaseTriple(b);
    }
    
    public BindingConsumer getDerivedConsumer() {
        return b -> addDerivedTriple(b);
    }
    
    public OriginConsumer<InputOrigin> getInputOriginConsumer() {
        return o -> addInputOrigin(o);
    }
    
    public OriginConsumer<OutputOrigin> getOutputOriginConsumer() {
        return o -> addOutputOrigin(o);
    }
    
    /**
     * Priming adds straight to the pile without going through addBaseTriple, and a refused item,
     * such as a duplicate under a distinct memory, is not added.
     */
    public void primeTriples(Collection<Binding> triples) {
        for( Binding b: triples ) {
            _basetq.add(b);
        }
    }
    
    public void primeInputOrigins(Collection<InputOrigin> origins) {
        for( InputOrigin o: origins ) {
            _ioriginq.add(o);
        }
    }
    
    public void primeOutputOrigins(Collection<OutputOrigin> origins) {
        for( OutputOrigin o: origins ) {
            _ooriginq.add(o);
        }
    }
    
    /**
     * Empties every queue and forgets what the distinct queues held.
     */
    public void reset() {
        // Clearing also empties each distinct memory, so items seen before are accepted again in
        // the next round.
        _basetq.clear();
        _derivedtq.clear();
        _ioriginq.clear();
        _ooriginq.clear();
    }
    
    public Pile<Binding> getBaseTriplesQueue() {
        return _basetq;
    }
    
    public Pile<Binding> getDerivedTriplesQueue() {
        return _derivedtq;
    }
    
    public Pile<InputOrigin> getInputOriginsQueue() {
        return _ioriginq;
    }
    
    public Pile<OutputOrigin> getOutputOriginsQueue() {
        return _ooriginq;
    }
    
    @Override
    public String toString() {
        // Gives a line such as QueuesSerial base 3, derived 0, input 1, output 0, which is what
        // the monitor logs.
        return getClass().getSimpleName() + " base " + _basetq.size() + ", derived " + _derivedtq.size() + ", input " + _ioriginq.size() + ", output " + _ooriginq.size();
    }
}
