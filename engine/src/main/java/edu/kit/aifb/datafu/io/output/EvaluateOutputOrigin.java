/*
 * Sends a request: the method's name becomes the HTTP method, and Turtle is asked for. A non-null
 * payload is written one binding per line as N-Triples. Then the status is checked through
 * EvaluateInputOrigin.check, so 429 and 503 raise RetryLaterException for the caller. The answer
 * is parsed, and its triples go to the triple callback, only when its content type mentions
 * Turtle. I/O failures become UncheckedIOException prefixed with the URI.
 */
package edu.kit.aifb.datafu.io.output;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.consumer.BindingConsumer;
import edu.kit.aifb.datafu.consumer.OriginConsumer;
import edu.kit.aifb.datafu.io.http.RetryLaterException;
import edu.kit.aifb.datafu.io.input.EvaluateInputOrigin;
import edu.kit.aifb.datafu.io.origins.OutputOrigin;
import edu.kit.aifb.datafu.io.origins.RequestOrigin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends a request's method to its URI with the payload as N-Triples, and hands the triples of a
 * Turtle answer to the triple callback.
 */
public class EvaluateOutputOrigin<T extends OutputOrigin> implements OriginConsumer<T> {
    
    static final Logger _log = Logger.getLogger(EvaluateOutputOrigin.class.getName());
    
    protected BindingConsumer _tc;
    
    public void setTripleCallback(BindingConsumer tc) {
        _tc = tc;
    }
    
    /**
     * @throws RetryLaterException when the server answers 429 or 503
     */
    public void consume(T origin) throws InterruptedException, RetryLaterException {
        // Only RequestOrigin carries a method and payload; any other OutputOrigin fails here with
        // ClassCastException.
        RequestOrigin ro = (RequestOrigin)origin;
        URI uri = URI.create(ro.getResource().getLabel());
        _log.log(Level.INFO, "{0} {1}", new Object[]{ro.getMethod(), uri});
        try {
            // The target must be an http or https URI; any other scheme fails this cast.
            HttpURLConnection con = (HttpURLConnection)uri.toURL().openConnection();
            con.setRequestMethod(ro.getMethod().name());
            con.setRequestProperty("Accept", "text/turtle");
            // A null payload sends no body at all, while an empty list still sends an empty
            // N-Triples body.
            if( ro.getPayload()!=null ) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/n-triples");
                try( OutputStream out = con.getOutputStream() ) {
                    for( Binding b: ro.getPayload() ) {
                        // Relies on each binding's string form being one N-Triples statement; the
                        // newline closes the line.
                        out.write((b + "\n").getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
            // Asking for the response code sends the request, so this must come after the body is
            // written.
            EvaluateInputOrigin.check(con, uri);
            String type = con.getContentType();
            try( InputStream in = con.getInputStream() ) {
                // Any other answer is opened and closed without being read as triples.
                if( type!=null && type.contains("turtle") ) {
                    EvaluateInputOrigin.parse(in, uri, _tc);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(uri + ": " + e.getMessage(), e);
        }
    }
}
