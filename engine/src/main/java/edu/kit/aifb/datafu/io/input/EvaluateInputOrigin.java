/*
 * Reads an origin by opening a connection to its resource label taken as a URI. For HTTP the
 * client asks for text/turtle and checks the status first; for other schemes such as file it reads
 * directly. The body is parsed as Turtle, and each triple goes to the triple callback. check and
 * parse are static so that EvaluateOutputOrigin reuses them for answers to its requests. Status
 * 429 and 503 give RetryLaterException so the caller can try again later. Other I/O failures
 * become UncheckedIOException and syntax errors become RuntimeException, both prefixed with the
 * URI.
 */
package edu.kit.aifb.datafu.io.input;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.consumer.BindingConsumer;
import edu.kit.aifb.datafu.consumer.OriginConsumer;
import edu.kit.aifb.datafu.io.http.RetryLaterException;
import edu.kit.aifb.datafu.io.origins.InputOrigin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.turtle.ParseException;
import org.semanticweb.yars.turtle.TurtleParseException;
import org.semanticweb.yars.turtle.TurtleParser;

/**
 * Reads the Turtle document of an origin (http, https or file URI) and hands each triple to the
 * triple callback.
 */
public class EvaluateInputOrigin<T extends InputOrigin> implements OriginConsumer<T> {
    
    static final Logger _log = Logger.getLogger(EvaluateInputOrigin.class.getName());
    
    protected BindingConsumer _tc;
    
    public void setTripleCallback(BindingConsumer tc) {
        _tc = tc;
    }
    
    /**
     * @throws RetryLaterException when the server answers 429 or 503
     */
    public void consume(T origin) throws InterruptedException, RetryLaterException {
        // The label must be a valid URI; URI.create throws IllegalArgumentException otherwise,
        // before any connection is made.
        URI uri = URI.create(origin.getResource().getLabel());
        _log.log(Level.INFO, "GET {0}", uri);
        try {
            URLConnection con = uri.toURL().openConnection();
            // Connections that are not HTTP get neither the Accept header nor a status check.
            if( con instanceof HttpURLConnection ) {
                con.setRequestProperty("Accept", "text/turtle");
                check((HttpURLConnection)con, uri);
            }
            try( InputStream in = con.getInputStream() ) {
                parse(in, uri, _tc);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(uri + ": " + e.getMessage(), e);
        }
    }
    
    /**
     * Throws RetryLaterException for 429 and 503, IOException for any other error status.
     */
    public static void check(HttpURLConnection con, URI uri) throws IOException, RetryLaterException {
        int status = con.getResponseCode();
        // Tested before the general error range so that 429 and 503 become RetryLaterException,
        // not IOException. For example, 503 gives RetryLaterException, 404 gives IOException, and
        // 200 passes.
        if( status==429 || status==503 ) {
            throw new RetryLaterException(uri + " answered " + status);
        }
        if( status>=400 ) {
            throw new IOException(uri + " answered " + status);
        }
    }
    
    /**
     * Parses Turtle against the base URI and hands each triple to the callback.
     */
    public static void parse(InputStream in, URI base, BindingConsumer tc) throws InterruptedException {
        TurtleParser tp = new TurtleParser();
        try {
            // The whole document is parsed against the base before anything is handed on. Relative
            // IRIs such as <b> resolve against it, and a syntax error means no triple of that
            // document reaches the callback.
            tp.parse(in, StandardCharsets.UTF_8, base);
        } catch (TurtleParseException | ParseException e) {
            throw new RuntimeException(base + ": " + e.getMessage(), e);
        }
        for( Node[] nx: tp ) {
            // Only after a complete parse does the callback run, once per triple; an
            // InterruptedException from it stops the rest of the document.
            tc.consume(new Binding(nx));
        }
    }
}
