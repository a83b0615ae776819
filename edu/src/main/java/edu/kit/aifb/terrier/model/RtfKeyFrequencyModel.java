/*
 * Weights a term by its relative frequency in the document, multiplied by the query key frequency.
 */
package edu.kit.aifb.terrier.model;

import org.terrier.matching.models.WeightingModel;

public class RtfKeyFrequencyModel extends WeightingModel {
	
	private static final long serialVersionUID = 7217210428994800649L;
	
	public String getInfo() {
		return "TF_IDF";
	}

	public final double score(double tf, double docLength)
	{
		return keyFrequency * tf / docLength;
	}
	
	/**
	 * keyFrequency here is the argument, which shadows the field. For example, 2*3/100 gives 0.06.
	 */
	public final double score(double tf, double docLength, double documentFrequency, double termFrequency, double keyFrequency)
	{
		return keyFrequency * tf / docLength;
	}
}
