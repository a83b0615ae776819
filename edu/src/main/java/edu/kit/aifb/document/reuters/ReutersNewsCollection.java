/*
 * Represents a Reuters news corpus stored as zip archives somewhere under a directory tree. The
 * constructor walks the tree once and records every archive whose name matches the archive
 * pattern. iterator() hands that list to a ReutersNewsCollectionIterator, which opens each archive
 * in turn and parses the XML entries inside. The tag and attribute constants here are shared with
 * the SAX handler, which uses them to find item boundaries, ids, language and the elements whose
 * text is kept.
 */
package edu.kit.aifb.document.reuters;

import edu.kit.aifb.document.ICollection;
import edu.kit.aifb.document.ICollectionIterator;
import edu.kit.aifb.document.IDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class ReutersNewsCollection implements ICollection {
	static Logger logger = Logger.getLogger(ReutersNewsCollection.class);

	public static final String DOC_TAG = "newsitem";
	public static final String ID_ATTRIBUTE = "itemid";
	public static final String LANGUAGE_ATTRIBUTE = "xml:lang";
	public static final String[] CONTENT_TAGS = new String[]
		{"title", "headline", "text"};
	static Pattern REUTERS_ARCHIVE_PATTERN
		= Pattern.compile("^\\d+.zip$");

	static Pattern REUTERS_FILE_PATTERN
		= Pattern.compile("^\\d+newsML.xml$");

	static final String TMP_DIR_PREFIX = "/tmp/ReutersNewsCollection_";
	
	/**
	 * Set form of CONTENT_TAGS, filled once at class load, so the handler can test element names
	 * without scanning the array.
	 */
	public static Set<String> CONTENT_TAGS_SET;
	static {
		CONTENT_TAGS_SET = new HashSet<String>();
		for (String tag : CONTENT_TAGS)
			CONTENT_TAGS_SET.add(tag);
	}

	private List<File> reutersArchiveFiles;
	
	public ReutersNewsCollection(String dir) {
		File reutersArchiveDir = new File(dir);
		reutersArchiveFiles = new ArrayList<File>();
		findFiles(REUTERS_ARCHIVE_PATTERN, reutersArchiveDir, reutersArchiveFiles);
		
		logger.info("Found " + reutersArchiveFiles.size()
				+ " archives in directory " + dir);
	}

	public IDocument getDocument(String docName) {
		logger.error("Function 'getDocument()' not implemented!");
		return null;
	}

	public ICollectionIterator iterator() {
		return new ReutersNewsCollectionIterator(reutersArchiveFiles);
	}

	public int size() {
		logger.error("Function 'size()' not implemented!");
		return 0;
	}

	/**
	 * Depth-first recursion that descends into subdirectories and appends only regular files whose
	 * name matches filePattern. Files are added in the order File.listFiles returns them, which is
	 * not guaranteed to be sorted. A directory that cannot be listed is logged and skipped rather
	 * than ending the scan.
	 */
	private void findFiles(final Pattern filePattern, File dir,
			List<File> files) {
		File[] dirFiles = dir.listFiles();
		if (dirFiles == null) {
			logger.error("Cannot list directory " + dir);
			return;
		}
		for (File file : dirFiles) {
			if (file.isDirectory()) {
				findFiles(filePattern, file, files);
			}
			else if (file.isFile() && filePattern.matcher(file.getName()).matches()) {
				files.add(file);
			}
		}
	}

}
