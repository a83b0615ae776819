package edu.kit.aifb.datafu.collections;

import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * First-in-first-out pile up to a capacity. With a distinct memory it refuses every item that it
 * has held since it was last cleared.
 */
public class FifoPile<T> implements BlockingPile<T> {
    
    private final LinkedBlockingQueue<T> _q;
    private final Set<T> _seen;
    
    /**
     * @param seen the distinct memory, or null to accept duplicates
     */
    public FifoPile(int capacity, Set<T> seen) {
        _q = new LinkedBlockingQueue<T>(capacity);
        _seen = seen;
    }
    
    public boolean add(T t) {
        // The item is recorded as seen before it is offered.
        if( _seen!=null && !_seen.add(t) ) {
            return false;
        }
        if( !_q.offer(t) ) {
            if( _seen!=null ) {
                // A pile that was full forgets the item again, so it can be added later.
                _seen.remove(t);
            }
            return false;
        }
        return true;
    }
    
    public void put(T t) throws InterruptedException {
        // A duplicate is dropped silently, without blocking.
        if( _seen==null || _seen.add(t) ) {
            _q.put(t);
        }
    }
    
    public T poll() {
        return _q.poll();
    }
    
    public T take() throws InterruptedException {
        return _q.take();
    }
    
    public boolean isEmpty() {
        return _q.isEmpty();
    }
    
    public int size() {
        return _q.size();
    }
    
    public void clear() {
        // Both are cleared so that a cleared pile accepts earlier items again.
        _q.clear();
        if( _seen!=null ) {
            _seen.clear();
        }
    }
}
