/*
 * A no-op model: every term gets estimate 1, every document gets smoothing weight 0, and the index
 * is ignored.
 */
package edu.kit.aifb.terrier.tem;

import org.terrier.structures.Index;

public class DummyTermEstimateModel
    implements ITermEstimateModel
{
    public double getEstimate( String term )
    {
        return 1d;
    }

    public double getSmoothingWeight( String docName )
    {
        return 0d;
    }

    public void setIndex( Index index )
    {
    }
}
