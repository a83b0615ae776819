/*
 * Gives each term its maximum-likelihood probability over the whole collection, and gives every
 * document the same fixed smoothing weight, alpha. setAlpha is marked @Required, and setIndex
 * binds the lexicon and collection statistics. setIndex logs alpha as it stands at that moment, so
 * alpha should be set first for the log to be meaningful.
 */
package edu.kit.aifb.terrier.tem;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Required;
import org.terrier.structures.BasicTermStatsLexiconEntry;
import org.terrier.structures.CollectionStatistics;
import org.terrier.structures.DocumentIndex;
import org.terrier.structures.Index;
import org.terrier.structures.Lexicon;

public class MaximumLikelihoodTermEstimateModel
    implements ITermEstimateModel
{
    static final String[] REQUIRED_PROPERTIES =
                              { "model.term_estimate.maximum_likelihood.alpha" };

    static Logger         logger =
                              Logger
                                  .getLogger( MaximumLikelihoodTermEstimateModel.class );

    DocumentIndex         docIndex;
    CollectionStatistics        collectionStatistics;
    Lexicon<String>       lexicon;

    double                alpha;

    @Required
    public void setAlpha(double alpha)
    {
        this.alpha = alpha;
    }

    public void setIndex( Index index )
    {
        docIndex = index.getDocumentIndex();
        collectionStatistics = index.getCollectionStatistics();
        lexicon = index.getLexicon();
        
        // The logged weight is whatever alpha holds now.
        logger.info( "Initializing term estimate model: index=" + index.getPrefix() + ", weight=" + alpha);
    }

    @SuppressWarnings("unchecked")
    public double getEstimate( String term )
    {
        BasicTermStatsLexiconEntry entry =
            ( BasicTermStatsLexiconEntry ) lexicon
                .getLexiconEntry( term );

        if ( entry != null ) {
            // A term seen 50 times in a 10,000-token collection gives 0.005; a term missing from
            // the lexicon gives 0.
            return entry.getFrequency()
                / ( double ) collectionStatistics.getNumberOfTokens();
        }
        else {
            return 0d;
        }
    }

    public double getSmoothingWeight( String docName )
    {
        // docName is ignored. With alpha 0.2, ExpertMatching blends 20% of the term estimate with
        // 80% of the expert's own term score.
        return alpha;
    }
}
