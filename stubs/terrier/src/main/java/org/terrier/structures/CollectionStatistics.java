/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.structures;

public class CollectionStatistics {
	private final int numberOfDocuments;
	private final long numberOfTokens;

	CollectionStatistics(int numberOfDocuments, long numberOfTokens) {
		this.numberOfDocuments = numberOfDocuments;
		this.numberOfTokens = numberOfTokens;
	}

	public int getNumberOfDocuments() {
		return numberOfDocuments;
	}

	public long getNumberOfTokens() {
		return numberOfTokens;
	}
}
