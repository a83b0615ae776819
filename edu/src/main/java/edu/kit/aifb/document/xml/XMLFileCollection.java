/*
 * Exposes a directory of XML files, one document per file, as an ICollection. The constructor
 * takes a single snapshot of the sorted .xml files, and the inner iterator parses them in that
 * order. getDocument finds one file by encoding the document name the same way
 * XMLFileCollectionWriter names its output. Both paths parse through readDocument, which turns
 * each field element into a text field with its language.
 */
package edu.kit.aifb.document.xml;

import edu.kit.aifb.document.ICollection;
import edu.kit.aifb.document.ICollectionIterator;
import edu.kit.aifb.document.IDocument;
import edu.kit.aifb.document.TextDocument;
import edu.kit.aifb.nlp.Language;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLFileCollection implements ICollection {
	Logger logger = Logger.getLogger(XMLFileCollection.class);

	private List<File> files;
	private String xmlDir;

	public XMLFileCollection(String xmlDir) {
		this.xmlDir = xmlDir;
		
		File xmlDirFile = new File(xmlDir);
		files = new ArrayList<File>();
		// listFiles returns null when xmlDir is not a readable directory; the collection is then
		// empty.
		File[] xmlFiles = xmlDirFile.listFiles();
		if (xmlFiles == null) {
			logger.error("Cannot list directory " + xmlDir);
			xmlFiles = new File[0];
		}
		for (File file : xmlFiles) {
			if (file.getName().endsWith(".xml")) {
				files.add(file);
			}
		}
		// Sorting gives a stable iteration order. size() counts the listed files, not the
		// documents that parse successfully.
		Collections.sort(files);
	}
	
	public IDocument getDocument(String docName) {
		try {
			// Returns null both when no file exists for the name and when the file cannot be
			// parsed; the cause is only logged.
			return readDocument(getDocumentFile(docName, xmlDir));
		}
		catch (Exception e) {
			logger.error(e);
			return null;
		}
	}

	/**
	 * Expects a document element with a name attribute, and field elements with id and language
	 * attributes whose text content becomes the field text. A missing element or attribute raises
	 * a NullPointerException inside the try, which is logged and turns into a null result.
	 */
	protected IDocument readDocument(File docFile) {
		try {
			logger.debug("Reading " + docFile.getName());
			DOMParser parser = new DOMParser();
			// do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			try (InputStream in = new BufferedInputStream(new FileInputStream(docFile))) {
				InputSource source = new InputSource(in);
				parser.parse(source);
			}
			Document doc = parser.getDocument();
			
			NodeList documentNodeList = doc.getElementsByTagName("document");
			TextDocument currentDoc = new TextDocument(documentNodeList.item(0).getAttributes().getNamedItem("name").getTextContent());
				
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
			
			return currentDoc;
		}
		catch (Exception e) {
			logger.error(e);
		}

		return null;
	}

	public ICollectionIterator iterator() {
		return new XMLFileCollectionIterator();
	}
	
	public int size() {
		return files.size();		
	}

	public static File getDocumentFile(String docName, String xmlDir) throws Exception {
		// URL-encoding turns any name into a flat file name, for example "a b/c" becomes
		// "a+b%2Fc.xml". The writer uses this same method, so exists checks and reads resolve to
		// the same file.
		String xmlFileName = URLEncoder.encode(docName, "UTF-8") + ".xml";
		return new File(xmlDir + "/" + xmlFileName);		
	}

	public class XMLFileCollectionIterator implements ICollectionIterator {
		/**
		 * Starts before the first file so that the first next() moves to index 0.
		 */
		private int m_index = -1;
		private IDocument m_currentDoc;

		public IDocument getDocument() {
			return m_currentDoc;
		}

		public boolean next() {
			m_index++;
			
			if (m_index < files.size()) {
				m_currentDoc = readDocument(files.get(m_index));
				// A file that fails to parse makes next() return false, so iteration stops there
				// and later files are never read.
				return m_currentDoc != null;
			}
			
			return false;
		}
	}
}
