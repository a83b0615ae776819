package edu.kit.aifb.datafu.collections;

import edu.kit.aifb.datafu.utils.Config;

import java.util.Set;

/**
 * Makes piles for a strategy: FIFO is unbounded, FIFO_CAPACITY is bounded at the factory's
 * capacity.
 */
public class PileFactory {
    
    private final int _capacity;
    
    public PileFactory(int capacity) {
        // FIFO_CAPACITY needs a capacity above 0, since LinkedBlockingQueue rejects 0 or less.
        _capacity = capacity;
    }
    
    /**
     * @param seen the distinct memory, or null to accept duplicates
     */
    public <T> Pile<T> create(Config.Strategy strategy, Set<T> seen) {
        switch( strategy ) {
        case FIFO_CAPACITY:
            return new FifoPile<T>(_capacity, seen);
        default:
            // Integer.MAX_VALUE is LinkedBlockingQueue's largest capacity, in effect unbounded;
            // every strategy except FIFO_CAPACITY ends here.
            return new FifoPile<T>(Integer.MAX_VALUE, seen);
        }
    }
}
