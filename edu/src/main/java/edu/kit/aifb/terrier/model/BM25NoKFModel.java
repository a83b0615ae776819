/*
 * BM25 term weight with k_1=2 and a settable b, computed through Terrier's Idf.log. Unlike
 * BM25Model, the result is not multiplied by the query key frequency, so repeating a term in the
 * query does not scale this weight.
 */
package edu.kit.aifb.terrier.model;

import org.terrier.matching.models.Idf;
import org.terrier.matching.models.WeightingModel;

public class BM25NoKFModel extends WeightingModel {
	private static final long serialVersionUID = -7996680075588805628L;
	
	private double k_1 = 2;
	private double b = 0.75;
	
	public final String getInfo() {
		return "BM25b"+b;
	}

	public final double score(double tf, double docLength)
	{
		double idf = Idf.log((numberOfDocuments - documentFrequency + 0.5d) / (documentFrequency + 0.5d));
		
		// The term frequency saturates. With docLength equal to averageDocumentLength, tf=3 gives
		// 3*3/(2+3) = 1.8 before the idf factor, and tf=30 gives only about 2.81.
		final double K = k_1 * ((1 - b) + b * docLength / averageDocumentLength) + tf;
		
		return idf * ((k_1 + 1) * tf / K);
	}
	
	public final double score(double tf, double docLength, double n_t, double F_t, double keyFrequency)
	{
		double idf = Idf.log((numberOfDocuments - documentFrequency + 0.5d) / (documentFrequency + 0.5d));
		
		final double K = k_1 * ((1 - b) + b * docLength / averageDocumentLength) + tf;
		
		return idf * ((k_1 + 1) * tf / K);
	}

	
	public void setParameter(double b){
		this.b=b;
	}
	
	public double getParameter(){
		return b;
	}
}
