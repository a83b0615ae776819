package edu.kit.aifb.document;

/**
 * A collection of documents, read by name or by iteration.
 */
public interface ICollection {
	/**
	 * The implementations here return null when a name cannot be found.
	 */
	public IDocument getDocument(String docName);

	public ICollectionIterator iterator();

	public int size();
}
