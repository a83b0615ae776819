package edu.kit.aifb.datafu;

/**
 * HTTP requests that a rule can issue.
 */
public final class Request {
    
    public enum Method { GET, PUT, POST, DELETE }
    
    /**
     * Only a holder for Method and never instantiated.
     */
    private Request() {
    }
}
