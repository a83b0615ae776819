package edu.kit.aifb.datafu.collections;

/**
 * A pile whose put waits for room and whose take waits for an item.
 */
public interface BlockingPile<T> extends Pile<T> {
    
    /**
     * Both may be interrupted while waiting.
     */
    public void put(T t) throws InterruptedException;
    
    public T take() throws InterruptedException;
}
