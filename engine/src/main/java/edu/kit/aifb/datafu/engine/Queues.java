/*
 * Read access to an engine's four piles: base triples, derived triples, input origins and output
 * origins. AbstractEvaluateProgram's monitor logs a Queues through its toString.
 */
package edu.kit.aifb.datafu.engine;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.collections.Pile;
import edu.kit.aifb.datafu.io.origins.InputOrigin;
import edu.kit.aifb.datafu.io.origins.OutputOrigin;

/**
 * The task queues of an engine.
 */
public interface Queues {
    
    public Pile<Binding> getBaseTriplesQueue();
    
    public Pile<Binding> getDerivedTriplesQueue();
    
    public Pile<InputOrigin> getInputOriginsQueue();
    
    public Pile<OutputOrigin> getOutputOriginsQueue();
}
