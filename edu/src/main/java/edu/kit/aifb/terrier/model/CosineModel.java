/*
 * Weights a term as its raw frequency in the document times its query key frequency.
 */
package edu.kit.aifb.terrier.model;

import org.terrier.matching.models.WeightingModel;

public class CosineModel extends WeightingModel {
	
	private static final long serialVersionUID = -7996680075588805628L;
	
	public final String getInfo() {
		return "Cosine";
	}

	public final double score(double tf, double docLength)
	{		
		// For example, tf=3 with key frequency 2 scores 6, whatever the document's length.
		return tf * keyFrequency;
	}
	
	public final double score(double tf, double docLength, double n_t, double F_t, double keyFrequency)
	{
		return tf * keyFrequency;
	}
}
