/*
 * Parses a list of plain or gzip-compressed XML files on its own thread and passes documents to a
 * consumer through a bounded queue. run() reads the handler given to setXmlHandler, so the handler
 * has to be set before start(). addDocument puts documents into the queue and next() takes them
 * out. Both synchronize on the queue itself and wait on it. When all files are processed,
 * endOfCollection sets a flag so next() stops blocking and returns null once the queue is drained.
 */
package edu.kit.aifb.document.xml;

import edu.kit.aifb.document.IDocument;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XmlFilesParserThread extends Thread {
	/**
	 * The producer blocks once 50 documents are waiting, which bounds memory when the consumer is
	 * slower than parsing.
	 */
	static final int MAX_QUEUE_SIZE = 50;
	
	static Logger logger = Logger.getLogger(XmlFilesParserThread.class);
	
	private Queue<IDocument> m_docQueue;
	private DefaultHandler m_xmlHandler;
	private List<File> m_xmlFiles;
	private boolean m_endOfFiles;
	private Pattern filePattern;
	private int m_count;

	public XmlFilesParserThread(List<File> xmlFiles, String pattern) {
		m_xmlFiles = xmlFiles;
		m_docQueue = new LinkedList<IDocument>();
		m_count = 0;
		this.filePattern = Pattern.compile(pattern);
	}

	public XmlFilesParserThread(List<File> xmlFiles) {
		this(xmlFiles, ".*\\.xml(\\.gz)?$");
	}

	public void setXmlHandler(DefaultHandler xmlHandler) {
		this.m_xmlHandler = xmlHandler;
	}
	
	public void addDocument(IDocument doc) {
		synchronized (m_docQueue) {
			// An interrupt is only logged and the loop waits again, so it does not end the wait.
			while (m_docQueue.size() >= MAX_QUEUE_SIZE) {
				try {
					m_docQueue.wait();
				}
				catch (InterruptedException e) {
					logger.error("Error while waiting (filled queue) " + e);
				}				
			}
			
			m_docQueue.add(doc);
			m_count++;
			if (m_count % 100 == 0) {
				logger.info("Read " + m_count + " documents.");				
			}
			
			// Wakes a consumer blocked in next() on an empty queue.
			m_docQueue.notifyAll();
		}
	}

	public void run() {		
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
	
			for (File xmlFile : m_xmlFiles) {
				String fileName = xmlFile.getName().toLowerCase();
				// The pattern is matched against the lowercased name. With the default pattern,
				// "Data.XML.GZ" matches and is read through gzip, while "notes.txt" is only logged
				// as unsupported.
				if (filePattern.matcher(fileName).matches()) {
					try (InputStream in = new FileInputStream(xmlFile)) {
						InputSource is;
						if (fileName.endsWith(".gz")) {
							is = new InputSource(new GZIPInputStream(new BufferedInputStream(in)));
						}
						else {
							is = new InputSource(in);							
						}
						parser.parse(is, m_xmlHandler);
					}
					catch (Exception e) {
						logger.error("Error while parsing " + xmlFile + ": " + e);
						e.printStackTrace();
					}
				}
				else {
					logger.warn("File type is not supported: " + xmlFile);					
				}
			}
		}
		catch (Exception e) {
			// If parser setup fails, no file is parsed, but endOfCollection still runs below, so a
			// waiting consumer is released.
			logger.error("Error while initializing parser: " + e);
		}
		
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
			// The condition is re-checked after every wake-up, because notifyAll also wakes
			// consumers when another thread has already taken the document.
			while (!m_endOfFiles && m_docQueue.size() == 0) {
				try {
					m_docQueue.wait();
				}
				catch (InterruptedException e) {
					logger.error("Error while waiting for next document: " + e);					
				}
			}
			
			if (m_docQueue.size() > 0) {
				doc = m_docQueue.poll();
				// Taking a document frees a slot, so a producer blocked in addDocument is woken.
				m_docQueue.notifyAll();
			}
		}
		
		// Returns null only when the end flag is set and the queue is empty.
		return doc;
	}
}
