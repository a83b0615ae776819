/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.structures;

public class InvertedIndex {
	private final int[][][] postings;

	InvertedIndex(int[][][] postings) {
		this.postings = postings;
	}

	/** Row 0 holds the doc ids, row 1 the term frequencies. */
	public int[][] getDocuments(LexiconEntry entry) {
		return postings[((BasicTermStatsLexiconEntry) entry).termId];
	}
}
