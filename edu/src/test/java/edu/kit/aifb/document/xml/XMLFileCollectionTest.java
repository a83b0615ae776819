/*
 * Round-trips documents through the XML file collection: the writer stores one file per document
 * named after it, and the collection reads the files back by name and by iteration. describe turns
 * a document into a comparable string of its name and each field's id, language and text, in field
 * order.
 */
package edu.kit.aifb.document.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.kit.aifb.document.ICollection;
import edu.kit.aifb.document.ICollectionIterator;
import edu.kit.aifb.document.IDocument;
import edu.kit.aifb.document.TextDocument;
import edu.kit.aifb.nlp.Language;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLFileCollectionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static String describe(IDocument doc) {
		StringBuilder sb = new StringBuilder(doc.getName());
		for (String field : doc.getFields())
			sb.append('|').append(field).append('@').append(doc.getLanguage(field)).append('=').append(doc.getText(field));
		return sb.toString();
	}

	static List<String> names(ICollectionIterator it) {
		List<String> names = new ArrayList<String>();
		while (it.next())
			names.add(it.getDocument().getName());
		return names;
	}

	@Test
	public void documentsAreWrittenAndReadBackByNameAndByIteration() throws Exception {
		String dir = folder.getRoot().getPath();
		TextDocument a = new TextDocument("news a/b c");
		// Angle brackets and the ampersand must survive writing and reading unchanged.
		a.setText("title", Language.EN, "Hello <world> & more");
		a.setText("body", Language.DE, "Hallo Welt");
		TextDocument b = new TextDocument("plain");
		b.setText("title", Language.FR, "Bonjour");
		XMLFileCollectionWriter writer = new XMLFileCollectionWriter(dir);
		writer.addDocument(a);
		writer.addDocument(b);
		assertTrue(writer.exists(a));
		// The file name is the URL-encoded document name: spaces become + and the slash becomes
		// %2F.
		assertTrue(new File(dir, "news+a%2Fb+c.xml").isFile());

		// a file that is not XML cannot be read, and ends an iteration that reaches it
		Files.write(new File(dir, "zz.xml").toPath(), "not xml".getBytes());
		ICollection collection = new XMLFileCollection(dir);
		// size counts all three .xml files, the unreadable one included, while getDocument for zz
		// returns null.
		assertEquals(3, collection.size());
		assertEquals(describe(a), describe(collection.getDocument("news a/b c")));
		assertEquals(describe(b), describe(collection.getDocument("plain")));
		assertNull(collection.getDocument("zz"));
		assertEquals(Arrays.asList("news a/b c", "plain"), names(collection.iterator()));

		List<File> files = Arrays.asList(new File(dir, "plain.xml"), new File(dir, "zz.xml"), new File(dir, "news+a%2Fb+c.xml"));
		// With an explicit file order the iterator returns plain and then stops at zz.xml, so the
		// third file is never read.
		XMLFileCollectionIterator it = new XMLFileCollectionIterator(files);
		assertTrue(it.next());
		assertEquals(describe(b), describe(it.getDocument()));
		assertFalse(it.next());
	}
}
