/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.indexing;

public class BasicIndexer extends Indexer {
	public BasicIndexer(String path, String prefix) {
		super(path, prefix);
	}
}
