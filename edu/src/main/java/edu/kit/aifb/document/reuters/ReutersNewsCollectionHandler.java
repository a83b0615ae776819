/*
 * SAX callbacks that turn newsML XML into TextDocument objects and push each one to the owning
 * ZipFileParserThread. Text inside each content element is gathered in a scratch buffer and copied
 * into a per-tag builder when the element closes. When a newsitem closes, the non-empty builders
 * become the document's fields in the item's language, and all builders are cleared for the next
 * item.
 */
package edu.kit.aifb.document.reuters;

import edu.kit.aifb.document.TextDocument;
import edu.kit.aifb.nlp.Language;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReutersNewsCollectionHandler extends DefaultHandler {
	static Logger logger = Logger.getLogger(ReutersNewsCollectionHandler.class);

	private String currentId;
	private Language currentLanguage;
	private ZipFileParserThread collectionParser;
	private StringBuilder buffer;
	/**
	 * One builder per content tag, keyed by tag name. If an item contains the same tag twice, both
	 * texts are concatenated, because the builders are cleared only at the end of an item.
	 */
	private Map<String, StringBuilder> contentBuilder;

	public ReutersNewsCollectionHandler(ZipFileParserThread collectionParser) {
		this.collectionParser = collectionParser;
		buffer = new StringBuilder();
		contentBuilder = new HashMap<String, StringBuilder>();
		for (String tag : ReutersNewsCollection.CONTENT_TAGS) {
			contentBuilder.put(tag, new StringBuilder());
		}
	}
	
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (ReutersNewsCollection.DOC_TAG.equals(qName)) {
			currentId = atts.getValue(ReutersNewsCollection.ID_ATTRIBUTE);
			currentLanguage = Language.getLanguage(atts.getValue(ReutersNewsCollection.LANGUAGE_ATTRIBUTE));
		}
		else if (ReutersNewsCollection.CONTENT_TAGS_SET.contains(qName)) {
			// Clearing here drops character data seen between elements. Elements not in the set do
			// not reset the buffer, so text of their nested children accumulates into the
			// enclosing content element.
			buffer.setLength(0);
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equals(ReutersNewsCollection.DOC_TAG)) {
			TextDocument doc = new TextDocument(currentId);
			for (String tag : contentBuilder.keySet()) {
				String text = contentBuilder.get(tag).toString();
				if (text.length() > 0)
					doc.setText(tag, currentLanguage, text);
				contentBuilder.get(tag).setLength(0);
			}
			
			// Blocks while the thread's queue is full, so parsing is held to the consumer's pace.
			collectionParser.addDocument(doc);
		} else if (ReutersNewsCollection.CONTENT_TAGS_SET.contains(qName)) {
			contentBuilder.get(qName).append(buffer);
		}
	}

}
