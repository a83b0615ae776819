package edu.kit.aifb.datafu.collections;

import edu.kit.aifb.datafu.utils.Config;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the memory with which a pile refuses the items it has held since it was last cleared.
 */
public class DistinctFactory {
    
    /**
     * @return the memory for Distinct.ON, null for Distinct.OFF
     */
    public <T> Set<T> create(Config.Distinct distinct) {
        // A concurrent set, since worker threads share the same pile.
        return distinct==Config.Distinct.ON ? ConcurrentHashMap.<T>newKeySet() : null;
    }
}
