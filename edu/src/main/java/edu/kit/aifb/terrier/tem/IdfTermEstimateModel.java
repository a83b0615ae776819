/*
 * Scores a term by its plain inverse document frequency, using the lexicon and document count read
 * by setIndex. The smoothing weight is fixed at 1.
 */
package edu.kit.aifb.terrier.tem;

import org.apache.log4j.Logger;
import org.terrier.structures.Index;
import org.terrier.structures.Lexicon;
import org.terrier.structures.LexiconEntry;

public class IdfTermEstimateModel
    implements ITermEstimateModel
{
    static Logger      logger = Logger.getLogger( IdfTermEstimateModel.class );

    Lexicon<String>    lexicon;
    double             numberOfDocuments;

    public void setIndex( Index index )
    {
        lexicon = index.getLexicon();
        numberOfDocuments = index.getCollectionStatistics().getNumberOfDocuments();
    }

    public double getEstimate( String term )
    {
        LexiconEntry entry = lexicon.getLexiconEntry( term );

        if ( entry != null ) {
            // Example: with 1000 documents and a term in 10 of them the result is ln 100 ≈ 4.61. A
            // term found in every document gives 0, so ExpertMatching drops it as unknown.
            return Math.log( numberOfDocuments / entry.getDocumentFrequency() );
        }
        else {
            // A term missing from the lexicon scores 0.
            return 0;
        }
    }

    public double getSmoothingWeight( String docName )
    {
        return 1d;
    }

}
