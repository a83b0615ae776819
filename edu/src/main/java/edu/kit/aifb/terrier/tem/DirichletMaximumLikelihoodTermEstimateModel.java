/*
 * Gives each term its maximum-likelihood probability over the whole collection, and gives each
 * document a Dirichlet-style smoothing weight. Both values are read from a Terrier index, so
 * setIndex must run before either getter. The estimate is the term's corpus frequency divided by
 * the total token count. The weight is beta / (beta + document length), so longer documents get a
 * smaller weight.
 */
package edu.kit.aifb.terrier.tem;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Required;
import org.terrier.structures.BasicTermStatsLexiconEntry;
import org.terrier.structures.CollectionStatistics;
import org.terrier.structures.DocumentIndex;
import org.terrier.structures.Index;
import org.terrier.structures.Lexicon;
import org.terrier.structures.MetaIndex;

public class DirichletMaximumLikelihoodTermEstimateModel
    implements ITermEstimateModel
{
    private static Logger logger =
        Logger.getLogger( DirichletMaximumLikelihoodTermEstimateModel.class );

    DocumentIndex      docIndex;
    MetaIndex          metaIndex;
    CollectionStatistics collectionStatistics;
    Lexicon<String>    lexicon;

    double             beta;

    @Required
    public void setBeta(double beta)
    {
        this.beta = beta;
    }

    public void setIndex( Index index )
    {
        docIndex = index.getDocumentIndex();
        metaIndex = index.getMetaIndex();
        collectionStatistics = index.getCollectionStatistics();
        lexicon = index.getLexicon();
    }

    @SuppressWarnings("unchecked")
    public double getEstimate( String term )
    {
        BasicTermStatsLexiconEntry entry =
            ( BasicTermStatsLexiconEntry ) lexicon
                .getLexiconEntry( term );

        if ( entry != null )
        {
            // A term seen 50 times in a 10,000-token collection gives 0.005; a term missing from
            // the lexicon gives 0.
            return entry.getFrequency()
                / ( double ) collectionStatistics.getNumberOfTokens();
        }
        else
        {
            return 0d;
        }
    }

    public double getSmoothingWeight( String docName )
    {
        try {
        	// The name is resolved to a document id through the "docno" metadata key.
        	int docId = metaIndex.getDocument( "docno", docName );
            // With beta 1000 and a 3000-token document the weight is 1000 / 4000 = 0.25.
            return beta / ( beta + docIndex.getDocumentLength(docId));
        }
        catch (Exception e) {
        	// Any lookup failure is logged and yields weight 0, which in ExpertMatching's mix
        	// means the estimate is not blended in at all.
        	logger.error(e);
        	return 0;
        }
    }
}
