/*
 * Classic tf-idf weight: raw term frequency times ln(numberOfDocuments/documentFrequency) times
 * the query key frequency.
 */
package edu.kit.aifb.terrier.model;

import org.terrier.matching.models.WeightingModel;

public class TfIdfModel extends WeightingModel {
	
	private static final long serialVersionUID = 7217210428994800649L;
	
	public String getInfo() {
		return "TF_IDF";
	}

	
	public final double score(double tf, double docLength)
	{
		// For 1000 documents and df=100, idf is ln 10, about 2.30, so tf=4 gives about 9.21. A
		// term in every document scores 0.
		final double idf = Math.log(numberOfDocuments / documentFrequency);
		return tf * idf * keyFrequency;
	}
	
	public final double score(double tf, double docLength, double documentFrequency, double termFrequency, double keyFrequency)
	{
		// documentFrequency and keyFrequency here are the arguments, which shadow the fields.
		final double idf = Math.log(numberOfDocuments / documentFrequency);
		return tf * idf * keyFrequency;
	}
}
