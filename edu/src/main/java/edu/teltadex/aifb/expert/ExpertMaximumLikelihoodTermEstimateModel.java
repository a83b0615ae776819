package edu.teltadex.aifb.expert;

import edu.kit.aifb.document.expert.IDocumentExpertIterator;
import edu.kit.aifb.document.expert.IExpertDocumentSet;
import edu.kit.aifb.document.expert.IExpertIndex;
import edu.kit.aifb.document.expert.IExpertTermEstimateModel;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Required;
import org.terrier.structures.CollectionStatistics;
import org.terrier.structures.DocumentIndex;
import org.terrier.structures.Index;
import org.terrier.structures.Lexicon;
import org.terrier.structures.LexiconEntry;

/**
 * Implements a maximum likelihood estimate of a term's likelihood (using absolute term frequency and collection size) 
 * with a smoothing weight based on a Dirichlet prior, incorporating the size of an expert's expert profile.
 */
public class ExpertMaximumLikelihoodTermEstimateModel implements
		IExpertTermEstimateModel {

	private static Logger logger = Logger.getLogger(ExpertMaximumLikelihoodTermEstimateModel.class);
	
	IExpertIndex expertIndex;
	IExpertDocumentSet eds;
	Index index;
	CollectionStatistics collectionStatistics;
	Lexicon<String> lexicon;
	double beta;
	double[] expertProfileLengths;
	
	@Required
	public void setBeta(double beta) {
		this.beta = beta;
	}
	
	/**
	 * estimates the likelihood of a term in the entire (virtual) collection
	 * relies on the lexicon and collection statistics
	 */
	public double getEstimate(String term) {
		
		LexiconEntry entry = lexicon.getLexiconEntry(term);
		if (entry != null) {
			// Term count over all tokens, e.g. 50 occurrences in 10000 tokens gives 0.005.
			return (double) entry.getFrequency() / collectionStatistics.getNumberOfTokens();
		}
		
		// Terms absent from the lexicon get probability zero.
		return 0;
	}
	

	public double getSmoothingWeight(String expert) {
		if (expertProfileLengths == null) {
			logger.error("Expert profile lengths are not initialized. Either index or expert model are not set!");
			return 0.0;
		}
		// Dirichlet weight beta / (beta + profile length): with beta 1000 and a profile of 3000
		// tokens the weight is 0.25, so short profiles lean more on the collection estimate. An
		// expert that is not in this index has an empty profile.
		int expertId = eds.getExpertId(expert);
		return beta / (beta + (expertId < 0 ? 0 : expertProfileLengths[expertId]));
	}

	public void setIndex(Index index) {
		this.index = index;
		collectionStatistics = index.getCollectionStatistics();
		lexicon = index.getLexicon();
		// The lengths need both the index and the expert index, so whichever setter runs second
		// triggers the computation.
		if (expertIndex != null) 
			computeExpertProfileLengths();
	}


	public void setExpertIndex(IExpertIndex expertIndex) {
		this.expertIndex = expertIndex;
		this.eds = expertIndex.getExpertDocumentSet();
		if (index != null)
			computeExpertProfileLengths();
	}
	
	private void computeExpertProfileLengths() {
		logger.info("Computing expert profile lengths");
		expertProfileLengths = new double[eds.getNumberOfExperts()];
		DocumentIndex documentIndex = index.getDocumentIndex();
		IDocumentExpertIterator it;
		double docLength;
		// Each document's length is split across its experts by the document-given-expert
		// probability, so an expert's profile length is a weighted token count.
		for (int docId = 0; docId < collectionStatistics.getNumberOfDocuments(); docId++) {
			try {
				docLength = documentIndex.getDocumentLength(docId);
				it = expertIndex.getDocumentExpertIterator(docId);
				while (it.next()) {
					expertProfileLengths[it.getExpertId()] += docLength * it.getDocumentGivenExpertProb(); 
				}
			} catch (IOException e) {
				// A failing document is logged and skipped, leaving the lengths summed so far in
				// place.
				logger.error("Error while computing expert profile lengths: " + e.getMessage());
			}
		}
	}

}
