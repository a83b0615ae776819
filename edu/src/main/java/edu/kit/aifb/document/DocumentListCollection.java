/*
 * Keeps documents in a list in the order they were added; getDocument scans it and returns the
 * first one with an equal name, or null.
 */
package edu.kit.aifb.document;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory collection in the order the documents were added.
 */
public class DocumentListCollection implements ICollection {
	private List<IDocument> documents = new ArrayList<IDocument>();

	public void addDocument(IDocument doc) {
		documents.add(doc);
	}

	public IDocument getDocument(String docName) {
		for (IDocument doc : documents) {
			if (doc.getName().equals(docName))
				return doc;
		}
		return null;
	}

	public ICollectionIterator iterator() {
		return new ICollectionIterator() {
			// Starts before the first element, so next must be called before getDocument.
			int index = -1;

			public boolean next() {
				index++;
				return index < documents.size();
			}

			public IDocument getDocument() {
				return documents.get(index);
			}
		};
	}

	public int size() {
		return documents.size();
	}
}
