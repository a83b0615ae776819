/*
 * Weights a term as its raw frequency in the document times its query key frequency.
 */
package edu.kit.aifb.terrier.model;

import org.terrier.matching.models.WeightingModel;

public class TfKeyFrequencyModel extends WeightingModel {
	
	private static final long serialVersionUID = 7217210428994800649L;
	
	public String getInfo() {
		return "TF_IDF";
	}

	public final double score(double tf, double docLength)
	{
		return keyFrequency * tf;
	}
	
	/**
	 * keyFrequency here is the argument, which shadows the field. For example, tf=4 with key
	 * frequency 3 gives 12.
	 */
	public final double score(double tf, double docLength, double documentFrequency, double termFrequency, double keyFrequency)
	{
		return keyFrequency * tf;
	}
}
