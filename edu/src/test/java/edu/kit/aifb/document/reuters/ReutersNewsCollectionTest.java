/*
 * Builds a dated folder that holds one zip of news XML entries plus stray files, reads it through
 * the news collection and checks the names, fields and languages of the two items found.
 */
package edu.kit.aifb.document.reuters;

import static org.junit.Assert.assertEquals;

import edu.kit.aifb.document.ICollectionIterator;
import edu.kit.aifb.document.IDocument;
import edu.kit.aifb.nlp.Language;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReutersNewsCollectionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsTheNewsItemsOfNumberedArchives() throws Exception {
		File dir = folder.newFolder("rcv", "19960820");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "19960820.zip")))) {
			// README.txt inside the archive is not a news item; the second item writes its
			// language as DE in upper case and has no headline.
			String[][] entries = {
					{ "2286newsML.xml", "<newsitem itemid=\"2286\" xml:lang=\"en\"><title>MEXICO: Recovery</title><headline>Recovery excitement</headline><text><p>Stocks rose.</p><p>Bonds too.</p></text></newsitem>" },
					{ "README.txt", "not news" },
					{ "2287newsML.xml", "<newsitem itemid=\"2287\" xml:lang=\"DE\"><title>Wetter</title><text><p>Regen</p></text></newsitem>" } };
			for (String[] entry : entries) {
				zip.putNextEntry(new ZipEntry(entry[0]));
				zip.write(entry[1].getBytes("UTF-8"));
			}
		}
		// An empty archive with no numeric name; the count of 2 below shows that it and README.txt
		// add nothing.
		new File(dir, "notes.zip").createNewFile();

		ICollectionIterator it = new ReutersNewsCollection(folder.getRoot().getPath()).iterator();
		List<IDocument> docs = new ArrayList<IDocument>();
		while (it.next())
			docs.add(it.getDocument());
		assertEquals(2, docs.size());
		assertEquals("2286", docs.get(0).getName());
		assertEquals("MEXICO: Recovery", docs.get(0).getText("title"));
		assertEquals("Recovery excitement", docs.get(0).getText("headline"));
		// Paragraphs are joined with no separator, hence rose.Bonds.
		assertEquals("Stocks rose.Bonds too.", docs.get(0).getText("text"));
		assertEquals(Language.EN, docs.get(0).getLanguage("text"));
		assertEquals("2287", docs.get(1).getName());
		assertEquals("Regen", docs.get(1).getText("text"));
		// The item's xml:lang applies to every field, the title included.
		assertEquals(Language.DE, docs.get(1).getLanguage("title"));
	}
}
