/*
 * Serializes IDocuments to one indented UTF-8 XML file per document in a directory, using the
 * document/fields/field layout that XMLFileCollection reads. File paths come from
 * XMLFileCollection.getDocumentFile, so addDocument, exists() and the reader all agree on where a
 * document is stored.
 */
package edu.kit.aifb.document.xml;

import edu.kit.aifb.document.IDocument;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLFileCollectionWriter {
	static final String[] REQUIRED_PROPERTIES = {"collection.%1.xml_dir"};

	static Logger logger = Logger.getLogger(XMLFileCollectionWriter.class);
	private String xmlDir;

	public XMLFileCollectionWriter(String xmlDir) {
		this.xmlDir = xmlDir;
	}

	public void addDocument(IDocument doc) throws Exception {
		// An existing file with the same encoded name is overwritten.
		File xmlFile = XMLFileCollection.getDocumentFile(doc.getName(), xmlDir);
		
		logger.info("Writing document " + doc.getName() + " to file " + xmlFile.getPath());
		
		Document xmlDoc = new DocumentImpl();
		
		Element root = xmlDoc.createElement("document");
		root.setAttribute("name", doc.getName());

		Element fields = xmlDoc.createElement("fields");
		
		for (String field : doc.getFields()) {
			Element e = xmlDoc.createElement("field");
			e.setAttribute("id", field);
			// Each field needs a language. A null language throws here, before the output file is
			// opened, so nothing is written for that document.
			e.setAttribute("language", doc.getLanguage(field).toString());
			e.setTextContent(doc.getText(field));
			
			fields.appendChild(e);
		}
		
		root.appendChild(fields);
		xmlDoc.appendChild(root);
		
		// The file is opened only after the whole tree is built, and the finally block closes it
		// even when the transform throws.
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(xmlFile));
		try {
			DOMSource domSource = new DOMSource(xmlDoc);
			StreamResult streamResult = new StreamResult(out);

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer serializer = tf.newTransformer();
			serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			serializer.setOutputProperty(OutputKeys.INDENT,"yes");
			serializer.transform(domSource, streamResult);
		} finally {
			out.close();
		}
	}

	public boolean exists(IDocument doc) throws Exception {
		// Checks only that the file is present, not whether it parses, so any file already at that
		// path makes the translator skip the document.
		return XMLFileCollection.getDocumentFile(doc.getName(), xmlDir).exists();
	}
}
