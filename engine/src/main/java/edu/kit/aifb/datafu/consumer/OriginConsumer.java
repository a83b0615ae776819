/*
 * Processes one origin; RetryLaterException signals that it should be processed again later.
 */
package edu.kit.aifb.datafu.consumer;

import edu.kit.aifb.datafu.io.http.RetryLaterException;

public interface OriginConsumer<T> {
    
    public void consume(T origin) throws InterruptedException, RetryLaterException;
}
