/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.structures;

public class BasicTermStatsLexiconEntry extends LexiconEntry {
	final int termId;
	private final int frequency;
	private final int documentFrequency;

	BasicTermStatsLexiconEntry(int termId, int frequency, int documentFrequency) {
		this.termId = termId;
		this.frequency = frequency;
		this.documentFrequency = documentFrequency;
	}

	public int getFrequency() {
		return frequency;
	}

	public int getDocumentFrequency() {
		return documentFrequency;
	}
}
