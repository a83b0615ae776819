package edu.kit.aifb.document.expert;

/**
 * Iterates over the experts of one document; call next() before reading an expert.
 */
public interface IDocumentExpertIterator {
	/**
	 * Moves to the next expert; false means none remain for this document.
	 */
	public boolean next();

	public int getExpertId();

	public double getDocumentGivenExpertProb();
}
