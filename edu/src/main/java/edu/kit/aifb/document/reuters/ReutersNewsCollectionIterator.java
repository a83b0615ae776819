/*
 * Walks the archive list lazily, running one ZipFileParserThread per archive and pulling documents
 * from it until it is drained before moving on. Only one archive is parsed at a time.
 */
package edu.kit.aifb.document.reuters;

import edu.kit.aifb.document.ICollectionIterator;
import edu.kit.aifb.document.IDocument;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

public class ReutersNewsCollectionIterator implements ICollectionIterator {
	static Logger logger = Logger.getLogger(ReutersNewsCollectionIterator.class);
	
	private ZipFileParserThread parserThread;
	private IDocument currentDoc;
	private Iterator<File> archiveFilesIt;
	
	public ReutersNewsCollectionIterator(List<File> archiveFiles) {
		archiveFilesIt = archiveFiles.iterator();
	}

	public IDocument getDocument() {
		return currentDoc;
	}

	/**
	 * Loops until a document is found or the archives run out. A null from the thread means that
	 * archive is exhausted, so the thread is dropped and the next archive is started. An archive
	 * that fails to open is logged and skipped, and an archive yielding no documents just causes
	 * another pass.
	 */
	public boolean next() {
		currentDoc = null;
		while (currentDoc == null) {
			if (parserThread != null) {
				currentDoc = parserThread.next();
				if (currentDoc == null)
					parserThread = null;
			}

			if (parserThread == null) {
				if (archiveFilesIt.hasNext()) {
					try {
						File archiveFile = archiveFilesIt.next();
						logger.info("Reading archive " + archiveFile.getName());
						parserThread = new ZipFileParserThread(
								new ZipFile(archiveFile),
								ReutersNewsCollection.REUTERS_FILE_PATTERN);
						
						// The handler needs the thread to deliver documents, and the thread needs
						// its handler before start(), so the handler is created after the thread
						// and set before it starts.
						parserThread.setXmlHandler(new ReutersNewsCollectionHandler(
								parserThread));
						
						parserThread.start(); // start parsing thread
					} catch (Exception e) {
						logger.error(e);
						parserThread = null;
					}
				} else { // No parser thread, no archive files. End of collection.
					return false;
				}
			}
			
		}
		
		return true;
	}

}
