/*
 * Checks the background estimates and document smoothing weights of term estimate models over a
 * small cooking index obtained from ExpertFixture under the rule's temporary folder. The first
 * test runs six models through parallel tables of expected estimates and weights. The second
 * checks the expert model, which smooths by an expert's profile length instead of a document's
 * length. That test also requires the same results whichever of index and expert index is set
 * first.
 */
package edu.kit.aifb.terrier.tem;

import static org.junit.Assert.assertEquals;

import edu.kit.aifb.nlp.Language;
import edu.kit.aifb.terrier.expert.ExpertFixture;
import edu.kit.aifb.terrier.expert.TerrierExpertIndex;
import edu.kit.aifb.terrier.model.CosineModel;
import edu.teltadex.aifb.expert.ExpertMaximumLikelihoodTermEstimateModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.terrier.structures.Index;

public class TermEstimateModelTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// "chicken": 3 of 10 tokens, in 2 of 3 documents; d0 has 3 tokens
	static final double IDF = Math.log(3 / 2d);

	@Test
	public void backgroundEstimatesAndSmoothingWeights() throws Exception {
		Index index = ExpertFixture.index(folder.getRoot(), "cooking", ExpertFixture.COOKING);
		String d0 = ExpertFixture.doc(folder.getRoot(), "cooking", 0);

		MaximumLikelihoodTermEstimateModel ml = new MaximumLikelihoodTermEstimateModel();
		ml.setAlpha(0.3);
		DirichletMaximumLikelihoodTermEstimateModel dirichlet = new DirichletMaximumLikelihoodTermEstimateModel();
		dirichlet.setBeta(6);
		// The three arrays are parallel, so a model added here needs an expected estimate and
		// weight at the same position.
		ITermEstimateModel[] models = { ml, dirichlet, new IdfTermEstimateModel(), new IdfP2TermEstimateModel(), new IdfP3TermEstimateModel(), new DummyTermEstimateModel() };
		// The maximum likelihood estimate 0.3 is the 3 chicken tokens over the 10 collection
		// tokens, and the Dirichlet model is expected to give the same.
		double[] estimates = { 0.3, 0.3, IDF, IDF * IDF, IDF * IDF * IDF, 1 };
		// The Dirichlet weight is beta over beta plus document length: 6 / (6 + 3) = 2/3 for d0's
		// three tokens; maximum likelihood gives its alpha 0.3, the IDF models 1 and the dummy 0.
		double[] weights = { 0.3, 6 / (6 + 3d), 1, 1, 1, 0 };
		// Position 5 is the dummy model, which is expected to return 1 even for an unknown term.
		for (int i = 0; i < models.length; i++) {
			models[i].setIndex(index);
			String model = models[i].getClass().getSimpleName();
			assertEquals(model, estimates[i], models[i].getEstimate("chicken"), 1e-12);
			assertEquals(model, weights[i], models[i].getSmoothingWeight(d0), 1e-12);
			// unknown terms are dropped from queries by their estimate 0
			assertEquals(model, i == 5 ? 1 : 0, models[i].getEstimate("unknownword"), 0);
		}
		// an unknown document is not smoothed
		assertEquals(0, dirichlet.getSmoothingWeight("missing"), 0);
	}

	@Test
	public void expertModelSmoothsByProfileLength() throws Exception {
		Index index = ExpertFixture.index(folder.getRoot(), "cooking", ExpertFixture.COOKING);
		TerrierExpertIndex expertIndex = ExpertFixture.expertIndex(index, CosineModel.class, Language.EN, "Anna", 0, "Anna", 1, "Ben", 2);
		// P(d|e) is 2 experts over 3 documents, so Anna's profile is (3 + 4) * 2/3 tokens long
		double anna = 10 / (10 + 7 * 2 / 3d);

		// Two instances set the index and expert index in opposite orders, and both must end up
		// with the same estimates and weights.
		ExpertMaximumLikelihoodTermEstimateModel indexFirst = new ExpertMaximumLikelihoodTermEstimateModel();
		indexFirst.setBeta(10);
		// Before any index is set, the weight is expected to be 0 rather than a failure.
		assertEquals(0, indexFirst.getSmoothingWeight("Anna"), 0);
		indexFirst.setIndex(index);
		indexFirst.setExpertIndex(expertIndex);
		ExpertMaximumLikelihoodTermEstimateModel expertsFirst = new ExpertMaximumLikelihoodTermEstimateModel();
		expertsFirst.setBeta(10);
		expertsFirst.setExpertIndex(expertIndex);
		expertsFirst.setIndex(index);

		for (ExpertMaximumLikelihoodTermEstimateModel tem : new ExpertMaximumLikelihoodTermEstimateModel[] { indexFirst, expertsFirst }) {
			assertEquals(0.3, tem.getEstimate("chicken"), 1e-12);
			assertEquals(0, tem.getEstimate("unknownword"), 0);
			// Anna's weight is 10 / (10 + 14/3) = 30/44, about 0.682.
			assertEquals(anna, tem.getSmoothingWeight("Anna"), 1e-12);
			// Ben owns only d2, with 3 tokens, so his weight is 10 / (10 + 2) = 10/12.
			assertEquals(10 / (10 + 3 * 2 / 3d), tem.getSmoothingWeight("Ben"), 1e-12);
		}
	}
}
