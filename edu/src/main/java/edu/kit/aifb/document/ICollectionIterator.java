package edu.kit.aifb.document;

/**
 * Call next() before reading the current document.
 */
public interface ICollectionIterator {
	/**
	 * Moves to the next document; false means the iteration has ended.
	 */
	public boolean next();

	public IDocument getDocument();
}
