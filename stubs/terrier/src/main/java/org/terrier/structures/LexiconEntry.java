/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.structures;

public abstract class LexiconEntry {
	/** the term's count in the collection */
	public abstract int getFrequency();

	public abstract int getDocumentFrequency();
}
