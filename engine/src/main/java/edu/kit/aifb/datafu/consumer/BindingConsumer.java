/*
 * Receives bindings one at a time; a consumer may block and be interrupted.
 */
package edu.kit.aifb.datafu.consumer;

import edu.kit.aifb.datafu.Binding;

public interface BindingConsumer {
    
    public void consume(Binding b) throws InterruptedException;
}
