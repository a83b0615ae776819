/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.matching.models;

import java.io.Serializable;

import org.terrier.matching.Model;
import org.terrier.structures.CollectionStatistics;
import org.terrier.structures.LexiconEntry;

/** Scores a term in a document from the statistics that matching sets before scoring. */
public abstract class WeightingModel implements Model, Serializable {
	private static final long serialVersionUID = 1L;

	protected double numberOfDocuments;
	protected double numberOfTokens;
	protected double averageDocumentLength;
	protected double documentFrequency;
	/** the term's count in the collection */
	protected double termFrequency;
	protected double keyFrequency;

	public void setCollectionStatistics(CollectionStatistics stats) {
		numberOfDocuments = stats.getNumberOfDocuments();
		numberOfTokens = stats.getNumberOfTokens();
		averageDocumentLength = numberOfDocuments == 0 ? 0 : numberOfTokens / numberOfDocuments;
	}

	public void setEntryStatistics(LexiconEntry entry) {
		documentFrequency = entry.getDocumentFrequency();
		termFrequency = entry.getFrequency();
	}

	public void setKeyFrequency(double keyFrequency) {
		this.keyFrequency = keyFrequency;
	}

	public abstract String getInfo();

	public abstract double score(double tf, double docLength);

	public abstract double score(double tf, double docLength, double documentFrequency, double termFrequency, double keyFrequency);
}
