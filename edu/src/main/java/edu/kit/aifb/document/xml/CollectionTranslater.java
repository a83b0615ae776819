/*
 * Translates every document of a collection into each configured language and writes the result as
 * one XML file per document through XMLFileCollectionWriter. The original text of each non-empty
 * field is kept under its own field name, and each translation is added as an extra field.
 * Documents whose target file already exists are skipped, so a restarted run does not translate
 * them again.
 */
package edu.kit.aifb.document.xml;

import edu.kit.aifb.document.ICollection;
import edu.kit.aifb.document.ICollectionIterator;
import edu.kit.aifb.document.IDocument;
import edu.kit.aifb.document.TextDocument;
import edu.kit.aifb.nlp.Language;
import edu.kit.aifb.nlp.translation.GoogleTranslate;

import java.util.List;

import org.apache.log4j.Logger;

public class CollectionTranslater {
	static Logger logger = Logger.getLogger(CollectionTranslater.class);

	List<Language> languages;
	GoogleTranslate googleTranslate;
	
	public CollectionTranslater(List<Language> languages, GoogleTranslate googleTranslate) {
		this.languages = languages;
		this.googleTranslate = googleTranslate;
	}

	/**
	 * Any exception from the translator or the writer ends the whole run. Files written before the
	 * exception stay on disk and are skipped on the next run.
	 */
	public void translate(ICollection collection, String targetDir) throws Exception {
		XMLFileCollectionWriter writer = new XMLFileCollectionWriter(targetDir);

		ICollectionIterator collectionIt = collection.iterator();
		while (collectionIt.next()) {
			IDocument doc = collectionIt.getDocument();
			logger.info("Processing document " + doc.getName());
			
			if (writer.exists(doc)) {
				logger.info("Skipping document " + doc.getName() + ", XML file exists already.");
				continue;
			}
			
			TextDocument newDoc = new TextDocument(doc.getName());
			
			for (String field : doc.getFields()) {
				String text = doc.getText(field);
				Language language = doc.getLanguage(field);
				
				// Null or empty fields are left out of the output document entirely, not only left
				// untranslated.
				if (text != null && text.length() != 0) {
					newDoc.setText(field, language, text);

					for (Language targetLanguage : languages) {
						if (targetLanguage != language) {
							String newText = googleTranslate.translate(text, language, targetLanguage);
							// The key joins the field name, the target language and the source
							// language in their string forms, so each target language gives its
							// own field.
							newDoc.setText(field + "@" + targetLanguage + "_from_" + language, targetLanguage, newText);
						}
					}
				}
			}
			
			writer.addDocument(newDoc);			
		}
		
	}

}
