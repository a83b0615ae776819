/*
 * Describes one request: the target resource, the method, and an optional payload of triples. The
 * same object can be queued as input or as output. equals and hashCode cover all three parts, so
 * requests that differ only in payload count as different where origins are deduplicated.
 */
package edu.kit.aifb.datafu.io.origins;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.Request;

import java.net.URI;
import java.util.List;
import java.util.Objects;

import org.semanticweb.yars.nx.Resource;

/**
 * A request with its method, target and optional payload; a GET request is read as input.
 */
public class RequestOrigin implements InputOrigin, OutputOrigin {
    
    private final Resource _resource;
    private final Request.Method _method;
    private final List<Binding> _payload;
    
    /**
     * The URI's string form becomes the resource label, which the evaluators parse back with
     * URI.create.
     */
    public RequestOrigin(URI uri, Request.Method method) {
        this(new Resource(uri.toString()), method, null);
    }
    
    public RequestOrigin(Resource resource, Request.Method method) {
        this(resource, method, null);
    }
    
    public RequestOrigin(Resource resource, Request.Method method, List<Binding> payload) {
        _resource = resource;
        _method = method;
        _payload = payload;
    }
    
    public Resource getResource() {
        return _resource;
    }
    
    public Request.Method getMethod() {
        return _method;
    }
    
    /**
     * @return the triples sent with the request, or null
     */
    public List<Binding> getPayload() {
        return _payload;
    }
    
    @Override
    public boolean equals(Object o) {
        if( !( o instanceof RequestOrigin ) ) {
            return false;
        }
        RequestOrigin ro = (RequestOrigin)o;
        // Objects.equals treats two null payloads as equal, while a null payload and an empty list
        // are not equal.
        return _method==ro._method && _resource.equals(ro._resource) && Objects.equals(_payload, ro._payload);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(_method, _resource, _payload);
    }
    
    @Override
    public String toString() {
        // The payload is left out, so log lines for requests that differ only in payload look the
        // same.
        return _method + " " + _resource;
    }
}
