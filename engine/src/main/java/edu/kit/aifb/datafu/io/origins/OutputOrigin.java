package edu.kit.aifb.datafu.io.origins;

import org.semanticweb.yars.nx.Resource;

/**
 * A target to which a request is sent.
 */
public interface OutputOrigin {
    
    /**
     * Evaluators read the label of this resource as a URI.
     */
    public Resource getResource();
}
