/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.structures;

import java.io.IOException;

public class DocumentIndex {
	private final int[] lengths;

	DocumentIndex(int[] lengths) {
		this.lengths = lengths;
	}

	public int getDocumentLength(int docid) throws IOException {
		if (docid < 0 || docid >= lengths.length)
			throw new IOException("No document " + docid);
		return lengths[docid];
	}
}
