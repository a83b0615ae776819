/*
 * Contract for a model that, once bound to an expert index, gives each document-expert pair a
 * probability.
 */
package edu.kit.aifb.terrier.expert;

public interface ITerrierDocumentExpertModel {
	public void initialize(ITerrierExpertIndex index);

	public double getDocumentGivenExpertProb(int docId, int candId);
}
