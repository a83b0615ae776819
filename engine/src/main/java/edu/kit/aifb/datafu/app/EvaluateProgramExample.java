/*
 * Command-line entry that builds a rule plan, picks an engine by name, turns each further argument
 * into a GET request origin, and runs the engine to completion. main creates the sink first,
 * because the query rule in program needs the pile returned for the print consumer as its result
 * target. create gives all three engines the same input, output and sink evaluators. The run
 * follows a fixed order: prime the input origins, start, await idle and finish, then shut down.
 */
package edu.kit.aifb.datafu.app;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.Request;
import edu.kit.aifb.datafu.collections.DistinctFactory;
import edu.kit.aifb.datafu.collections.Pile;
import edu.kit.aifb.datafu.collections.PileFactory;
import edu.kit.aifb.datafu.consumer.impl.BindingConsumerPrint;
import edu.kit.aifb.datafu.engine.AbstractEvaluateProgram;
import edu.kit.aifb.datafu.engine.barrier.EvaluateProgramBarrier;
import edu.kit.aifb.datafu.engine.barrier.QueuesBarrier;
import edu.kit.aifb.datafu.engine.serial.EvaluateProgramSerial;
import edu.kit.aifb.datafu.engine.serial.QueuesSerial;
import edu.kit.aifb.datafu.engine.spinning.EvaluateProgramSpinning;
import edu.kit.aifb.datafu.engine.spinning.QueuesSpinning;
import edu.kit.aifb.datafu.evaluators.EvaluatorPlan;
import edu.kit.aifb.datafu.io.input.EvaluateInputOrigin;
import edu.kit.aifb.datafu.io.origins.InputOrigin;
import edu.kit.aifb.datafu.io.origins.OutputOrigin;
import edu.kit.aifb.datafu.io.origins.RequestOrigin;
import edu.kit.aifb.datafu.io.output.EvaluateOutputOrigin;
import edu.kit.aifb.datafu.io.sink.EvaluateSink;
import edu.kit.aifb.datafu.utils.Config;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.Resource;
import org.semanticweb.yars.nx.Variable;

/**
 * Evaluates a small program over Turtle documents: follows rdfs:seeAlso links, derives
 * ex:knownBy from foaf:knows, prints who is known by whom by name, and POSTs to every ex:notify
 * target.
 *
 * Arguments: serial|barrier|spinning, then files or URLs.
 */
public class EvaluateProgramExample {
    
    static final String RDFS = "http://www.w3.org/2000/01/rdf-schema#";
    static final String FOAF = "http://xmlns.com/foaf/0.1/";
    static final String EX = "http://example.org/";
    
    public static void main(String[] args) throws Exception {
        // An engine name and at least one source are required.
        if( args.length<2 ) {
            System.err.println("usage: serial|barrier|spinning FILE_OR_URL...");
            System.exit(1);
        }
        // Without a logging configuration file, only warnings and above are shown, so the printed
        // bindings are not buried in log lines.
        if( System.getProperty("java.util.logging.config.file")==null ) {
            Logger.getLogger("").setLevel(Level.WARNING);
        }
        
        EvaluateSink evsink = new EvaluateSink();
        // The pile that addSink returns for the print consumer becomes the target of the plan's
        // query rule.
        EvaluatorPlan plan = program(evsink.addSink(new BindingConsumerPrint(System.out)));
        AbstractEvaluateProgram ep = create(args[0], plan, evsink);
        List<InputOrigin> origins = new ArrayList<InputOrigin>();
        for( String arg: Arrays.asList(args).subList(1, args.length) ) {
            // Arguments starting with http:, https: or file: are used as URIs; anything else is a
            // local path, so data.ttl becomes a file: URI of its absolute path.
            URI uri = arg.matches("^(https?|file):.*") ? URI.create(arg) : new File(arg).toURI();
            origins.add(new RequestOrigin(uri, Request.Method.GET));
        }
        ep.primeInputOrigins(origins);
        ep.start();
        ep.awaitIdleAndFinish();
        ep.shutdown();
    }
    
    /**
     * The rules of the example; query results go into the pile.
     */
    static EvaluatorPlan program(Pile<Binding> results) {
        // The same variables are reused across rules; each rule's patterns bind them on their own.
        Variable x = new Variable("x"), y = new Variable("y"), n = new Variable("n");
        EvaluatorPlan plan = new EvaluatorPlan();
        // Each rdfs:seeAlso object y becomes a GET request; unlike the notify rule, the last
        // argument gives no pattern.
        plan.addRequestRule(triples(x, new Resource(RDFS + "seeAlso"), y), Request.Method.GET, y, null);
        // From x foaf:knows y it derives y ex:knownBy x, which the query rule then reads.
        plan.addDerivationRule(triples(x, new Resource(FOAF + "knows"), y), triples(y, new Resource(EX + "knownBy"), x));
        // The body joins two patterns on x, and each match yields y ex:knownByName n into the
        // results pile.
        plan.addQueryRule(triples(y, new Resource(EX + "knownBy"), x, x, new Resource(FOAF + "name"), n), triples(y, new Resource(EX + "knownByName"), n), results);
        // Each ex:notify target y gets a POST, with the pattern x ex:notified y passed as the last
        // argument.
        plan.addRequestRule(triples(x, new Resource(EX + "notify"), y), Request.Method.POST, y, triples(x, new Resource(EX + "notified"), y));
        return plan;
    }
    
    /**
     * Input and output origins are not distinct, so that an origin that answered 429 or 503 is
     * requested again.
     */
    static AbstractEvaluateProgram create(String engine, EvaluatorPlan plan, EvaluateSink evsink) {
        EvaluateInputOrigin<InputOrigin> evinput = new EvaluateInputOrigin<InputOrigin>();
        EvaluateOutputOrigin<OutputOrigin> evoutput = new EvaluateOutputOrigin<OutputOrigin>();
        // FIFO_CAPACITY piles made by this factory hold at most 10000 items; FIFO piles are
        // unbounded.
        PileFactory pfactory = new PileFactory(10000);
        DistinctFactory dfactory = new DistinctFactory();
        switch( engine ) {
        case "serial":
            return new EvaluateProgramSerial(plan, evinput, evoutput, new QueuesSerial(pfactory, dfactory, Config.Distinct.ON, Config.Distinct.ON, Config.Distinct.OFF, Config.Distinct.OFF, Config.Strategy.FIFO, Config.Strategy.FIFO, Config.Strategy.FIFO, Config.Strategy.FIFO, 0), evsink);
        case "barrier":
            // Barrier and spinning take three distinct flags and end with three further numbers;
            // only spinning chooses the bounded FIFO_CAPACITY strategy.
            return new EvaluateProgramBarrier(plan, evinput, evoutput, new QueuesBarrier(pfactory, dfactory, Config.Distinct.ON, Config.Distinct.OFF, Config.Distinct.OFF, Config.Strategy.FIFO, Config.Strategy.FIFO, Config.Strategy.FIFO, Config.Strategy.FIFO, 0), evsink, 2, 2, 1);
        case "spinning":
            return new EvaluateProgramSpinning(plan, evinput, evoutput, new QueuesSpinning(pfactory, dfactory, Config.Distinct.ON, Config.Distinct.OFF, Config.Distinct.OFF, Config.Strategy.FIFO_CAPACITY, Config.Strategy.FIFO, Config.Strategy.FIFO, Config.Strategy.FIFO, 0), evsink, 2, 2, 1);
        default:
            // An unknown engine name fails before anything is primed or started.
            throw new IllegalArgumentException("Unknown engine " + engine);
        }
    }
    
    /**
     * Groups the nodes three by three into triple patterns.
     */
    static List<Node[]> triples(Node... nodes) {
        List<Node[]> patterns = new ArrayList<Node[]>();
        // The loop stops once fewer than three nodes remain, so trailing nodes are dropped: seven
        // nodes give two patterns.
        for( int i=0;i+2<nodes.length;i+=3 ) {
            // Each pattern is a copy, so patterns do not share an array with the argument.
            patterns.add(Arrays.copyOfRange(nodes, i, i+3));
        }
        return patterns;
    }
}
