/*
 * Runs the example program end to end against DocumentServer with the serial, barrier and spinning
 * engines, capturing what it prints. Besides the results, the tests check how often each document
 * was fetched and what was posted. A two-round test checks that reset lets the serial and barrier
 * engines give the same results again, and another checks that the spinning engine refuses reset.
 * One spinning test forces input to arrive just after the other queues were seen empty, to show
 * that the engine still waits for it.
 */
package edu.kit.aifb.datafu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.Request;
import edu.kit.aifb.datafu.Sink;
import edu.kit.aifb.datafu.collections.DistinctFactory;
import edu.kit.aifb.datafu.collections.Pile;
import edu.kit.aifb.datafu.collections.PileFactory;
import edu.kit.aifb.datafu.consumer.BindingConsumer;
import edu.kit.aifb.datafu.engine.AbstractEvaluateProgram;
import edu.kit.aifb.datafu.engine.spinning.EvaluateProgramSpinning;
import edu.kit.aifb.datafu.engine.spinning.QueuesSpinning;
import edu.kit.aifb.datafu.evaluators.EvaluatorPlan;
import edu.kit.aifb.datafu.io.http.RetryLaterException;
import edu.kit.aifb.datafu.io.input.EvaluateInputOrigin;
import edu.kit.aifb.datafu.io.origins.InputOrigin;
import edu.kit.aifb.datafu.io.origins.OutputOrigin;
import edu.kit.aifb.datafu.io.origins.RequestOrigin;
import edu.kit.aifb.datafu.io.output.EvaluateOutputOrigin;
import edu.kit.aifb.datafu.io.sink.EvaluateSink;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class EvaluateProgramExampleTest {
	/**
	 * Sorted order, as run and the TreeSet comparisons produce.
	 */
	static final String RESULTS = "<http://example.org/a> <http://example.org/knownByName> \"B\" .\n"
			+ "<http://example.org/b> <http://example.org/knownByName> \"A\" .\n";

	/**
	 * Runs the example with one engine over the documents of the server; gives the sorted lines it
	 * prints.
	 */
	private String run(String engine, DocumentServer server) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// System.out is replaced for the whole process and restored in finally even if main
		// throws. Tests that print in parallel would mix into the buffer.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			EvaluateProgramExample.main(new String[] { engine, server.url("/a") });
		} finally {
			System.setOut(out);
		}
		// Sorting makes the check independent of the order in which parallel engines print, but
		// the set also merges a line printed twice.
		Set<String> lines = new TreeSet<String>(Arrays.asList(buffer.toString("UTF-8").split("\n")));
		return String.join("\n", lines) + "\n";
	}

	private void evaluates(String engine) throws Exception {
		try (DocumentServer server = new DocumentServer()) {
			String inbox = server.url("/inbox");
			String answer = "<" + inbox + "> <http://example.org/received> \"yes\" .\n";
			assertEquals(answer + RESULTS, run(engine, server));
			// /b answered 503 once and was requested again; /bad was read and skipped
			assertEquals(Integer.valueOf(2), server.requests.get("GET /b"));
			// /bad is fetched once; it answers 200 with HTML, so nothing from it is parsed or
			// retried.
			assertEquals(Integer.valueOf(1), server.requests.get("GET /bad"));
			// the POST to /inbox answered 503 once and was sent again
			String payload = "<http://example.org/a> <http://example.org/notified> <" + inbox + "> .\n";
			// The body matches the request rule's payload, instantiated with ?x bound to ex:a and
			// the inbox IRI.
			assertEquals(Arrays.asList(payload, payload), server.posted);
		}
	}

	@Test
	public void serialEngineEvaluatesTheProgram() throws Exception {
		evaluates("serial");
	}

	@Test
	public void barrierEngineEvaluatesTheProgram() throws Exception {
		evaluates("barrier");
	}

	@Test
	public void spinningEngineEvaluatesTheProgram() throws Exception {
		evaluates("spinning");
	}

	/**
	 * The example's program, whose results go into the list as lines.
	 */
	private static EvaluatorPlan program(EvaluateSink evsink, final List<String> results) {
		return EvaluateProgramExample.program(evsink.addSink(new Sink() {
			public void consume(Binding b) {
				// Each binding becomes one line; close has nothing to release.
				results.add(b + "\n");
			}

			public void close() {
			}
		}));
	}

	/**
	 * The input worker hands on its triples just after the spinning engine saw the queues empty,
	 * and is idle by the time its flag is read: the engine still ends only once they are evaluated.
	 */
	@Test(timeout = 20000)
	public void spinningEngineEndsOnlyWhenNothingIsLeft() throws Exception {
		// The phases only move forward: the input reader sets 1 and then 2, and the empty input
		// poll moves 2 to 3.
		final AtomicInteger phase = new AtomicInteger(); // 1 reading, 2 triples handed on, 3 input worker idle
		EvaluateInputOrigin<InputOrigin> evinput = new EvaluateInputOrigin<InputOrigin>() {
			public void consume(InputOrigin origin) throws InterruptedException, RetryLaterException {
				phase.set(1);
				Thread.sleep(50);
				BindingConsumer tc = _tc;
				List<Binding> read = new ArrayList<Binding>();
				// The triples are collected first and handed on in one burst after the 50 ms
				// pause, so they arrive after the rest of the engine has been seen idle.
				_tc = read::add;
				super.consume(origin);
				_tc = tc;
				for (Binding b : read) {
					tc.consume(b);
				}
				phase.set(2);
			}
		};
		QueuesSpinning queues = new QueuesSpinning(new PileFactory(10000), new DistinctFactory()) {
			public InputOrigin pollInputOrigin() throws InterruptedException {
				InputOrigin o = super.pollInputOrigin();
				if (o == null) {
					// An empty poll after the triples were handed on is the input worker going
					// idle; compareAndSet leaves phases 1 and 3 alone.
					phase.compareAndSet(2, 3);
				}
				return o;
			}

			public Pile<OutputOrigin> getOutputOriginsQueue() {
				// the other queues were seen empty while the input was read
				if (phase.get() == 1 || phase.get() == 2) {
					// A caller arriving while the input is read is held until the input worker is
					// idle, then about 100000 ns (0.1 ms) more, after its triples are already
					// queued.
					while (phase.get() != 3) {
						Thread.onSpinWait();
					}
					for (long t = System.nanoTime(); System.nanoTime() - t < 100000;) {
						Thread.onSpinWait();
					}
				}
				return super.getOutputOriginsQueue();
			}
		};
		List<String> results = new CopyOnWriteArrayList<String>();
		EvaluateSink evsink = new EvaluateSink();
		EvaluatorPlan plan = program(evsink, results);
		AbstractEvaluateProgram ep = new EvaluateProgramSpinning(plan, evinput, new EvaluateOutputOrigin<OutputOrigin>(), queues, evsink, 1, 1, 1);
		// The file path is relative to the working directory, so the test expects to run from the
		// engine module.
		ep.primeInputOrigins(Collections.<InputOrigin>singletonList(new RequestOrigin(new File("data/alice.ttl").toURI(), Request.Method.GET)));
		ep.start();
		ep.awaitIdleAndFinish();
		ep.shutdown();
		// Four results show that the triples handed on late were still evaluated before the engine
		// finished.
		assertEquals("<http://example.org/alice> <http://example.org/knownByName> \"Bob\" .\n"
				+ "<http://example.org/alice> <http://example.org/knownByName> \"Carol\" .\n"
				+ "<http://example.org/bob> <http://example.org/knownByName> \"Alice\" .\n"
				+ "<http://example.org/carol> <http://example.org/knownByName> \"Bob\" .\n", String.join("", new TreeSet<String>(results)));
	}

	/**
	 * Two rounds: the plan and the queues forget the first round, so the second gives the same
	 * results again.
	 */
	private void evaluatesTwoRounds(String engine) throws Exception {
		try (DocumentServer server = new DocumentServer()) {
			List<String> results = new CopyOnWriteArrayList<String>();
			EvaluateSink evsink = new EvaluateSink();
			EvaluatorPlan plan = program(evsink, results);
			AbstractEvaluateProgram ep = EvaluateProgramExample.create(engine, plan, evsink);
			List<InputOrigin> a = Collections.<InputOrigin>singletonList(new RequestOrigin(URI.create(server.url("/a")), Request.Method.GET));
			ep.primeInputOrigins(a);
			ep.start();
			ep.awaitIdleAndReset(0);
			assertEquals(RESULTS, String.join("", new TreeSet<String>(results)));
			results.clear();
			// The same origin is primed again; it is only read a second time if the first round's
			// distinct memory was cleared.
			ep.primeInputOrigins(a);
			ep.awaitIdleAndFinish();
			ep.shutdown();
			assertEquals(RESULTS, String.join("", new TreeSet<String>(results)));
			// The first round posts twice, once answered 503 and once retried. The second round
			// posts once, because the inbox's counter is past 1 and answers 200 straight away.
			assertEquals(3, server.posted.size());
			assertTrue(ep.getState() == AbstractEvaluateProgram.State.DONE);
		}
	}

	@Test
	public void serialEngineResetsBetweenRounds() throws Exception {
		evaluatesTwoRounds("serial");
	}

	@Test
	public void barrierEngineResetsBetweenRounds() throws Exception {
		evaluatesTwoRounds("barrier");
	}

	@Test(expected = UnsupportedOperationException.class)
	public void spinningEngineOffersNoReset() throws Exception {
		// This engine only has to refuse reset; no origins are primed and nothing is started.
		EvaluateProgramExample.create("spinning", new EvaluatorPlan(), new EvaluateSink()).awaitIdleAndReset(0);
	}
}
