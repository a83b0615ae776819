/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.matching;

public class CollectionResultSet implements ResultSet {
	private final int[] docids;
	private final double[] scores;
	private final short[] occurrences;
	private int resultSize;
	private int exactResultSize;

	/** Doc ids 0..n-1. */
	public CollectionResultSet(int n) {
		this(new int[n], new double[n]);
		for (int i = 0; i < n; i++)
			docids[i] = i;
	}

	public CollectionResultSet(int[] docids, double[] scores) {
		this.docids = docids;
		this.scores = scores;
		this.occurrences = new short[docids.length];
		resultSize = exactResultSize = docids.length;
	}

	/** Copies the scores and numbers the doc ids 0..n-1 again. */
	public void initialise(double[] scores) {
		System.arraycopy(scores, 0, this.scores, 0, this.scores.length);
		for (int i = 0; i < docids.length; i++)
			docids[i] = i;
		java.util.Arrays.fill(occurrences, (short) 0);
		resultSize = exactResultSize = docids.length;
	}

	public int[] getDocids() {
		return docids;
	}

	public double[] getScores() {
		return scores;
	}

	public short[] getOccurrences() {
		return occurrences;
	}

	public int getResultSize() {
		return resultSize;
	}

	public void setResultSize(int size) {
		resultSize = size;
	}

	public void setExactResultSize(int size) {
		exactResultSize = size;
	}
}
