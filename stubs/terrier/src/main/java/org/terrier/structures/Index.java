/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.structures;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

/** An index stored by an indexer under a path and prefix. */
public class Index {
	private final String path;
	private final String prefix;
	private final Lexicon<String> lexicon = new Lexicon<String>();
	private final InvertedIndex invertedIndex;
	private final MetaIndex metaIndex;
	private final DocumentIndex documentIndex;
	private final CollectionStatistics collectionStatistics;

	/**
	 * Here the whole index is one file; Terrier spreads an index over several files named by the
	 * prefix.
	 */
	public static File getFile(String path, String prefix) {
		return new File(path, prefix + ".index");
	}

	/** Loads the index, or gives null where no index is there. */
	public static Index createIndex(String path, String prefix) {
		File file = getFile(path, prefix);
		if (!file.isFile())
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return new Index(path, prefix, (String[]) in.readObject(), (int[][][]) in.readObject(),
					(String[]) in.readObject(), (int[]) in.readObject());
		} catch (Exception e) {
			System.err.println("Cannot read index " + file + ": " + e);
			return null;
		}
	}

	private Index(String path, String prefix, String[] terms, int[][][] postings, String[] docnos, int[] docLengths) {
		this.path = path;
		this.prefix = prefix;
		for (int t = 0; t < terms.length; t++) {
			int frequency = 0;
			for (int tf : postings[t][1])
				frequency += tf;
			lexicon.put(terms[t], new BasicTermStatsLexiconEntry(t, frequency, postings[t][0].length));
		}
		invertedIndex = new InvertedIndex(postings);
		metaIndex = new MetaIndex(docnos);
		documentIndex = new DocumentIndex(docLengths);
		long tokens = 0;
		for (int length : docLengths)
			tokens += length;
		collectionStatistics = new CollectionStatistics(docLengths.length, tokens);
	}

	public String getPath() {
		return path;
	}

	public String getPrefix() {
		return prefix;
	}

	public Lexicon<String> getLexicon() {
		return lexicon;
	}

	public InvertedIndex getInvertedIndex() {
		return invertedIndex;
	}

	public MetaIndex getMetaIndex() {
		return metaIndex;
	}

	public DocumentIndex getDocumentIndex() {
		return documentIndex;
	}

	public CollectionStatistics getCollectionStatistics() {
		return collectionStatistics;
	}
}
