/*
 * Writes small TREC-style files into a temporary folder. The test checks that the document
 * collection reads every DOC of every .xml file below the folder, subfolders included, and that
 * the topic collection turns num, title, desc and narr blocks into fields.
 */
package edu.kit.aifb.document.trec;

import static org.junit.Assert.assertEquals;

import edu.kit.aifb.document.ICollectionIterator;
import edu.kit.aifb.document.IDocument;
import edu.kit.aifb.nlp.Language;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrecCollectionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static void write(File file, String text) throws Exception {
		// Creates missing parent folders so that paths like sub/b.xml can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void readsTheDocumentsOfEveryXmlFileBelowTheDirectory() throws Exception {
		File dir = folder.getRoot();
		// The DOCNO padded with spaces must come back trimmed as FT-1, and the two TEXT elements
		// are joined as written: Shares rose. plus " Bonds fell." gives Shares rose. Bonds fell.
		write(new File(dir, "a.xml"), "<FILE><DOC><DOCNO> FT-1 </DOCNO><HEADLINE>Markets</HEADLINE><TEXT>Shares rose.</TEXT><TEXT> Bonds fell.</TEXT></DOC>"
				+ "<DOC><DOCNO>FT-2</DOCNO><PROFILE>skipped</PROFILE><TEXT>Rain</TEXT></DOC></FILE>");
		write(new File(dir, "sub/b.xml"), "<FILE><DOC><DOCNO>LA-1</DOCNO><H3>Sport</H3></DOC></FILE>");
		// Not an .xml file, so document X must be missing from the key set.
		write(new File(dir, "notes.txt"), "<FILE><DOC><DOCNO>X</DOCNO></DOC></FILE>");

		ICollectionIterator it = new TrecCollection(dir.getPath(), Language.EN).iterator();
		Map<String, IDocument> docs = new HashMap<String, IDocument>();
		while (it.next())
			docs.put(it.getDocument().getName(), it.getDocument());
		assertEquals(new HashSet<String>(Arrays.asList("FT-1", "FT-2", "LA-1")), docs.keySet());
		IDocument ft1 = docs.get("FT-1");
		assertEquals("Markets", ft1.getText("HEADLINE"));
		assertEquals("Shares rose. Bonds fell.", ft1.getText("TEXT"));
		assertEquals(Language.EN, ft1.getLanguage("TEXT"));
		// A tag that a document lacks gives a null field.
		assertEquals(null, docs.get("FT-2").getText("HEADLINE"));
		assertEquals("Rain", docs.get("FT-2").getText("TEXT"));
		assertEquals("Sport", docs.get("LA-1").getText("H3"));
	}

	@Test
	public void readsATopicFile() throws Exception {
		File file = new File(folder.getRoot(), "topics.txt");
		// Each topic is named by the number after Number:, the labels Description: and Narrative:
		// are dropped, blank lines and outer spaces are trimmed, and inner line breaks stay, as in
		// the desc of 301.
		write(file, "<top>\n<num> Number: 301\n<title> International Organized Crime\n\n<desc> Description:\nIdentify organizations\nthat participate.\n\n<narr> Narrative:\nA relevant document names one.\n</top>\n\n"
				+ "<top>\n<num> Number: 302\n<title> Poliomyelitis\n<desc> Description:\nIs the disease under control?\n<narr> Narrative:\nStatistics count.\n</top>\n");
		TrecTopicCollection topics = new TrecTopicCollection(file.getPath(), Language.EN);
		assertEquals(2, topics.size());
		IDocument t301 = topics.getDocument("301");
		assertEquals("International Organized Crime", t301.getText("title"));
		assertEquals("Identify organizations\nthat participate.", t301.getText("desc"));
		assertEquals("A relevant document names one.", t301.getText("narr"));
		assertEquals("Is the disease under control?", topics.getDocument("302").getText("desc"));
		assertEquals("Statistics count.", topics.getDocument("302").getText("narr"));
	}
}
