/*
 * BM25 term weight with k_1=2 and a settable b (0.75 by default), multiplied by the query key
 * frequency. getInfo reports only b.
 */
package edu.kit.aifb.terrier.model;

import org.terrier.matching.models.WeightingModel;

public class BM25Model extends WeightingModel {
	private static final long serialVersionUID = -7996680075588805628L;
	
	private double k_1 = 2;
	private double b = 0.75;
	
	public final String getInfo() {
		return "BM25b"+b;
	}

	public final double score(double tf, double docLength)
	{
		// The idf turns negative once the term occurs in more than half of the documents. For
		// N=1000 and n=10, ln(990.5/10.5) is about 4.55.
		double idf = Math.log((numberOfDocuments - documentFrequency + 0.5d) / (documentFrequency + 0.5d));
		
		// With docLength equal to the average, K = 2 + tf. For tf=3 that gives 9/5 = 1.8, about
		// 8.18 in total.
		final double K = k_1 * ((1 - b) + b * docLength / averageDocumentLength) + tf;
		
		return idf * ((k_1 + 1) * tf / K) * keyFrequency;
	}
	
	public final double score(double tf, double docLength, double n_t, double F_t, double keyFrequency)
	{
		double idf = Math.log((numberOfDocuments - n_t + 0.5d) / (n_t + 0.5d));
		
		final double K = k_1 * ((1 - b) + b * docLength / averageDocumentLength) + tf;
		
		return idf * ((k_1 + 1) * tf / K) * keyFrequency;
	}

	public void setParameter(double b){
		this.b=b;
	}
	
	public double getParameter(){
		return b;
	}
	
}
