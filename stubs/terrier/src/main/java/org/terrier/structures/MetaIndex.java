/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.structures;

import java.io.IOException;
import java.util.Arrays;

/** Holds the key "docno" of each document. */
public class MetaIndex {
	private final String[] docnos;

	MetaIndex(String[] docnos) {
		this.docnos = docnos;
	}

	public String getItem(String key, int docid) throws IOException {
		check(key);
		if (docid < 0 || docid >= docnos.length)
			throw new IOException("No document " + docid);
		return docnos[docid];
	}

	/** The doc id of the document whose key has the value, -1 where none has. */
	public int getDocument(String key, String value) throws IOException {
		check(key);
		return Arrays.asList(docnos).indexOf(value);
	}

	private static void check(String key) throws IOException {
		if (!"docno".equals(key))
			throw new IOException("No meta key " + key);
	}
}
