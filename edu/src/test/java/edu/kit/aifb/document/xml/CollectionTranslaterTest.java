/*
 * Starts a local stub of the translation service for each test and aims the translator at it. One
 * test translates a whole collection into the target languages, and the other checks that a
 * service error surfaces as an IOException.
 */
package edu.kit.aifb.document.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.kit.aifb.document.DocumentListCollection;
import edu.kit.aifb.document.ICollection;
import edu.kit.aifb.document.TextDocument;
import edu.kit.aifb.nlp.Language;
import edu.kit.aifb.nlp.translation.GoogleTranslate;

import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import stubs.translate.TranslateServer;

public class CollectionTranslaterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	HttpServer service;
	GoogleTranslate translate = new GoogleTranslate();

	@Before
	public void startService() throws IOException {
		// Port 0 lets the system pick a free port, and the URL is built from the port that was
		// actually bound.
		service = TranslateServer.start(0);
		translate.setServiceUrl("http://127.0.0.1:" + service.getAddress().getPort() + TranslateServer.PATH);
		translate.setKey("test");
	}

	@After
	public void stopService() {
		service.stop(0);
	}

	@Test
	public void translatesEachFieldIntoTheOtherLanguages() throws Exception {
		String dir = folder.getRoot().getPath();
		DocumentListCollection collection = new DocumentListCollection();
		TextDocument recipe = new TextDocument("recipe/1");
		recipe.setText("title", Language.EN, "Chicken soup with bread");
		recipe.setText("notes", Language.EN, "");
		collection.addDocument(recipe);
		TextDocument rezept = new TextDocument("rezept 2");
		rezept.setText("title", Language.DE, "Salat mit Ei");
		collection.addDocument(rezept);
		TextDocument done = new TextDocument("done");
		done.setText("title", Language.EN, "Good bread");
		collection.addDocument(done);
		// Written before translating, so the translater finds this document in the target folder
		// and must leave it as it is.
		new XMLFileCollectionWriter(dir).addDocument(done);

		new CollectionTranslater(Arrays.asList(Language.DE, Language.FR), translate).translate(collection, dir);

		ICollection xml = new XMLFileCollection(dir);
		// A translated field gets the id field@target_from_source and the target language, so
		// English title becomes title@de_from_en in German; the empty notes field appears neither
		// as written nor as translated.
		assertEquals("recipe/1|title@en=Chicken soup with bread|title@de_from_en@de=Huhn suppe mit brot|title@fr_from_en@fr=Poulet soupe avec pain",
				XMLFileCollectionTest.describe(xml.getDocument("recipe/1")));
		// A German document is translated only into French, the target language it is not already
		// in.
		assertEquals("rezept 2|title@de=Salat mit Ei|title@fr_from_de@fr=Salade avec Oeuf", XMLFileCollectionTest.describe(xml.getDocument("rezept 2")));
		// the document already in the target folder is kept as it was
		assertEquals("done|title@en=Good bread", XMLFileCollectionTest.describe(xml.getDocument("done")));
	}

	@Test
	public void anErrorOfTheServiceIsThrown() throws Exception {
		try {
			translate.translate("chicken", Language.EN, Language.JA);
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Translation service answered 400: Bad language pair"));
		}
	}
}
