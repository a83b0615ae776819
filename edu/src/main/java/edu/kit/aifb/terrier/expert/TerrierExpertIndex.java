/*
 * Runs Terrier retrieval for expert search and links each hit document to its experts. The
 * constructor creates the weighting model and the document-expert model from their classes by
 * reflection. It sets up full term-at-a-time matching and loads the document-to-expert mapping
 * from the cache file in the index directory. match scores one token with the weighting model and
 * returns Terrier's ResultSet. getDocumentExpertIterator then walks the experts linked to a result
 * document and asks the document-expert model for each pair's probability.
 */
package edu.kit.aifb.terrier.expert;

import edu.kit.aifb.document.expert.IDocumentExpertIterator;
import edu.kit.aifb.document.expert.IExpertDocumentSet;
import edu.kit.aifb.nlp.Language;

import gnu.trove.TIntArrayList;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.terrier.matching.Matching;
import org.terrier.matching.MatchingQueryTerms;
import org.terrier.matching.Model;
import org.terrier.matching.ResultSet;
import org.terrier.matching.models.WeightingModel;
import org.terrier.matching.taat.Full;
import org.terrier.querying.Request;
import org.terrier.querying.parser.SingleTermQuery;
import org.terrier.structures.Index;
import org.terrier.structures.MetaIndex;

public class TerrierExpertIndex implements ITerrierExpertIndex {
	static Logger logger = Logger.getLogger(TerrierExpertIndex.class);
	
	Index index;
	WeightingModel model;
	ITerrierDocumentExpertModel documentExpertModel;

	Language language;

	protected MetaIndex metaIndex;
	Matching matching;

	TerrierExpertDocumentSet expertDocumentSet;

	public TerrierExpertIndex(Index index, Class<? extends WeightingModel> modelClass, 
			Class<? extends ITerrierDocumentExpertModel> documentExpertModelClass,
			Language language) throws Exception {
		this.index = index;
		this.language = language;

		metaIndex = index.getMetaIndex();

		model = modelClass.newInstance();
		matching = new Full(index);
		
		expertDocumentSet = new TerrierExpertDocumentSet();
		// The cache file lives in the index's own directory and is keyed by the index prefix, the
		// same value getId returns.
		expertDocumentSet.setCacheDir(index.getPath());
		expertDocumentSet.restoreCache(index.getPrefix());
		
		// Initialised last, after index, model, matching and expertDocumentSet are set, because
		// the model receives this object and may reach them through it.
		documentExpertModel = documentExpertModelClass.newInstance();
		documentExpertModel.initialize(this);
	}
	
	public IExpertDocumentSet getExpertDocumentSet() {
		return expertDocumentSet;
	}

	public String getId() {
		return index.getPrefix();
	}

	/**
	 * Returns -1 when the meta index lookup fails with an I/O error.
	 */
	public int getDocId(String docName) {
		try {
			return metaIndex.getDocument("docno", docName);
		} catch (IOException e) {
			logger.error("Error while retrieving document id for doc " + docName + ": " + e.getMessage());
			return -1;
		}
	}

	public ResultSet match(String token, Language language) {
		SingleTermQuery query = new SingleTermQuery(token);
		Request rq = new Request();
		rq.setQueryID("TerrierSearch");
		rq.setQuery(query);
		MatchingQueryTerms queryTerms = new MatchingQueryTerms(rq.getQueryID(), rq);

		// Fills queryTerms from the single-term query. If no terms result, the method logs and
		// returns null instead of matching.
		query.obtainQueryTerms(queryTerms);			
		if (queryTerms.getTerms() != null) {
			rq.setMatchingQueryTerms(queryTerms);
			// Makes this index's weighting model score the term, then normalises the query term
			// weights before matching.
			queryTerms.setDefaultTermWeightingModel(model);
			queryTerms.normaliseTermWeights();
			
			try {
				if (logger.isDebugEnabled())
					logger.debug("Running terrier search, index=" + index.getPrefix() + ", term=" + token);
				// Callers must handle null, which is returned both here on an I/O error and when
				// no query terms were found.
				ResultSet resultSet = matching.match(rq.getQueryID(), queryTerms);
				logger.info("Found " + resultSet.getResultSize() + " matches.");
				return resultSet;
			}
			catch (IOException e) {
				logger.error(e);
				return null;
			}
		}
		else {
			logger.error("Could not get matching query terms for query " + query);
			return null;
		}
	}

	public String getDocName(int docId) {
		try {
			return metaIndex.getItem("docno", docId);
		} catch (IOException e) {
			logger.error("Error while retrieving document name for doc " + docId + ": " + e.getMessage());
			return null;
		}
	}

	public boolean isSupportedLanguage(Language l) {
		// Only the one language given to the constructor is accepted. A null argument throws
		// NullPointerException.
		return l.equals(language);
	}

	public Index getIndex() {
		return index;
	}

	public ITerrierDocumentExpertModel getDocumentExpertModel() {
		return documentExpertModel;
	}

	public Model getModel() {
		return model;
	}

	public IDocumentExpertIterator getDocumentExpertIterator(int docId) {
		return new TerrierDocumentExpertIterator(docId, expertDocumentSet.getDocExpertIds(docId));
	}
	
	/**
	 * Cursor over one document's expert ids. It starts at -1, so the first next() moves to
	 * position 0. getExpertId and getDocumentGivenExpertProb are valid only after next() has
	 * returned true. For the list [4, 7], next gives true (expert 4), then true (expert 7), then
	 * false.
	 */
	public class TerrierDocumentExpertIterator implements IDocumentExpertIterator {
		int docId;
		TIntArrayList docExpertIds;
		int index;
		
		public TerrierDocumentExpertIterator(int docId, TIntArrayList docExpertIds) {
			this.docId = docId;
			this.docExpertIds = docExpertIds;
			this.index = -1;
		}
		
		public double getDocumentGivenExpertProb() {
			return documentExpertModel.getDocumentGivenExpertProb(docId, docExpertIds.get(index));
		}

		public int getExpertId() {
			return docExpertIds.get(index);
		}
		
		public boolean next() {
			index ++;
			if (index < docExpertIds.size())
				return true;
			else
				return false;
		}
	}

	/**
	 * Always true for this index.
	 */
	public boolean useTranslations() {
		return true;
	}
}
