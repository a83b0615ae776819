/*
 * Reads a TREC topic file line by line and turns each topic into a TextDocument with title, desc
 * and narr fields. Each line is matched on its leading tag after trimming. Untagged lines collect
 * in a buffer, which is flushed into the previous section when the next tag appears.
 */
package edu.kit.aifb.document.trec;

import edu.kit.aifb.document.DocumentListCollection;
import edu.kit.aifb.document.TextDocument;
import edu.kit.aifb.nlp.Language;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class TrecTopicCollection extends DocumentListCollection {

	public static final String TOP_START = "<top>";
	public static final String TOP_END = "</top>";
	public static final String TITLE = "<title>";
	public static final String NUM = "<num>";
	public static final String DESC = "<desc>";
	public static final String NARR = "<narr>";

	public TrecTopicCollection(String topicFile, Language language) throws IOException {
		try (BufferedReader in = new BufferedReader(new FileReader(topicFile))) {
		
			TextDocument currentDoc = null;
			StringBuilder buffer = new StringBuilder();
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				line = line.trim();
			
			    if (line.startsWith(NUM)) { // document ID
			    	// The id is the last three characters of the num line, so '<num> Number: 251'
			    	// gives '251'.
			    	currentDoc = new TextDocument(line.substring(line.length()-3));
			    	addDocument(currentDoc);
			    	buffer.setLength(0);
			    } else if (line.startsWith(TITLE)) {
			    	// Title text sits on the same line as its tag, unlike desc and narr, whose
			    	// text follows on later lines.
			    	currentDoc.setText("title", language, line.substring(TITLE.length()).trim());
			    	buffer.setLength(0);
			    } else if (line.startsWith(DESC)) {
			    	buffer.setLength(0);
			    } else if (line.startsWith(NARR)) {
			    	// The narr tag ends the description, so the lines buffered since desc become
			    	// the desc field.
			    	currentDoc.setText("desc", language, buffer.toString().trim());
			    	buffer.setLength(0);
			    } else if (line.startsWith(TOP_END)) {
			    	currentDoc.setText("narr", language, buffer.toString().trim());
			    	buffer.setLength(0);
			    } else {
			    	buffer.append(line).append("\n");
			    }
			}
		}
	}
}
