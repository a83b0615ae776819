/*
 * Ranks experts for a query by combining term-matched documents from every index in an
 * IExpertIndexContainer. match tokenizes the query into distinct (language, term) pairs, each with
 * a frequency and an estimate, and asks each eligible index for the documents matching each term.
 * saveDocsScores then spreads every document score to that document's experts, building a
 * per-expert, per-term probability. assignScores multiplies the smoothed per-term probabilities
 * for each reached expert, carrying a base-10 exponent so the product does not underflow. Finally
 * the result set is sorted in place and cut to the retrieved set size. All per-query arrays are
 * instance state reset by initialise, so calls to match must not overlap.
 */
package edu.teltadex.aifb.expert;

import edu.kit.aifb.document.IDocument;
import edu.kit.aifb.document.expert.IDocumentExpertIterator;
import edu.kit.aifb.document.expert.IExpertIndex;
import edu.kit.aifb.document.expert.IExpertIndexContainer;
import edu.kit.aifb.nlp.ITokenAnalyzer;
import edu.kit.aifb.nlp.ITokenStream;
import edu.kit.aifb.nlp.Language;
import edu.kit.aifb.terrier.tem.ITermEstimateModel;

import gnu.trove.TDoubleArrayList;
import gnu.trove.TObjectIntHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.terrier.matching.CollectionResultSet;
import org.terrier.matching.ResultSet;
import org.terrier.utility.HeapSort;

public class ExpertMatching
{

    protected static Logger                    logger               = Logger.getLogger( ExpertMatching.class );

    /**
     * The default cap on how many ranked experts the result set reports.
     */
    public static final int                    RETRIEVED_SET_SIZE   = 100;

    protected int                              retrievedSetSize     = RETRIEVED_SET_SIZE;

    ITokenAnalyzer                             queryAnalyzer;

    /**
     * Counts the distinct experts reached by at least one document in the current query.
     */
    protected int                              numberOfRetrievedExperts;

    protected IExpertIndexContainer            expertIndexContainer;

    /**
     * One result set is reused for every query and is sized to all experts known at construction.
     */
    protected ResultSet                        expertResultSet;

    /**
     * One model per language; match needs a model registered for every language the analyzer
     * emits.
     */
    protected Map<Language,ITermEstimateModel> termEstimateModel;

    /** holds P(q|e) for each expert and each query term 
     * for computing P(e|q) */
    protected double[][]                       expertScores;

    /** holds the maximum score of all documents from a certain index */ 
    protected double[]                         maxIndexScores;

    /**
     * Starting scores, all 1, so the product in assignScores starts from 1.
     */
    protected double[]                         initialScores;

    /**
     * Marks, per expert, whether any document reached that expert in the current query.
     */
    protected boolean[]                        retrieved;

    /**
     * Per query term: how often it occurs, used as the exponent in assignScores.
     */
    protected double[]                         termFrequency;
    
    /**
     * Per query term: its estimate from the language's model, used as the smoothing component.
     */
    protected double[]                         termEstimates;
    
    /**
     * Per expert: the smoothing weight lambda, set when the expert is first reached.
     */
    protected double[]                         termEstimateWeights;
    
    public ExpertMatching(
        IExpertIndexContainer expertIndexContainer,
        ITokenAnalyzer queryAnalyzer )
    {
        this.expertIndexContainer = expertIndexContainer;
        this.queryAnalyzer = queryAnalyzer;

        // Every array is sized from the container as it is now, so all indexes must be added
        // before construction; experts added later would have no slot.
        int numberOfExperts = expertIndexContainer.size();

        expertResultSet = new CollectionResultSet( numberOfExperts );
        initialScores = new double[numberOfExperts];
        retrieved = new boolean[numberOfExperts];
        
        termEstimateModel = new HashMap<Language,ITermEstimateModel>();
        
        termEstimateWeights = new double[numberOfExperts];
        this.expertScores = new double[numberOfExperts][];
        maxIndexScores = new double[expertIndexContainer.getIndexCount()];
    }

    public void setRetrievedSetSize( int retrievedSetSize )
    {
        this.retrievedSetSize = retrievedSetSize;
    }
    
    public void setTermEstimateModel(Language lang, ITermEstimateModel model)
    {
        termEstimateModel.put( lang, model );
    }

    public ResultSet getResultSet()
    {
        return expertResultSet;
    }

    protected void initialise( int querylength )
    {
        // Each query's product starts again from 1.
        Arrays.fill( initialScores, 1.0 );
        expertResultSet.initialise( initialScores );

        for ( int i = 0; i < expertScores.length; i++ ) {
            // A fresh, zeroed row per expert, sized to this query's term count, which
            // saveDocsScores accumulates into.
            expertScores[i] = new double[querylength];
        }
        Arrays.fill( retrieved, false );
        
        // Weights are cleared so that only experts reached by this query carry a smoothing weight.
        Arrays.fill( termEstimateWeights, 0 );
        
        Arrays.fill( maxIndexScores, 0 );
    }

    /**
     * Tokenizes the query, collects the scores of the matching documents
     * of all indexes for each query term and ranks the experts.
     **/
    public void match( IDocument queryDoc )
    {
        Map<Language,TObjectIntHashMap<String>> tokenToQueryTermId =
            new HashMap<Language,TObjectIntHashMap<String>>();
        List<String> queryTermStringList = new ArrayList<String>();
        List<Language> queryTermLanguageList =
            new ArrayList<Language>();
        TDoubleArrayList queryTermFrequencyList = new TDoubleArrayList();
        TDoubleArrayList queryTermEstimateList = new TDoubleArrayList();
        List<Boolean> queryTermIsTranslatedList = new ArrayList<Boolean>();

        // tokenize query
        int queryTermCount = 0;
        for ( String field : queryDoc.getFields() ) {
            // A field name containing '@' marks its terms as translated; such terms skip indexes
            // that do not use translations.
            boolean isTranslatedField = field.contains( "@" );
            ITokenStream queryTS = queryAnalyzer.getAnalyzedTokenStream(
                queryDoc.getTokens( field ) );

            while ( queryTS.next() ) {
                if ( queryTS.getToken() != null ) {
                    Language l = queryTS.getLanguage();
                    // Each language has its own map, so the same string in two languages becomes
                    // two separate query terms.
                    if ( !tokenToQueryTermId.containsKey( l ) ) {
                        tokenToQueryTermId.put( l,
                            new TObjectIntHashMap<String>() );
                    }
                    String t = queryTS.getToken();
                    if ( !tokenToQueryTermId.get( l ).containsKey( t ) ) {
                    	// Terms estimated at 0, such as terms missing from the lexicon in the
                    	// models shown, are logged and dropped. Because they never enter the map,
                    	// each repeat is looked up and logged again.
                    	double estimate = termEstimateModel.get( l ).getEstimate( t );
                    	if (estimate > 0) {
	                        queryTermStringList.add( t );
	                        queryTermLanguageList.add( l );
	                        queryTermFrequencyList.add( 1 );
	                        queryTermEstimateList.add( estimate );
	                        queryTermIsTranslatedList.add( isTranslatedField );
	                        // Ids follow the order of first appearance, matching positions in the
	                        // parallel lists.
	                        tokenToQueryTermId.get( l ).put( t, queryTermCount );
	                        queryTermCount++;
                    	}
                    	else {
                    		logger.warn("Unknown query term ("+l+"): "+t);
                    	}
                    }
                    else {
                        int queryTermId = tokenToQueryTermId.get( l )
                            .get( t );
                        // Repeats raise the frequency: for "cat cat dog", cat gets 2, which
                        // becomes its exponent in assignScores.
                        queryTermFrequencyList.set( queryTermId,
                            queryTermFrequencyList.get( queryTermId ) + 1 );
                    }
                }
            }
        }

        // Initialisation waits until tokenizing ends, because each expert's row needs the final
        // term count; it also resets the result set before the empty-query exit.
        initialise( queryTermCount );
        
        String[] queryTermStrings = new String[queryTermCount];
        queryTermStringList.toArray( queryTermStrings );
        
        Language[] queryTermLanguages = new Language[queryTermCount];
        queryTermLanguageList.toArray( queryTermLanguages );
        
        Boolean[] queryTermIsTranslated = new Boolean[queryTermCount];
        queryTermIsTranslatedList.toArray( queryTermIsTranslated );

        termFrequency = queryTermFrequencyList.toNativeArray();
        termEstimates = queryTermEstimateList.toNativeArray();

        // When no term survives, the result set is left at size zero and no index is searched.
        if ( queryTermStrings.length == 0 ) {
            logger.warn( "Emty query!" );
            expertResultSet.setExactResultSize( 0 );
            expertResultSet.setResultSize( 0 );
            return;
        }

        StringBuilder infoString = new StringBuilder();
        infoString.append( "Searching indeces, query =" );
        for ( int i = 0; i < queryTermCount; i++ ) {
            infoString.append( ' ' ).append( queryTermLanguages[i] ).append( '@' ).append( queryTermStrings[i] );
        }
        logger.info( infoString.toString() );

        // ranking for all experts for query
        int[] expertids = expertResultSet.getDocids();
        // assignScores writes into this array, which is then sorted in place together with the ids
        // and occurrences.
        double[] scores = expertResultSet.getScores();
        short[] occurences = expertResultSet.getOccurrences();

        numberOfRetrievedExperts = 0;
        int queryLength = queryTermStrings.length;

        /* search all indices for relevant documents */
        for ( int indexId = 0; indexId < expertIndexContainer.getIndexCount(); indexId++ ) {

            IExpertIndex index = expertIndexContainer.getIndex( indexId );

            // determine score of docs:
            for ( int i = 0; i < queryLength; i++ ) {
                // A term is sent to an index only if it came from an untranslated field or the
                // index accepts translations, and only if the index supports the term's language.
                if ( (index.useTranslations() || !queryTermIsTranslated[i]) &&
                    index.isSupportedLanguage( queryTermLanguages[i] ) )
                {
                    ResultSet docsResultSet = index.match(
                        queryTermStrings[i], queryTermLanguages[i] );

                    logger.debug( "Found " + docsResultSet.getResultSize() +
                        " matching documents." );

                    saveDocsScores( indexId, i, queryTermLanguages[i], docsResultSet );
                }
            }
        }

        logger.debug( "assigning scores to experts" );
        // Runs after every index and every term has been matched, because it needs complete
        // per-term probabilities.
        assignScores( scores );
        
        // The result size is the smaller of the cap and the retrieved count, for example 37 when
        // the cap is 100 and 37 experts are retrieved. A result of 0 falls back to the retrieved
        // count, so a cap of 0 reports all retrieved experts.
        int setSize = Math.min( retrievedSetSize, numberOfRetrievedExperts );
        if ( setSize == 0 ) {
            setSize = numberOfRetrievedExperts;
        }
        expertResultSet.setExactResultSize( numberOfRetrievedExperts );
        expertResultSet.setResultSize( setSize );
        // Sorts in descending order so the first setSize entries are the highest-scoring experts,
        // with ids and occurrences moved alongside.
        HeapSort.descendingHeapSort( scores, expertids, occurences, setSize );

        if ( logger.isDebugEnabled() ) {
            StringBuilder sb = new StringBuilder();
            sb.append( "Max index scores:" );
            for ( int indexId = 0; indexId < expertIndexContainer.getIndexCount(); indexId++ ) {
                sb.append( " " ).append( expertIndexContainer.getIndex( indexId ).getId() );
                sb.append( "=" ).append( maxIndexScores[indexId] );
            }
            logger.debug( sb.toString() );
        }

        logger.info( "number of retrieved experts: " + expertResultSet.getResultSize() );
    }

    /**
     * assignScores: 
     * Once all document are scored, assign overall score to all
     * experts by multiplying the probability of each of the query terms
     * of an expert.
     * 
     * @param scores The resulting scores.
	 */
	protected void assignScores(double[] scores) {
		
		// Every row has the query length, so the first row gives it.
		int querylength = expertScores[0].length;
        int numberOfExperts = expertScores.length;
        // Holds, per expert, the base-10 exponent split off its running product.
        int[] scoreExps = new int[numberOfExperts];

        for ( int expertId = 0; expertId < numberOfExperts; expertId++ ) {
            if ( retrieved[expertId] ) {
                for ( int termId = 0; termId < querylength; termId++ ) {
                    if (logger.isTraceEnabled()) {
	                    logger.trace( "i=" + expertId + ", j=" + termId +
                            ", scores[i]=" + scores[expertId] + 
                            ", termFrequency[j]=" + termFrequency[termId] );
	                    
	                    logger.trace( "docScores[i][j]=" + expertScores[expertId][termId] +
                            ", termEstimates[j]=" + termEstimates[termId] );
                    }
                    // Mixes as (1 - lambda) * P(q|e) + lambda * estimate, raised to the term
                    // frequency. With lambda 0.2, P(q|e) 0.05, estimate 0.01 and frequency 2, the
                    // factor is (0.04 + 0.002)^2 = 0.001764.
                    scores[expertId] *= Math.pow((1 - termEstimateWeights[expertId]) * expertScores[expertId][termId] +
                    		termEstimateWeights[expertId] * termEstimates[termId], termFrequency[termId] );

                    // The cast truncates toward zero: a score of 3.2e-7 gives log10 -6.49, so
                    // exponent -6.
                    int scoreExp = ( int ) Math.log10( scores[expertId] );
                    scoreExps[expertId] += scoreExp;
                    // Moves the exponent out of the score, so 3.2e-7 becomes 0.32 with -6
                    // recorded, keeping the running product near 1.
                    scores[expertId] *= Math.pow( 10, -scoreExp );
                    if (logger.isTraceEnabled())
	                    logger.info( "scores[i]=" + scores[expertId] +
	                            ", scoreExps[i]=" + scoreExps[expertId] );
                }
            }
            else {
                // An expert no document reached gets score 0 and the lowest exponent, so it ranks
                // after every retrieved expert.
                scores[expertId] = 0;
                scoreExps[expertId] = Integer.MIN_VALUE;
            }
        }

        // scale scores and scoreExps such that max(scoreExp[i]) == 0
        int maxScoreExp = scoreExps[0];
        for ( int i = 1; i < numberOfExperts; i++ ) {
            maxScoreExp = Math.max( maxScoreExp, scoreExps[i] );
        }
        logger.info( "maxScoreExp=" + maxScoreExp );
        
        for ( int i = 0; i < numberOfExperts; i++ ) {
            // Multiplies each score by 10^(its exponent minus the maximum): exponents -12 and -15
            // with maximum -12 leave the first score unchanged and shrink the second by 0.001.
            scores[i] *= Math.pow( 10, scoreExps[i] - maxScoreExp );
        }
		
	}

	/**
     * For each document: When a document matches a query term, use
     * probability of document given expert to determine probability of
     * query term given expert.
     * 
     * @param indexId
     * @param queryTermIndex
     * @param queryTermLanguage
     * @param docsResultSet
     */
    private void saveDocsScores(
        int indexId, int queryTermIndex, Language queryTermLanguage, ResultSet docsResultSet )
    {
        int[] docIds = docsResultSet.getDocids();
        double[] scores = docsResultSet.getScores();
        // Only the first getResultSize() entries of the id and score arrays are read.
        int numOfDocs = docsResultSet.getResultSize();

        // Uses the model of the term's own language; its smoothing weight is applied to experts
        // this term reaches first.
        ITermEstimateModel currentTermEstimateModel =
            termEstimateModel.get( queryTermLanguage );
        // The index weight scales every contribution that comes from this index.
        double weight = expertIndexContainer.getIndexWeight( indexId );
        
        for ( int j = 0; j < numOfDocs; j++ ) {
            int docId = docIds[j];

            IDocumentExpertIterator it = expertIndexContainer
                .getDocumentExpertIterator( indexId, docId );

            while ( it.next() ) {
                int expertId = it.getExpertId();

                // P(e|w) = cumsum_d in D ( P(w|d) \times P(d|e) )
                double newScore = weight * scores[j]
                    * it.getDocumentGivenExpertProb();
                // Tracks the largest single contribution per index, which match only reports in
                // debug logging.
                maxIndexScores[indexId] = Math.max( newScore,
                    maxIndexScores[indexId] );
                
                if (logger.isTraceEnabled()) {
	                logger.trace( "Adding document score: docId=" + docId + ", expertId=" + expertId +
                    ", indexId=" + indexId + ", score=" + newScore );
                }
                
                // Contributions from every document and index add up in the same cell for this
                // expert and this term.
                expertScores[expertId][queryTermIndex] += newScore;
                // The expert's smoothing weight is fixed the first time a document reaches it.
                // Later terms, even in other languages, do not change it.
                if ( !retrieved[expertId] ) {
                    numberOfRetrievedExperts++;
                    retrieved[expertId] = true;
                    
                    String expertName = expertIndexContainer.getExpertName( expertId );
                    // The expert's name is passed as the document name; for the Dirichlet model it
                    // is looked up as a "docno".
                    termEstimateWeights[expertId] =
                        currentTermEstimateModel.getSmoothingWeight( expertName );
                }
            }
        }
    }
}
