/*
 * Terrier weighting model that also yields a term score independent of any document.
 */
package edu.kit.aifb.terrier.languagemodel;

import org.terrier.matching.models.WeightingModel;

public abstract class AbstractLanguageModel extends WeightingModel {
	public abstract double scoreApriori();
}
