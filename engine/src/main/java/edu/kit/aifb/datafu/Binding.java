/*
 * Wraps an array of nodes as a value with element-wise equality and hashing, so equal bindings
 * collapse in the sets that distinct piles use. It prints as one N-Triples style line.
 */
package edu.kit.aifb.datafu;

import java.util.Arrays;

import org.semanticweb.yars.nx.Node;

/**
 * A tuple of RDF nodes, usually a triple.
 */
public class Binding {
    
    private final Node[] _nodes;
    
    public Binding(Node... nodes) {
        // The array is stored as given, not copied, so changing it afterwards changes this
        // binding's equality and hash code.
        _nodes = nodes;
    }
    
    public Node[] getNodes() {
        return _nodes;
    }
    
    @Override
    public boolean equals(Object o) {
        return ( o instanceof Binding ) && Arrays.equals(_nodes, ((Binding)o)._nodes);
    }
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(_nodes);
    }
    
    /**
     * One N-Triples line, without the line break.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for( Node n: _nodes ) {
            // Every node is followed by a space, so a triple prints as its three nodes and then a
            // lone dot.
            sb.append(n.toString()).append(' ');
        }
        return sb.append('.').toString();
    }
}
