package edu.kit.aifb.datafu.collections;

/**
 * A queue of tasks.
 */
public interface Pile<T> {
    
    /**
     * @return false when the pile refuses the item
     */
    public boolean add(T t);
    
    /**
     * @return the next item, or null when there is none
     */
    public T poll();
    
    public boolean isEmpty();
    
    /**
     * Counts queued items only, not the distinct memory.
     */
    public int size();
    
    /**
     * Empties the pile and forgets what it held.
     */
    public void clear();
}
