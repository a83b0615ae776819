package edu.kit.aifb.datafu.utils;

/**
 * Settings of the task queues.
 */
public class Config {
    
    /**
     * Whether a queue refuses an item it has held since its last reset.
     */
    public enum Distinct { ON, OFF }
    
    /**
     * FIFO is unbounded, FIFO_CAPACITY is bounded.
     */
    public enum Strategy { FIFO, FIFO_CAPACITY }
}
