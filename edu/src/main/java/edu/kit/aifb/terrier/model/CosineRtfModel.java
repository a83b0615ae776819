/*
 * Weights a term by its frequency relative to document length, times the query key frequency.
 */
package edu.kit.aifb.terrier.model;

import org.terrier.matching.models.WeightingModel;

public class CosineRtfModel extends WeightingModel {
	
	private static final long serialVersionUID = -7996680075588805628L;
	
	public final String getInfo() {
		return "Cosine";
	}

	public final double score(double tf, double docLength)
	{		
		// For example, tf=3 in a 100-token document with key frequency 2 scores 0.06.
		return tf / docLength * keyFrequency;
	}
	
	public final double score(double tf, double docLength, double n_t, double F_t, double keyFrequency)
	{
		return tf / docLength * keyFrequency;
	}
}
