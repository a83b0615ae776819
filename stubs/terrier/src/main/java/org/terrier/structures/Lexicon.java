/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.structures;

import java.util.HashMap;
import java.util.Map;

public class Lexicon<KEY> {
	private final Map<KEY, LexiconEntry> entries = new HashMap<KEY, LexiconEntry>();

	void put(KEY key, LexiconEntry entry) {
		entries.put(key, entry);
	}

	/** null for an unknown term */
	public LexiconEntry getLexiconEntry(KEY key) {
		return entries.get(key);
	}
}
