/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.indexing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.terrier.structures.Index;

/** Reads collections into postings and stores them as an index under path and prefix. */
public abstract class Indexer {
	protected final String path;
	protected final String prefix;
	private final List<String> docnos = new ArrayList<String>();
	private final List<Integer> lengths = new ArrayList<Integer>();
	/** term to (docid to term frequency), docids ascending */
	private final TreeMap<String, TreeMap<Integer, Integer>> postings = new TreeMap<String, TreeMap<Integer, Integer>>();

	protected Indexer(String path, String prefix) {
		this.path = path;
		this.prefix = prefix;
	}

	/**
	 * Only builds in-memory postings; nothing reaches disk until createInvertedIndex, whereas
	 * Terrier writes a direct index file at this step.
	 */
	public void createDirectIndex(Collection[] collections) {
		for (Collection collection : collections) {
			while (collection.nextDocument()) {
				List<String> tokens;
				try {
					tokens = collection.getTokens();
				} catch (IOException e) {
					System.err.println("Skipping " + collection.getDocno() + ": " + e);
					continue;
				}
				int docid = docnos.size();
				docnos.add(collection.getDocno());
				lengths.add(tokens.size());
				Map<String, Integer> tfs = new HashMap<String, Integer>();
				for (String t : tokens)
					tfs.merge(t, 1, Integer::sum);
				for (Map.Entry<String, Integer> e : tfs.entrySet())
					postings.computeIfAbsent(e.getKey(), k -> new TreeMap<Integer, Integer>()).put(docid, e.getValue());
			}
		}
	}

	public void createInvertedIndex() {
		String[] terms = postings.keySet().toArray(new String[0]);
		int[][][] inverted = new int[terms.length][][];
		for (int t = 0; t < terms.length; t++) {
			TreeMap<Integer, Integer> p = postings.get(terms[t]);
			inverted[t] = new int[2][p.size()];
			int j = 0;
			for (Map.Entry<Integer, Integer> e : p.entrySet()) {
				inverted[t][0][j] = e.getKey();
				inverted[t][1][j++] = e.getValue();
			}
		}
		int[] docLengths = lengths.stream().mapToInt(Integer::intValue).toArray();
		new File(path).mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(Index.getFile(path, prefix)))) {
			out.writeObject(terms);
			out.writeObject(inverted);
			out.writeObject(docnos.toArray(new String[0]));
			out.writeObject(docLengths);
		} catch (IOException e) {
			throw new RuntimeException("Cannot write index " + prefix + " in " + path, e);
		}
	}
}
