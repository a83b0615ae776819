/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.matching;

import java.util.LinkedHashMap;
import java.util.Map;

import org.terrier.matching.models.WeightingModel;
import org.terrier.querying.Request;

/** The terms of a query with their key frequencies and the model that weights them. */
public class MatchingQueryTerms {
	private final String queryId;
	private final Request request;
	private final Map<String, Double> keyFrequencies = new LinkedHashMap<String, Double>();
	private WeightingModel model;

	public MatchingQueryTerms(String queryId, Request request) {
		this.queryId = queryId;
		this.request = request;
	}

	/** Counts one more occurrence of the term. */
	public void addTerm(String term) {
		keyFrequencies.merge(term, 1d, Double::sum);
	}

	public String[] getTerms() {
		return keyFrequencies.keySet().toArray(new String[0]);
	}

	public double getTermWeight(String term) {
		return keyFrequencies.get(term);
	}

	public void setDefaultTermWeightingModel(WeightingModel model) {
		this.model = model;
	}

	public WeightingModel getDefaultTermWeightingModel() {
		return model;
	}

	/** Divides each term's key frequency by the largest one. */
	public void normaliseTermWeights() {
		double max = 0;
		for (double f : keyFrequencies.values())
			max = Math.max(max, f);
		if (max > 0)
			for (Map.Entry<String, Double> e : keyFrequencies.entrySet())
				e.setValue(e.getValue() / max);
	}
}
