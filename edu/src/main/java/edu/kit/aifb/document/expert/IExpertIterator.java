package edu.kit.aifb.document.expert;

/**
 * Iterates over expert-document pairs; call next() before reading a pair.
 */
public interface IExpertIterator {
	public boolean next();

	/**
	 * Expert of the current pair, valid only after next() returned true.
	 */
	public String getExpertName();

	public String getDocumentName();
}
