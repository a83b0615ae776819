/*
 * SAX callbacks that build one TextDocument per DOC element and hand it to the
 * XmlFilesParserThread. The DOCNO text becomes the id, and each content element's text is copied
 * into a per-tag builder. At the end of a DOC, the non-empty builders become fields in the fixed
 * language and are then reset.
 */
package edu.kit.aifb.document.trec;

import edu.kit.aifb.document.TextDocument;
import edu.kit.aifb.document.xml.XmlFilesParserThread;
import edu.kit.aifb.nlp.Language;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TrecCollectionHandler extends DefaultHandler {
	static Logger logger = Logger.getLogger(TrecCollectionHandler.class);

	private String currentId;
	private Language language;
	private XmlFilesParserThread collectionParser;
	private StringBuilder buffer;
	private Map<String, StringBuilder> contentBuilder;

	public TrecCollectionHandler(XmlFilesParserThread collectionParser, Language language) {
		this.language = language;
		this.collectionParser = collectionParser;
		buffer = new StringBuilder();
		contentBuilder = new HashMap<String, StringBuilder>();
		for (String tag : TrecCollection.CONTENT_TAGS) {
			contentBuilder.put(tag, new StringBuilder());
		}
	}
	
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (TrecCollection.ID_TAG.equals(qName)
				|| TrecCollection.CONTENT_TAGS_SET.contains(qName)) {
			// The id tag also resets the buffer, so its value does not include text that came
			// before it.
			buffer.setLength(0);
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equals(TrecCollection.DOC_TAG)) {
			TextDocument doc = new TextDocument(currentId);
			for (String tag : contentBuilder.keySet()) {
				String text = contentBuilder.get(tag).toString();
				if (text.length() > 0)
					doc.setText(tag, language, text);
				contentBuilder.get(tag).setLength(0);
			}
			
			collectionParser.addDocument(doc);
		} else if (qName.equals(TrecCollection.ID_TAG)) {
			// Trimmed so that surrounding whitespace, such as line breaks, does not become part of
			// the id.
			currentId = buffer.toString().trim();
		} else if (TrecCollection.CONTENT_TAGS_SET.contains(qName)) {
			// Repeated tags in one DOC, for example two TEXT blocks, are concatenated with no
			// separator.
			contentBuilder.get(qName).append(buffer);
		}
	}

}
