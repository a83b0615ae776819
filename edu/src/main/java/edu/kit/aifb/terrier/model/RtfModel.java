/*
 * Weights a term by its frequency divided by document length, scaled by the query key frequency.
 */
package edu.kit.aifb.terrier.model;

import org.terrier.matching.models.WeightingModel;

public class RtfModel extends WeightingModel {
	
	private static final long serialVersionUID = 7217210428994800649L;
	
	public String getInfo() {
		return "TF_IDF";
	}

	public final double score(double tf, double docLength)
	{
		// For example, tf=5 in a 200-token document gives rtf 0.025. A key frequency of 1 leaves
		// that unchanged.
		double rtf = tf / docLength;
		return rtf * keyFrequency;
	}
	
	public final double score(double tf, double docLength, double documentFrequency, double termFrequency, double keyFrequency)
	{
		double rtf = tf / docLength;
		return rtf * keyFrequency;
	}
}
