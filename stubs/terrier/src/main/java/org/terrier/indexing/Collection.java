/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.indexing;

import java.io.IOException;
import java.util.List;

/** A source of documents that one indexing consumes. */
public interface Collection {
	/** Moves to the next document; false at the end. */
	boolean nextDocument();

	String getDocno();

	/** The current document's tokens, in order. */
	List<String> getTokens() throws IOException;
}
