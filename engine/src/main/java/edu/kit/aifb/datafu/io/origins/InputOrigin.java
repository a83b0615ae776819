package edu.kit.aifb.datafu.io.origins;

import org.semanticweb.yars.nx.Resource;

/**
 * A source from which triples are read.
 */
public interface InputOrigin {
    
    /**
     * Evaluators read the label of this resource as a URI.
     */
    public Resource getResource();
}
