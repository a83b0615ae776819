/*
 * Represents a TREC collection as every regular file found recursively under a directory, all
 * tagged with one language given at construction. iterator() starts an XmlFilesParserThread over
 * those files with a TrecCollectionHandler. The handler uses the tag constants here to split the
 * input at DOC elements, take DOCNO as the id and keep the headline and text fields.
 */
package edu.kit.aifb.document.trec;

import edu.kit.aifb.document.ICollection;
import edu.kit.aifb.document.ICollectionIterator;
import edu.kit.aifb.document.IDocument;
import edu.kit.aifb.nlp.Language;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class TrecCollection implements ICollection {
	static Logger logger = Logger.getLogger(TrecCollection.class);

	public static final String DOC_TAG = "DOC";
	public static final String ID_TAG = "DOCNO";
	public static final String[] CONTENT_TAGS = new String[]
		{"H1", "H2", "H3", "H4", "H5", "H6", "H7", "H8", "HEADLINE", "TEXT"};
	
	public static Set<String> CONTENT_TAGS_SET;
	static {
		CONTENT_TAGS_SET = new HashSet<String>();
		for (String tag : CONTENT_TAGS)
			CONTENT_TAGS_SET.add(tag);
	}

	private File trecFileDir;
	private List<File> trecFiles;
	private Language language;
	
	public TrecCollection(String dir, Language language) {
		trecFileDir = new File(dir);
		trecFiles = new ArrayList<File>();
		findFiles(trecFileDir, trecFiles);
		logger.info("Found " + trecFiles.size() + " files in directory " + dir);
		this.language = language;
	}

	public IDocument getDocument(String docName) {
		logger.error("Function 'getDocument()' not implemented!");
		return null;
	}

	public ICollectionIterator iterator() {
		return new TrecCollectionIterator(trecFiles, language);
	}

	public int size() {
		logger.error("Function 'size()' not implemented!");
		return 0;
	}

	/**
	 * No name filter is applied here: every regular file is added. A directory that cannot be
	 * listed is logged and skipped.
	 */
	private void findFiles(File dir, List<File> trecFiles) {
		File[] files = dir.listFiles();
		if (files == null) {
			logger.error("Cannot list directory " + dir);
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				findFiles(file, trecFiles);
			}
			else if (file.isFile()) {
				trecFiles.add(file);
			}
		}
	}
}
