/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.matching.models;

public class Idf {
	/** the base-2 logarithm */
	public static double log(double d) {
		return Math.log(d) / Math.log(2);
	}
}
