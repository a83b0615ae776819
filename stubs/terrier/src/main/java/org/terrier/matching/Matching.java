/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.matching;

import java.io.IOException;

public interface Matching {
	ResultSet match(String queryNumber, MatchingQueryTerms queryTerms) throws IOException;
}
