/*
 * Tests expert retrieval over one container that merges an English and a German expert index, both
 * rebuilt from fixtures before each test. Setup gives each index weight 1.0 and builds matching
 * with a token processor that returns its input unchanged. It also adds one maximum likelihood
 * term estimate model per language, with alpha 0.5. One test checks how the container numbers
 * experts across indexes. The other runs queries with an optional German translation and checks
 * ranked expert ids and scores, and that the result set serves later queries again.
 */
package edu.teltadex.aifb.expert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.kit.aifb.document.TextDocument;
import edu.kit.aifb.document.expert.IDocumentExpertIterator;
import edu.kit.aifb.nlp.ITokenStream;
import edu.kit.aifb.nlp.Language;
import edu.kit.aifb.terrier.expert.ExpertFixture;
import edu.kit.aifb.terrier.model.CosineModel;
import edu.kit.aifb.terrier.tem.MaximumLikelihoodTermEstimateModel;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.terrier.matching.ResultSet;
import org.terrier.structures.Index;

/**
 * An English index (Anna: d0, d1; Ben: d2) and a German one (Carl: d0; Ben: d1), scored with the
 * cosine model (tf).
 */
public class ExpertMatchingTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	ExpertIndexContainer container = new ExpertIndexContainer();
	ExpertMatching matching;

	@Before
	public void indexes() throws Exception {
		Index en = ExpertFixture.index(folder.getRoot(), "en", ExpertFixture.COOKING);
		Index de = ExpertFixture.index(folder.getRoot(), "de", ExpertFixture.KOCHEN);
		container.addIndex(ExpertFixture.expertIndex(en, CosineModel.class, Language.EN, "Anna", 0, "Anna", 1, "Ben", 2), 1.0);
		container.addIndex(ExpertFixture.expertIndex(de, CosineModel.class, Language.DE, "Carl", 0, "Ben", 1), 1.0);
		// The lambda hands the token stream back unchanged.
		matching = new ExpertMatching(container, (ITokenStream tokens) -> tokens);
		// Each language gets its own model bound to that language's index, so German query terms
		// are estimated against German statistics.
		for (Object[] lang : new Object[][] { { Language.EN, en }, { Language.DE, de } }) {
			MaximumLikelihoodTermEstimateModel tem = new MaximumLikelihoodTermEstimateModel();
			tem.setAlpha(0.5);
			tem.setIndex((Index) lang[1]);
			matching.setTermEstimateModel((Language) lang[0], tem);
		}
	}

	@Test
	public void containerMergesTheExpertsOfItsIndexes() {
		assertEquals(3, container.size());
		// Ben belongs to both indexes but receives one global id, so the container holds three
		// experts, not four.
		assertEquals(Arrays.asList("Anna", "Ben", "Carl"), Arrays.asList(container.getExpertName(0), container.getExpertName(1), container.getExpertName(2)));
		assertEquals(2, container.getIndexCount());
		// Ben is expert 1 of the German index too; Carl, its expert 0, is 2 overall
		IDocumentExpertIterator it = container.getDocumentExpertIterator(1, 1);
		assertTrue(it.next());
		assertEquals(1, it.getExpertId());
		// The iterator yields only Ben for this document, with probability 1.0, and then ends.
		assertEquals(1.0, it.getDocumentGivenExpertProb(), 0);
		assertFalse(it.next());
		it = container.getDocumentExpertIterator(1, 0);
		assertTrue(it.next());
		assertEquals(2, it.getExpertId());
	}

	/**
	 * Builds a query document with an English title and, when given, a German title in the
	 * title@de_from_en field, runs match, and returns the matching's result set.
	 */
	private ResultSet match(String english, String translated) {
		TextDocument query = new TextDocument("q");
		query.setText("title", Language.EN, english);
		// A null translation leaves the query English only.
		if (translated != null)
			query.setText("title@de_from_en", Language.DE, translated);
		matching.match(query);
		return matching.getResultSet();
	}

	@Test
	public void ranksExpertsOverAllIndexes() {
		// chicken (query frequency 2): Anna 2 * 2/3 + 1 * 2/3 = 2, estimate 0.3; huhn: Carl 1,
		// estimate 1/3. Anna (0.5*2 + 0.15)^2 * (0.5/3), Carl (0.15)^2 * (0.5 + 0.5/3).
		ResultSet result = match("Chicken chicken zzz", "Huhn");
		assertEquals(2, result.getResultSize());
		// Anna (global 0) ranks above Carl (global 2), and Ben does not appear in the result.
		assertArrayEquals(new int[] { 0, 2 }, Arrays.copyOf(result.getDocids(), 2));
		// The expected scores are 1.3225 / 6, about 0.2204, for Anna and 0.0225 * 2/3 = 0.015 for
		// Carl.
		assertArrayEquals(new double[] { 1.15 * 1.15 / 6, 0.0225 * (2 / 3d) }, Arrays.copyOf(result.getScores(), 2), 1e-12);

		// an empty query retrieves nothing, and the result set serves the next query again
		assertEquals(0, match("", null).getResultSize());
		// zzz is in neither index, so its estimate 0 drops it and nothing is retrieved.
		assertEquals(0, match("zzz", null).getResultSize());
		// bread retrieves only Ben, global id 1, so the earlier chicken results do not linger in
		// the reused result set.
		result = match("bread", null);
		assertEquals(1, result.getResultSize());
		assertEquals(1, result.getDocids()[0]);
	}
}
