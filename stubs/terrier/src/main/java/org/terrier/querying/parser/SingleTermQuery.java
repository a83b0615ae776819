/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.querying.parser;

import org.terrier.matching.MatchingQueryTerms;

public class SingleTermQuery {
	private final String term;

	public SingleTermQuery(String term) {
		this.term = term;
	}

	public void obtainQueryTerms(MatchingQueryTerms terms) {
		terms.addTerm(term);
	}

	public String toString() {
		return term;
	}
}
