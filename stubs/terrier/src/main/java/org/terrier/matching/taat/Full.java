/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.matching.taat;

import java.io.IOException;
import java.util.TreeMap;

import org.terrier.matching.CollectionResultSet;
import org.terrier.matching.Matching;
import org.terrier.matching.MatchingQueryTerms;
import org.terrier.matching.ResultSet;
import org.terrier.matching.models.WeightingModel;
import org.terrier.structures.Index;
import org.terrier.structures.LexiconEntry;
import org.terrier.utility.HeapSort;

/** Term at a time matching: every document that holds a query term is scored by the model. */
public class Full implements Matching {
	private final Index index;

	public Full(Index index) {
		this.index = index;
	}

	public ResultSet match(String queryNumber, MatchingQueryTerms queryTerms) throws IOException {
		WeightingModel model = queryTerms.getDefaultTermWeightingModel();
		model.setCollectionStatistics(index.getCollectionStatistics());
		TreeMap<Integer, Double> scores = new TreeMap<Integer, Double>();
		for (String term : queryTerms.getTerms()) {
			LexiconEntry entry = index.getLexicon().getLexiconEntry(term);
			if (entry == null)
				continue;
			model.setEntryStatistics(entry);
			model.setKeyFrequency(queryTerms.getTermWeight(term));
			int[][] postings = index.getInvertedIndex().getDocuments(entry);
			for (int i = 0; i < postings[0].length; i++) {
				int docid = postings[0][i];
				double score = model.score(postings[1][i], index.getDocumentIndex().getDocumentLength(docid));
				scores.merge(docid, score, Double::sum);
			}
		}
		int[] docids = scores.keySet().stream().mapToInt(Integer::intValue).toArray();
		double[] values = scores.values().stream().mapToDouble(Double::doubleValue).toArray();
		// The result holds only the matched documents, whereas Terrier's own Full keeps a slot for
		// every document and cuts by result size.
		CollectionResultSet result = new CollectionResultSet(docids, values);
		HeapSort.descendingHeapSort(values, docids, result.getOccurrences(), docids.length);
		return result;
	}
}
