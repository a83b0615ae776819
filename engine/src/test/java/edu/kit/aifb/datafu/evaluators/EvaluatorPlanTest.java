/*
 * Drives EvaluatorPlan by registering rules and then feeding triples through consume, while the
 * callbacks set in the constructor collect derived triples, input origins and output origins into
 * plain lists that the assertions compare. JUnit builds a fresh instance for each test, so the
 * lists and the plan start empty every time. The tests check that a two-pattern join fires
 * whichever triple arrives first, that a repeated triple derives nothing new, that reset drops
 * stored triples, that a repeated variable must match one node, and that request rules route GET
 * to the input side and PUT to the output side.
 */
package edu.kit.aifb.datafu.evaluators;

import static org.junit.Assert.assertEquals;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.Request;
import edu.kit.aifb.datafu.io.origins.InputOrigin;
import edu.kit.aifb.datafu.io.origins.OutputOrigin;
import edu.kit.aifb.datafu.io.origins.RequestOrigin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.Resource;
import org.semanticweb.yars.nx.Variable;

public class EvaluatorPlanTest {
	static Resource r(String name) {
		return new Resource("http://ex.org/" + name);
	}

	/**
	 * Shared rule variables; a variable used twice in one rule must bind to the same node.
	 */
	static final Variable X = new Variable("x"), Y = new Variable("y"), Z = new Variable("z");

	final List<Binding> derived = new ArrayList<Binding>();
	final List<InputOrigin> inputs = new ArrayList<InputOrigin>();
	final List<OutputOrigin> outputs = new ArrayList<OutputOrigin>();
	final EvaluatorPlan plan = new EvaluatorPlan();

	public EvaluatorPlanTest() {
		// Callbacks are wired before any rule or triple, so nothing derived is lost.
		plan.setDerivationCallback(derived::add);
		plan.setOriginCallback(inputs::add, outputs::add);
	}

	@Test
	public void joinsANewTripleWithTheStoredOnesInEitherOrder() throws Exception {
		// ?x p ?y . ?y q ?z -> ?x r ?z
		plan.addDerivationRule(Arrays.asList(new Node[] { X, r("p"), Y }, new Node[] { Y, r("q"), Z }), Collections.singletonList(new Node[] { X, r("r"), Z }));
		// Arrives before any p triple, so nothing is derived yet; the plan must keep it for a
		// later join.
		plan.consume(new Binding(r("b"), r("q"), r("c")));
		// Joins with the stored b q c on ?y = b and derives a r c.
		plan.consume(new Binding(r("a"), r("p"), r("b")));
		// A repeat of the previous triple; the singleton assertion shows it yields no second a r
		// c.
		plan.consume(new Binding(r("a"), r("p"), r("b")));
		// Has no x q ? partner, so it derives nothing.
		plan.consume(new Binding(r("a"), r("p"), r("x")));
		assertEquals(Collections.singletonList(new Binding(r("a"), r("r"), r("c"))), derived);

		// Reset forgets the stored triples but does not touch the test's derived list.
		plan.reset();
		plan.consume(new Binding(r("a"), r("p"), r("b")));
		// Still 1: after reset, b q c is gone, so a p b finds no partner.
		assertEquals(1, derived.size());
	}

	@Test
	public void aVariableBoundTwiceMustMatchTheSameNode() throws Exception {
		// X sits as both subject and object, so a p b fails and only a p a matches.
		plan.addDerivationRule(Collections.singletonList(new Node[] { X, r("p"), X }), Collections.singletonList(new Node[] { X, r("self"), X }));
		plan.consume(new Binding(r("a"), r("p"), r("b")));
		plan.consume(new Binding(r("a"), r("p"), r("a")));
		assertEquals(Collections.singletonList(new Binding(r("a"), r("self"), r("a"))), derived);
	}

	@Test
	public void getRequestsGoToInputOtherMethodsToOutput() throws Exception {
		// A GET rule whose target is the node bound to Y, with no payload.
		plan.addRequestRule(Collections.singletonList(new Node[] { X, r("link"), Y }), Request.Method.GET, Y, null);
		// Z appears only in the payload pattern, never in the body, so it stays unbound.
		plan.addRequestRule(Collections.singletonList(new Node[] { X, r("notify"), Y }), Request.Method.PUT, Y, Collections.singletonList(new Node[] { X, r("seen"), Z }));
		plan.consume(new Binding(r("a"), r("link"), r("b")));
		plan.consume(new Binding(r("a"), r("notify"), r("c")));
		// GET requests reach the input callback; the PUT below reaches the output callback.
		assertEquals(Collections.singletonList(new RequestOrigin(r("b"), Request.Method.GET)), inputs);
		// a payload pattern with an unbound variable is left out
		assertEquals(Collections.singletonList(new RequestOrigin(r("c"), Request.Method.PUT, Collections.<Binding>emptyList())), outputs);
	}
}
