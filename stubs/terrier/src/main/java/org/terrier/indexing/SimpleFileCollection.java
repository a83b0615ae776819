/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.indexing;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One document a file; the docno is the file path as given. */
public class SimpleFileCollection implements Collection {
	static final Pattern TOKEN = Pattern.compile("[\\p{L}\\p{N}]+");

	private final LinkedList<String> files = new LinkedList<String>();
	private final boolean recurse;
	private String docno;

	public SimpleFileCollection(List<String> files, boolean recurse) {
		this.files.addAll(files);
		this.recurse = recurse;
	}

	public boolean nextDocument() {
		while (!files.isEmpty()) {
			String name = files.removeFirst();
			File file = new File(name);
			if (file.isDirectory()) {
				String[] children = recurse ? file.list() : null;
				if (children != null)
					for (int i = children.length - 1; i >= 0; i--)
						files.addFirst(new File(file, children[i]).getPath());
			} else if (file.isFile()) {
				docno = name;
				return true;
			}
		}
		docno = null;
		return false;
	}

	public String getDocno() {
		return docno;
	}

	/**
	 * Splits lowercased UTF-8 text into runs of letters and digits; Terrier's collection instead
	 * hands over a Document whose parser is chosen by file extension.
	 */
	public List<String> getTokens() throws IOException {
		String text = new String(Files.readAllBytes(new File(docno).toPath()), "UTF-8");
		List<String> tokens = new ArrayList<String>();
		Matcher m = TOKEN.matcher(text.toLowerCase(Locale.ROOT));
		while (m.find())
			tokens.add(m.group());
		return tokens;
	}
}
