/*
 * Builds a one-index expert search and runs one query. The .txt files of the collection folder are
 * indexed with Terrier. The expert-document links from experts.tsv are saved as a cache in the
 * index folder, and the expert index restores them from there, so saveCache must run before the
 * TerrierExpertIndex is built. ExpertMatching takes a weighted index container and a
 * maximum-likelihood term estimate model, and its result set holds expert ids that the container
 * turns back into names.
 */
package edu.kit.aifb.app;

import edu.kit.aifb.document.TextDocument;
import edu.kit.aifb.document.expert.IExpertDocumentCollection;
import edu.kit.aifb.document.expert.IExpertIterator;
import edu.kit.aifb.nlp.ITokenStream;
import edu.kit.aifb.nlp.Language;
import edu.kit.aifb.terrier.expert.TerrierExpertDocumentSet;
import edu.kit.aifb.terrier.expert.TerrierExpertIndex;
import edu.kit.aifb.terrier.languagemodel.SimpleLanguageModel;
import edu.teltadex.aifb.expert.ExpertIndexContainer;
import edu.teltadex.aifb.expert.ExpertMatching;
import edu.teltadex.aifb.expert.ExpertMaximumLikelihoodTermEstimateModel;
import edu.teltadex.aifb.expert.UniformDocumentExpertModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.terrier.indexing.BasicSinglePassIndexer;
import org.terrier.indexing.Collection;
import org.terrier.indexing.SimpleFileCollection;
import org.terrier.matching.ResultSet;
import org.terrier.structures.Index;
import org.terrier.utility.ApplicationSetup;

/**
 * Indexes the text files of data/expert_collection, links them to experts by experts.tsv (expert,
 * tab, file) and prints the experts ranked for the query given on the command line.
 */
public class ExpertSearchExample {
	static final String DIR = "data/expert_collection";

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: ExpertSearchExample QUERY...");
			System.exit(1);
		}
		List<String> files = new ArrayList<String>();
		// Only .txt files are indexed, so experts.tsv stays out of the index; the paths built
		// here, such as data/expert_collection/a.txt, are the document names its second column
		// repeats.
		for (String name : new File(DIR).list()) {
			if (name.endsWith(".txt"))
				files.add(DIR + "/" + name);
		}
		BasicSinglePassIndexer indexer = new BasicSinglePassIndexer(ApplicationSetup.TERRIER_INDEX_PATH, "experts");
		indexer.createInvertedIndex(new Collection[] { new SimpleFileCollection(files, false) });
		Index index = Index.createIndex(ApplicationSetup.TERRIER_INDEX_PATH, "experts");

		// the expert index restores the links from the cache in the index folder
		TerrierExpertDocumentSet eds = new TerrierExpertDocumentSet();
		eds.setCacheDir(index.getPath());
		eds.readExperts(readTsv(DIR + "/experts.tsv"), index);
		eds.saveCache();
		TerrierExpertIndex expertIndex = new TerrierExpertIndex(index, SimpleLanguageModel.class, UniformDocumentExpertModel.class, Language.EN);

		ExpertIndexContainer container = new ExpertIndexContainer();
		container.addIndex(expertIndex, 1.0);
		ExpertMaximumLikelihoodTermEstimateModel tem = new ExpertMaximumLikelihoodTermEstimateModel();
		tem.setBeta(10);
		tem.setIndex(index);
		tem.setExpertIndex(expertIndex);
		// The analyzer returns the tokens unchanged, so query words are matched as TextDocument
		// makes them, lower-cased and split on non-letters, with no stemming.
		ExpertMatching matching = new ExpertMatching(container, (ITokenStream tokens) -> tokens);
		matching.setTermEstimateModel(Language.EN, tem);

		TextDocument query = new TextDocument("query");
		// All arguments joined by spaces form one English field, e.g. Chicken and soup give the
		// tokens chicken and soup.
		query.setText("text", Language.EN, String.join(" ", args));
		matching.match(query);

		ResultSet result = matching.getResultSet();
		for (int i = 0; i < result.getResultSize(); i++) {
			System.out.println((i + 1) + "\t" + container.getExpertName(result.getDocids()[i]) + "\t" + result.getScores()[i]);
		}
	}

	/**
	 * Expert-document pairs, one a line: the expert's name, a tab, the document's name.
	 */
	public static IExpertDocumentCollection readTsv(String file) throws IOException {
		// All lines are read up front and each expertIterator call starts a fresh iterator over
		// them, so the pairs can be read again; every line needs a tab, and columns after the
		// second are ignored.
		final List<String> lines = Files.readAllLines(new File(file).toPath());
		return () -> new IExpertIterator() {
			Iterator<String> it = lines.iterator();
			String[] pair;

			public boolean next() {
				pair = it.hasNext() ? it.next().split("\t") : null;
				return pair != null;
			}

			public String getExpertName() {
				return pair[0];
			}

			public String getDocumentName() {
				return pair[1];
			}
		};
	}
}
