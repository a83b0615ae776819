/*
 * Indexes three short cooking texts and checks the expert index over them. The tests cover the
 * score each weighting model gives the two documents holding chicken, saving and restoring expert
 * links, and the mapping between document names, ids and experts. Expected scores are recomputed
 * from the corpus counts in the constants, so the counts must change with the fixture texts.
 */
package edu.kit.aifb.terrier.expert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.kit.aifb.document.expert.IDocumentExpertIterator;
import edu.kit.aifb.document.expert.IExpertDocumentSet;
import edu.kit.aifb.nlp.Language;
import edu.kit.aifb.terrier.languagemodel.SimpleLanguageModel;
import edu.kit.aifb.terrier.model.BM25Model;
import edu.kit.aifb.terrier.model.BM25NoKFModel;
import edu.kit.aifb.terrier.model.CosineIdfModel;
import edu.kit.aifb.terrier.model.CosineModel;
import edu.kit.aifb.terrier.model.CosineRtfModel;
import edu.kit.aifb.terrier.model.RtfKeyFrequencyModel;
import edu.kit.aifb.terrier.model.RtfModel;
import edu.kit.aifb.terrier.model.TfIdfModel;
import edu.kit.aifb.terrier.model.TfKeyFrequencyModel;
import edu.teltadex.aifb.expert.UniformDocumentExpertModel;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.DoubleBinaryOperator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.terrier.matching.ResultSet;
import org.terrier.matching.models.WeightingModel;
import org.terrier.structures.Index;

public class TerrierExpertIndexTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// "chicken" is in d0 twice (3 tokens) and d1 once (4 tokens); 3 documents, 10 tokens
	static final double N = 3, DF = 2, CF = 3, TOKENS = 10, AVG = 10 / 3d;

	/**
	 * BM25 with k1 = 2 and b = 0.75 and no query-term factor: for d0, len/AVG = 0.9, so the
	 * denominator is 2 * 0.925 + 2 = 3.85 and the tf part is 6 / 3.85 ≈ 1.558.
	 */
	static double bm25(double idf, double tf, double len) {
		return idf * 3 * tf / (2 * (0.25 + 0.75 * len / AVG) + tf);
	}

	@Test
	public void eachWeightingModelScoresTheDocumentsOfATerm() throws Exception {
		Map<Class<? extends WeightingModel>, DoubleBinaryOperator> models = new LinkedHashMap<Class<? extends WeightingModel>, DoubleBinaryOperator>();
		// With chicken in 2 of 3 documents the idf log(1.5 / 2.5) ≈ -0.511 is negative, so d0
		// scores about -0.796, d1 about -0.464, and d1 ranks first.
		models.put(BM25Model.class, (tf, len) -> bm25(Math.log((N - DF + 0.5) / (DF + 0.5)), tf, len));
		models.put(BM25NoKFModel.class, (tf, len) -> bm25(Math.log((N - DF + 0.5) / (DF + 0.5)) / Math.log(2), tf, len));
		models.put(CosineIdfModel.class, (tf, len) -> tf * Math.log(N / DF));
		models.put(CosineModel.class, (tf, len) -> tf);
		models.put(CosineRtfModel.class, (tf, len) -> tf / len);
		models.put(RtfKeyFrequencyModel.class, (tf, len) -> tf / len);
		models.put(RtfModel.class, (tf, len) -> tf / len);
		models.put(TfIdfModel.class, (tf, len) -> tf * Math.log(N / DF));
		models.put(TfKeyFrequencyModel.class, (tf, len) -> tf);
		// Weights the relative frequency by 0.8 and the collection share 3/10 by 0.2: d0 gets 0.8
		// * 2/3 + 0.06 ≈ 0.593 and d1 gets 0.8 * 1/4 + 0.06 = 0.26.
		models.put(SimpleLanguageModel.class, (tf, len) -> 0.8 * tf / len + 0.2 * CF / TOKENS);

		Index index = ExpertFixture.index(folder.getRoot(), "cooking", ExpertFixture.COOKING);
		// Writes the link cache once, and each index built in the loop restores it.
		ExpertFixture.expertIndex(index, CosineModel.class, Language.EN, "Anna", 0);
		for (Map.Entry<Class<? extends WeightingModel>, DoubleBinaryOperator> m : models.entrySet()) {
			TerrierExpertIndex expertIndex = new TerrierExpertIndex(index, m.getKey(), UniformDocumentExpertModel.class, Language.EN);
			ResultSet result = expertIndex.match("chicken", Language.EN);
			double d0 = m.getValue().applyAsDouble(2, 3), d1 = m.getValue().applyAsDouble(1, 4);
			String model = m.getKey().getSimpleName();
			assertEquals(model, 2, result.getResultSize());
			// The test expects equal scores to keep d0 first.
			int first = d0 >= d1 ? 0 : 1;
			assertArrayEquals(model, new int[] { first, 1 - first }, result.getDocids());
			assertArrayEquals(model, new double[] { Math.max(d0, d1), Math.min(d0, d1) }, result.getScores(), 1e-12);
		}

		TerrierExpertIndex lm = new TerrierExpertIndex(index, SimpleLanguageModel.class, UniformDocumentExpertModel.class, Language.EN);
		lm.match("chicken", Language.EN);
		// After a match the language model's a-priori score is the background part alone: 0.2 * 3
		// / 10 = 0.06.
		assertEquals(0.2 * CF / TOKENS, ((SimpleLanguageModel) lm.getModel()).scoreApriori(), 1e-12);
		assertEquals(0, lm.match("unknownword", Language.EN).getResultSize());
	}

	@Test
	public void expertLinksAreSavedAndRestoredWithTheIndex() throws Exception {
		Index index = ExpertFixture.index(folder.getRoot(), "cooking", ExpertFixture.COOKING);
		// The expert seen second gets id 1, and the pair for document 1 that is given twice links
		// it twice.
		TerrierExpertIndex expertIndex = ExpertFixture.expertIndex(index, CosineModel.class, Language.EN, "Anna", 0, "Ben", 2, "Anna", 1, "Anna", 1);
		// The cache file is named terrier_eds_ plus the index prefix and lies in the index folder.
		assertTrue(new File(folder.getRoot(), "terrier_eds_cooking.bin").isFile());

		IExpertDocumentSet eds = expertIndex.getExpertDocumentSet();
		assertEquals(2, eds.getNumberOfExperts());
		assertEquals("Ben", eds.getExpertName(1));
		assertEquals(1, eds.getExpertId("Ben"));
		// a pair given twice links the expert twice
		assertEquals(2, ((TerrierExpertDocumentSet) eds).getDocExpertIds(1).size());

		// a document that is not in the index links no expert
		eds = ExpertFixture.expertIndex(index, CosineModel.class, Language.EN, "Carl", 9, "Anna", 0).getExpertDocumentSet();
		// The expert of document 9 still takes id 0, which is why the expert of document 0 now has
		// id 1.
		assertEquals(1, ((TerrierExpertDocumentSet) eds).getDocExpertIds(0).get(0));

		TerrierExpertDocumentSet missing = new TerrierExpertDocumentSet();
		missing.setCacheDir(folder.getRoot().getPath());
		// With no cache file, restoreCache reports false.
		assertFalse(missing.restoreCache("nothing"));
	}

	@Test
	public void documentsAreNamedAndLinkedToTheirExperts() throws Exception {
		Index index = ExpertFixture.index(folder.getRoot(), "cooking", ExpertFixture.COOKING);
		TerrierExpertIndex expertIndex = ExpertFixture.expertIndex(index, CosineModel.class, Language.EN, "Anna", 0, "Ben", 2, "Anna", 1);
		String d2 = ExpertFixture.doc(folder.getRoot(), "cooking", 2);
		assertEquals(2, expertIndex.getDocId(d2));
		assertEquals(d2, expertIndex.getDocName(2));
		// An unknown name gives -1, and an unknown id gives null.
		assertEquals(-1, expertIndex.getDocId("missing"));
		assertNull(expertIndex.getDocName(7));
		assertTrue(expertIndex.isSupportedLanguage(Language.EN));
		assertFalse(expertIndex.isSupportedLanguage(Language.DE));

		IDocumentExpertIterator it = expertIndex.getDocumentExpertIterator(2);
		assertTrue(it.next());
		assertEquals(1, it.getExpertId());
		// uniform: 2 experts over 3 documents
		assertEquals(2 / 3d, it.getDocumentGivenExpertProb(), 1e-12);
		assertFalse(it.next());
	}
}
