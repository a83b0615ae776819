package edu.kit.aifb.datafu.io.sink;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.Sink;
import edu.kit.aifb.datafu.collections.BlockingPile;
import edu.kit.aifb.datafu.collections.FifoPile;
import edu.kit.aifb.datafu.collections.Pile;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pairs the piles that queries fill with the sinks that receive their results.
 */
public class EvaluateSink {
    
    /**
     * Insertion order fixes the order in which piles are drained and sinks closed.
     */
    private final Map<Pile<Binding>, Sink> _sinks = new LinkedHashMap<Pile<Binding>, Sink>();
    
    /**
     * @return the unbounded pile whose bindings go to the sink
     */
    public BlockingPile<Binding> addSink(Sink sink) {
        // A capacity of Integer.MAX_VALUE makes the pile unbounded.
        BlockingPile<Binding> p = new FifoPile<Binding>(Integer.MAX_VALUE, null);
        _sinks.put(p, sink);
        return p;
    }
    
    public Map<Pile<Binding>, Sink> getSinks() {
        return _sinks;
    }
    
    /**
     * Hands what the piles still hold to their sinks, then closes every sink.
     */
    public void close() throws IOException {
        for( Map.Entry<Pile<Binding>, Sink> e: _sinks.entrySet() ) {
            try {
                for( Binding b = e.getKey().poll(); b!=null; b = e.getKey().poll() ) {
                    e.getValue().consume(b);
                }
            } catch (InterruptedException ex) {
                // An interrupt stops draining this pile but restores the flag. The sink is still
                // closed and the later sinks are still drained.
                Thread.currentThread().interrupt();
            }
            e.getValue().close();
        }
    }
}
