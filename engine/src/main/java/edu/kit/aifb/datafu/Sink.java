package edu.kit.aifb.datafu;

import edu.kit.aifb.datafu.consumer.BindingConsumer;

import java.io.IOException;

/**
 * Receives the results of a query.
 */
public interface Sink extends BindingConsumer {
    
    /**
     * Ends the output of results and may fail with an IOException.
     */
    public void close() throws IOException;
}
