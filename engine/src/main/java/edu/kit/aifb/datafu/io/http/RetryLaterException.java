package edu.kit.aifb.datafu.io.http;

/**
 * The origin asked to be requested again later (HTTP 429 or 503).
 */
public class RetryLaterException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Checked, so every consume that can meet a 429 or 503 must declare or handle it.
     */
    public RetryLaterException(String message) {
        super(message);
    }
}
