/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.matching;

/** Documents with scores; the first getResultSize entries are the result. */
public interface ResultSet {
	void initialise(double[] scores);

	int[] getDocids();

	double[] getScores();

	short[] getOccurrences();

	int getResultSize();

	void setResultSize(int size);

	void setExactResultSize(int size);
}
