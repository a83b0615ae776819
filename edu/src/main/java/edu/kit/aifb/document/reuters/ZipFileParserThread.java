/*
 * Producer-consumer bridge: run() parses the matching entries of one zip file on its own thread,
 * and the SAX handler feeds each document into a bounded queue through addDocument while the
 * consumer calls next(). Both sides lock, wait and notify on the queue object itself. The handler
 * must be set before start(). When all entries are done, the zip is closed and an end flag is
 * raised so that next() returns null once the queue is empty.
 */
package edu.kit.aifb.document.reuters;

import edu.kit.aifb.document.IDocument;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class ZipFileParserThread extends Thread {
	/**
	 * Bound on queued documents; a producer blocks in addDocument once 50 documents are waiting.
	 */
	static final int MAX_QUEUE_SIZE=50;
	static Logger logger = Logger.getLogger(ZipFileParserThread.class);
	
	private ZipFile zipFile;
	private Pattern filePattern;
	private DefaultHandler m_xmlHandler;
	/**
	 * Written and read only while holding the queue lock, which makes the change visible to the
	 * consumer thread.
	 */
	private boolean m_endOfFiles;
	private int m_count;

	private Queue<IDocument> m_docQueue;

	public ZipFileParserThread(ZipFile zipFile, Pattern filePattern) {
		this.zipFile = zipFile;
		this.m_docQueue = new LinkedList<IDocument>();
		this.m_count = 0;
		this.filePattern = filePattern;
	}

	public ZipFileParserThread(ZipFile zipFile) {
		// The default pattern accepts names ending in .xml or .xml.gz, for example dir/a.xml.gz.
		this(zipFile, Pattern.compile(".*\\.xml(\\.gz)?$"));
	}
	
	public void setXmlHandler(DefaultHandler xmlHandler) {
		m_xmlHandler = xmlHandler;
	}

	public void addDocument(IDocument doc) {
		synchronized (m_docQueue) {
			// Waiting releases the lock so next() can drain the queue. An interrupt is only logged
			// and the size is checked again, so the add still waits for space.
			while (m_docQueue.size() >= MAX_QUEUE_SIZE) // queue is full
				try {
					m_docQueue.wait();
				} catch (InterruptedException e) {
					logger.error("Error while waiting (filled queue) "  + e );
				}
			
			m_docQueue.add(doc);
			m_count++;
			if (m_count % 100 == 0)
				logger.info("Read " + m_count + " documents.");
			
			// Wakes a consumer blocked in next() on an empty queue.
			m_docQueue.notifyAll();
		}
	}

	public void run() {
		try {
			// new instance of a SAX parser that does not resolve external entities
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        SAXParser parser = factory.newSAXParser();
	        
	        Enumeration<? extends ZipEntry> entries = zipFile.entries();
	        while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
	        	String fileName = entry.getName();
	        	if (!filePattern.matcher(fileName).matches()) {
	    			logger.warn("File type is not supported: " + fileName);
	    			continue;
	    		}
	        	
	        	try (InputStream in = zipFile.getInputStream(entry)) {
					InputSource is;
					// Entries ending in .gz are decompressed on the fly before parsing.
					if (fileName.endsWith(".gz"))
						is = new InputSource(new GZIPInputStream(new BufferedInputStream(in)));
					else
						is = new InputSource(new BufferedInputStream(in));
					
					parser.parse(is, m_xmlHandler);
	        	} catch (Exception e) {
	        		logger.error("Error while parsing " + fileName + ": " + e);
	        		e.printStackTrace();
	        	}
	        }
		} catch ( Exception e ) {
			logger.error("Error while initializing parser: " + e);
		}

		try {
			zipFile.close();
		} catch (IOException e) {
			logger.error("Error while closing " + zipFile.getName() + ": " + e);
		}

		// Reached even when parser setup fails, so a consumer waiting in next() is released and
		// sees the end.
		endOfCollection();
	}
	

	private void endOfCollection() {
		synchronized (m_docQueue) {
			m_endOfFiles = true;
			m_docQueue.notifyAll();
		}
	}
	
	public IDocument next() {
		IDocument doc = null;
		synchronized (m_docQueue) {
			// Waits until a document is queued or the end flag is set. Documents queued before the
			// end are still handed out, so null comes only when the flag is set and the queue is
			// empty.
			while (!m_endOfFiles && m_docQueue.size() == 0)
				try {
					m_docQueue.wait();
				} catch (InterruptedException e) {
					logger.error("Error while waiting for next document: " + e);
				}

			if (m_docQueue.size() > 0) {
				doc = m_docQueue.poll();
				// Frees a slot for a producer blocked in addDocument.
				m_docQueue.notifyAll();
			}
		}
		
		return doc;
	}

}
