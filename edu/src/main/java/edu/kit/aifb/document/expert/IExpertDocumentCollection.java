package edu.kit.aifb.document.expert;

/**
 * A source of expert-document pairs.
 */
public interface IExpertDocumentCollection {
	/**
	 * The caller must call next() before reading the first pair.
	 */
	public IExpertIterator expertIterator();
}
