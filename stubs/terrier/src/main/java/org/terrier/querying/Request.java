/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.querying;

import org.terrier.matching.MatchingQueryTerms;
import org.terrier.querying.parser.SingleTermQuery;

public class Request {
	private String queryId;
	private SingleTermQuery query;
	private MatchingQueryTerms matchingQueryTerms;

	public void setQueryID(String queryId) {
		this.queryId = queryId;
	}

	public String getQueryID() {
		return queryId;
	}

	public void setQuery(SingleTermQuery query) {
		this.query = query;
	}

	public void setMatchingQueryTerms(MatchingQueryTerms matchingQueryTerms) {
		this.matchingQueryTerms = matchingQueryTerms;
	}
}
