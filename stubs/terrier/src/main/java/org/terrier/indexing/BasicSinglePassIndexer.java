/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.indexing;

/** Builds the inverted index in one call. */
public class BasicSinglePassIndexer extends Indexer {
	public BasicSinglePassIndexer(String path, String prefix) {
		super(path, prefix);
	}

	public void createInvertedIndex(Collection[] collections) {
		createDirectIndex(collections);
		createInvertedIndex();
	}
}
