/*
 * A term model is first bound to an index, then asked for per-term estimates and per-document
 * smoothing weights.
 */
package edu.kit.aifb.terrier.tem;

import org.terrier.structures.Index;

public interface ITermEstimateModel
{
    void setIndex( Index index );

    double getEstimate( String token );
    
    double getSmoothingWeight( String docName );
}
