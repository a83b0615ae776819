/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.matching;

public interface Model {
	String getInfo();
}
