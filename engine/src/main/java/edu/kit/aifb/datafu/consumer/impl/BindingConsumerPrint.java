/*
 * Sink that writes each binding's line to a print stream. Closing only flushes the stream and
 * leaves it open, so System.out stays usable afterwards.
 */
package edu.kit.aifb.datafu.consumer.impl;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.Sink;

import java.io.PrintStream;

/**
 * Prints each binding as one line.
 */
public class BindingConsumerPrint implements Sink {
    
    private final PrintStream _out;
    
    public BindingConsumerPrint(PrintStream out) {
        _out = out;
    }
    
    public void consume(Binding b) {
        _out.println(b);
    }
    
    public void close() {
        _out.flush();
    }
}
