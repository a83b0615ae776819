/*
 * Weights a term as its document frequency times its query key frequency times
 * ln(numberOfDocuments/documentFrequency).
 */
package edu.kit.aifb.terrier.model;

import org.terrier.matching.models.WeightingModel;

public class CosineIdfModel extends WeightingModel {
	
	private static final long serialVersionUID = -7996680075588805628L;
	
	public final String getInfo() {
		return "Cosine";
	}


	public final double score(double tf, double docLength)
	{
		// A term in every document gets idf ln(1)=0 and scores 0. For 1000 documents and df=10,
		// idf is about 4.61, so tf=2 gives about 9.21.
		final double idf = Math.log(numberOfDocuments / documentFrequency);
		
		return tf * keyFrequency * idf;
	}
	
	public final double score(double tf, double docLength, double n_t, double F_t, double keyFrequency)
	{
		final double idf = Math.log(numberOfDocuments / documentFrequency);
		
		return tf * keyFrequency * idf;
	}
}
