/*
 * Scores a term by the cube of its inverse document frequency, using the lexicon and document
 * count read by setIndex. The smoothing weight is fixed at 1.
 */
package edu.kit.aifb.terrier.tem;

import org.apache.log4j.Logger;
import org.terrier.structures.BasicTermStatsLexiconEntry;
import org.terrier.structures.Index;
import org.terrier.structures.Lexicon;

public class IdfP3TermEstimateModel
    implements ITermEstimateModel
{
    static Logger      logger = Logger.getLogger( IdfP3TermEstimateModel.class );

    Lexicon<String>    lexicon;
    double             numberOfDocuments;

    public void setIndex( Index index )
    {
        lexicon = index.getLexicon();
        numberOfDocuments = index.getCollectionStatistics().getNumberOfDocuments();
    }

    @SuppressWarnings("unchecked")
    public double getEstimate( String term )
    {
        BasicTermStatsLexiconEntry entry =
            ( BasicTermStatsLexiconEntry ) lexicon.getLexiconEntry( term );

        if ( entry != null ) {
        	// The log is natural: with 1000 documents and a term found in 10 of them, idf is ln
        	// 100 ≈ 4.61, and cubed ≈ 97.7.
        	double idf = Math.log( numberOfDocuments / entry.getDocumentFrequency() );
            return idf * idf * idf;
        }
        else {
            // A term missing from the lexicon scores 0, which makes ExpertMatching drop it from
            // the query.
            return 0;
        }
    }

    public double getSmoothingWeight( String docName )
    {
        // A weight of 1 makes ExpertMatching's mix use this estimate alone.
        return 1d;
    }
}
