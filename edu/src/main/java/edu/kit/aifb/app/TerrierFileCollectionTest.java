/*
 * Indexes the same two text files with Terrier in two ways, then reads each index back. The first
 * run builds a direct index and then an inverted index from it; the second uses a single-pass
 * indexer that builds the inverted index directly. After each run the index is reopened by its
 * prefix, and the postings for the term "chicken" are printed, along with the docno of the first
 * matching document.
 */
package edu.kit.aifb.app;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.terrier.indexing.BasicIndexer;
import org.terrier.indexing.BasicSinglePassIndexer;
import org.terrier.indexing.Collection;
import org.terrier.indexing.Indexer;
import org.terrier.indexing.SimpleFileCollection;
import org.terrier.structures.Index;
import org.terrier.structures.InvertedIndex;
import org.terrier.structures.Lexicon;
import org.terrier.structures.LexiconEntry;
import org.terrier.utility.ApplicationSetup;

public class TerrierFileCollectionTest {
	public static void main(String[] args) throws IOException {
		List<String> files = new ArrayList<String>();
		files.add("data/file_collection/doc0.txt");
		files.add("data/file_collection/doc1.txt");
		
		Collection col = new SimpleFileCollection(files, false);
		
		Collection[] collections = new Collection[] { col };
		Indexer indexer = new BasicIndexer(ApplicationSetup.TERRIER_INDEX_PATH, "test_filecollection");
		// The direct index must exist before createInvertedIndex is called.
		indexer.createDirectIndex(collections);
		indexer.createInvertedIndex();
		
		Index index = Index.createIndex(ApplicationSetup.TERRIER_INDEX_PATH, "test_filecollection");
		Lexicon<String> lexicon = index.getLexicon();
		InvertedIndex invertedIndex = index.getInvertedIndex();
		LexiconEntry chickenEntry = lexicon.getLexiconEntry("chicken");
		
		int[][] docs = invertedIndex.getDocuments(chickenEntry);
		
		System.out.println("docs[0]: " + Arrays.toString(docs[0]));
		System.out.println("docs[1]: " + Arrays.toString(docs[1]));
		
		System.out.println("docno of docs[0][0]: " + index.getMetaIndex().getItem("docno", docs[0][0]));
		
		
		// A fresh collection over the same file list is built rather than reusing the one the
		// first indexer already read.
		col = new SimpleFileCollection(files, false);
		collections = new Collection[] { col };
		// A different prefix keeps this index from overwriting the first one in the same
		// directory.
		BasicSinglePassIndexer singlePassIndexer = new BasicSinglePassIndexer(ApplicationSetup.TERRIER_INDEX_PATH, "test_filecollection_singlepass");
		singlePassIndexer.createInvertedIndex(collections);

		index = Index.createIndex(ApplicationSetup.TERRIER_INDEX_PATH, "test_filecollection_singlepass");
		lexicon = index.getLexicon();
		invertedIndex = index.getInvertedIndex();
		chickenEntry = lexicon.getLexiconEntry("chicken");
		
		docs = invertedIndex.getDocuments(chickenEntry);
		
		System.out.println("docs[0]: " + Arrays.toString(docs[0]));
		System.out.println("docs[1]: " + Arrays.toString(docs[1]));
		
		System.out.println("docno of docs[0][0]: " + index.getMetaIndex().getItem("docno", docs[0][0]));
		
	}
}
