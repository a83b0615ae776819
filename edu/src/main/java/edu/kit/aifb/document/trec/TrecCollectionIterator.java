/*
 * Adapts one XmlFilesParserThread, started in the constructor, to the ICollectionIterator
 * contract, so parsing begins as soon as the iterator is created.
 */
package edu.kit.aifb.document.trec;

import edu.kit.aifb.document.ICollectionIterator;
import edu.kit.aifb.document.IDocument;
import edu.kit.aifb.document.xml.XmlFilesParserThread;
import edu.kit.aifb.nlp.Language;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

public class TrecCollectionIterator implements ICollectionIterator {
	static Logger logger = Logger.getLogger(TrecCollectionIterator.class);
	
	private XmlFilesParserThread parserThread;
	private IDocument currentDoc;
	
	public TrecCollectionIterator(List<File> trecFiles, Language language) {
		parserThread = new XmlFilesParserThread(trecFiles);
		parserThread.setXmlHandler(new TrecCollectionHandler(parserThread,
				language));
		
		parserThread.start();
	}

	public IDocument getDocument() {
		return currentDoc;
	}

	/**
	 * Blocks until the parser thread has a document or has finished. A null result marks the end
	 * of the collection and is also what getDocument returns afterwards.
	 */
	public boolean next() {
		currentDoc = parserThread.next();
		if (currentDoc != null)
			return true;
		else
			return false;
	}

}
