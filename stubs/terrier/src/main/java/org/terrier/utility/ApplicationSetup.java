/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.utility;

public class ApplicationSetup {
	/** The folder "index" where the program runs, unless the property terrier.index.path names another. */
	public static String TERRIER_INDEX_PATH = System.getProperty("terrier.index.path", "index");
}
