/*
 * Scores a term in a document with a smoothed unigram language model. The document's relative term
 * frequency is mixed with the term's collection-wide frequency at weights 0.8 and 0.2. The result
 * is raised to the power of the query key frequency.
 */
package edu.kit.aifb.terrier.languagemodel;

import org.apache.log4j.Logger;

public class SimpleLanguageModel extends AbstractLanguageModel {
	static Logger logger = Logger.getLogger(SimpleLanguageModel.class);
	
	private static final long serialVersionUID = 3769803800585540426L;
	
	static final double SMOOTHING_FACTOR = 0.8; 
	
	public String getInfo() {
		return "SimpleLM";
	}

	/**
	 * For tf=2, docLength=10, termFrequency=100, numberOfTokens=1000: 0.8*0.2 + 0.2*0.1 = 0.18. A
	 * key frequency of 2 gives 0.0324.
	 */
	public final double score(double tf, double docLength) {
		if (logger.isDebugEnabled())
			logger.debug("score: tf=" + tf + ", docLength=" + docLength + ", termFrequency=" + termFrequency + ", numberOfTokens=" + numberOfTokens + ", keyFrequency=" + keyFrequency);
		
		double termProb = tf / docLength;
		double termApriori = termFrequency / numberOfTokens;

		return Math.pow(SMOOTHING_FACTOR * termProb + (1 - SMOOTHING_FACTOR) * termApriori, keyFrequency);
	}
	
	/**
	 * Here termFrequency and keyFrequency are the arguments, which shadow the fields.
	 * numberOfTokens still comes from the field.
	 */
	public final double score(double tf, double docLength, double documentFrequency, double termFrequency,
			double keyFrequency) {
		if (logger.isDebugEnabled())
			logger.debug("score: tf=" + tf + ", docLength=" + docLength + ", termFrequency=" + termFrequency + ", numberOfTokens=" + numberOfTokens + ", keyFrequency=" + keyFrequency);
		
		double termProb = tf / docLength;
		double termApriori = termFrequency / numberOfTokens;

		return Math.pow(SMOOTHING_FACTOR * termProb + (1 - SMOOTHING_FACTOR) * termApriori, keyFrequency);
	}

	/**
	 * This is the score of a document without the term (tf=0): with termFrequency/numberOfTokens =
	 * 0.1 and key frequency 1, it gives 0.02.
	 */
	public double scoreApriori() {
		if (logger.isDebugEnabled())
			logger.debug("scoreApriori: termFrequency=" + termFrequency + ", numberOfTokens=" + numberOfTokens + ", keyFrequency=" + keyFrequency);
		
		double termApriori = termFrequency / numberOfTokens;
		return Math.pow((1 - SMOOTHING_FACTOR) * termApriori, keyFrequency);
	}
}
