/*
 * Iterates over a given list of XML files, parsing one file into a TextDocument on each call of
 * next(). It reads the same layout as XMLFileCollection: the name from the first document element
 * and one field per field element. Unlike that class, it neither filters nor sorts the list, so
 * files come in the caller's order and every entry is parsed as XML.
 */
package edu.kit.aifb.document.xml;

import edu.kit.aifb.document.ICollectionIterator;
import edu.kit.aifb.document.IDocument;
import edu.kit.aifb.document.TextDocument;
import edu.kit.aifb.nlp.Language;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLFileCollectionIterator implements ICollectionIterator {
	static Logger logger = Logger.getLogger(XMLFileCollectionIterator.class);

	private List<File> files;
	private int index;
	private TextDocument currentDoc;

	public XMLFileCollectionIterator(List<File> files) {
		this.files = files;
		// Starts at -1 so that the first next() reads the file at index 0.
		this.index = -1;
	}

	public IDocument getDocument() {
		return currentDoc;
	}

	public boolean next() {
		index++;
		
		if (index < files.size()) {			
			try {
				logger.debug("Reading " + files.get(index).getName());
				DOMParser parser = new DOMParser();
				// do not resolve external entities
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				try (InputStream in = new BufferedInputStream(new FileInputStream(files.get(index)))) {
					InputSource source = new InputSource(in);
					parser.parse(source);
				}
				Document doc = parser.getDocument();
				
				NodeList documentNodeList = doc.getElementsByTagName("document");
				// If parsing fails before this line, getDocument still returns the previous
				// document. If a field lacks an attribute, it returns a partly filled one. Callers
				// must check the result of next() before calling getDocument.
				currentDoc = new TextDocument(documentNodeList.item(0).getAttributes().getNamedItem("name").getTextContent());
					
				NodeList fieldNodeList = doc.getElementsByTagName("field");
	
				for (int i = 0; i < fieldNodeList.getLength(); i++) {
					Node node = fieldNodeList.item(i);
					NamedNodeMap attr = node.getAttributes();
					
					String id = attr.getNamedItem("id").getTextContent();
					Language language = Language.getLanguage(attr.getNamedItem("language").getTextContent());
					String text = node.getTextContent();
	
					logger.debug("Field: id=" + id + ", language=" + language + ", text=" + text);					
	
					currentDoc.setText(id, language, text);
				}
				
				return true;
			}
			catch (Exception e) {
				logger.error(e);
				// An error returns false just like reaching the end of the list, so the caller
				// cannot tell the two apart.
				return false;
			}
		}
		
		return false;
	}

}
