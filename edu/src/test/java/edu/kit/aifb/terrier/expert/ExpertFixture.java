package edu.kit.aifb.terrier.expert;

import edu.kit.aifb.app.ExpertSearchExample;
import edu.kit.aifb.nlp.Language;
import edu.teltadex.aifb.expert.UniformDocumentExpertModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.terrier.indexing.BasicSinglePassIndexer;
import org.terrier.indexing.Collection;
import org.terrier.indexing.SimpleFileCollection;
import org.terrier.matching.models.WeightingModel;
import org.terrier.structures.Index;

/**
 * Small indexes in a folder: the texts become the files d0.txt, d1.txt, ... of a folder named by
 * the prefix, and the index is stored in the folder itself.
 */
public class ExpertFixture {
	/**
	 * Three documents of 3, 4 and 3 tokens. "chicken" occurs twice in the first and once in the
	 * second, and the tests derive their expected scores from these counts.
	 */
	public static final String[] COOKING = { "chicken chicken soup", "chicken salad with eggs", "bread and butter" };
	public static final String[] KOCHEN = { "huhn suppe", "brot" };

	/**
	 * The same path the index records as document name, so links can name documents by number.
	 */
	public static String doc(File dir, String prefix, int i) {
		return new File(new File(dir, prefix), "d" + i + ".txt").getPath();
	}

	public static Index index(File dir, String prefix, String... texts) throws IOException {
		List<String> files = new ArrayList<String>();
		new File(dir, prefix).mkdirs();
		for (int i = 0; i < texts.length; i++) {
			files.add(doc(dir, prefix, i));
			Files.write(new File(files.get(i)).toPath(), texts[i].getBytes("UTF-8"));
		}
		// Files are indexed in list order, so the text at position i gets docid i.
		new BasicSinglePassIndexer(dir.getPath(), prefix).createInvertedIndex(new Collection[] { new SimpleFileCollection(files, false) });
		// Reopens the index just written to disk.
		return Index.createIndex(dir.getPath(), prefix);
	}

	/**
	 * Links each expert to the document after it (pairs of name and document number), saves the
	 * links in the index folder and opens the expert index, which restores them.
	 */
	public static TerrierExpertIndex expertIndex(Index index, Class<? extends WeightingModel> model, Language language, Object... pairs) throws Exception {
		StringBuilder tsv = new StringBuilder();
		// One name, tab, path line per pair. Pairs must have even length, with an Integer at each
		// odd position, or the loop fails.
		for (int i = 0; i < pairs.length; i += 2)
			tsv.append(pairs[i]).append('\t').append(doc(new File(index.getPath()), index.getPrefix(), (Integer) pairs[i + 1])).append('\n');
		File file = new File(index.getPath(), index.getPrefix() + ".tsv");
		Files.write(file.toPath(), tsv.toString().getBytes("UTF-8"));
		TerrierExpertDocumentSet eds = new TerrierExpertDocumentSet();
		eds.setCacheDir(index.getPath());
		eds.readExperts(ExpertSearchExample.readTsv(file.getPath()), index);
		// Must come before the constructor below, which restores the links from this cache.
		eds.saveCache();
		return new TerrierExpertIndex(index, model, UniformDocumentExpertModel.class, language);
	}
}
