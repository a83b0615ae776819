package edu.kit.aifb.datafu.io.queue;

import edu.kit.aifb.datafu.collections.Pile;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.semanticweb.yars.nx.Resource;

/**
 * A pile of origins that asks no host more often than once every delay milliseconds.
 */
public abstract class AbstractPolitePile<T> implements Pile<T> {
    
    /**
     * Milliseconds that must pass between two hand-outs for one host.
     */
    private final long _delay;
    private final Set<T> _seen;
    private final LinkedList<T> _items = new LinkedList<T>();
    private final Map<String, Long> _lastAccess = new HashMap<String, Long>();
    
    /**
     * @param seen the distinct memory, or null to accept duplicates
     */
    public AbstractPolitePile(long delay, Set<T> seen) {
        _delay = delay;
        _seen = seen;
    }
    
    protected abstract Resource getResource(T t);
    
    public synchronized boolean add(T t) {
        // The seen set keeps items after they are taken. An item taken earlier is refused again
        // until clear.
        if( _seen!=null && !_seen.add(t) ) {
            return false;
        }
        return _items.add(t);
    }
    
    /**
     * @return the oldest item whose host was last handed out at least delay ms ago, else null
     */
    public synchronized T take() {
        // Scans oldest first, passing over items whose host is resting. Null can therefore be
        // returned while items remain. With a delay of 1000 and a host handed out at t=0, its
        // items are skipped until t=1000.
        long now = System.currentTimeMillis();
        for( Iterator<T> it = _items.iterator(); it.hasNext(); ) {
            T t = it.next();
            // File URIs have no host, so all of them share the null key and its delay.
            String host = URI.create(getResource(t).getLabel()).getHost();
            Long last = _lastAccess.get(host);
            if( last==null || now-last>=_delay ) {
                it.remove();
                // Records hand-out time, not the end of the request.
                _lastAccess.put(host, now);
                return t;
            }
        }
        return null;
    }
    
    /**
     * Never blocks. It behaves like take, so null does not mean empty.
     */
    public T poll() {
        return take();
    }
    
    public synchronized boolean isEmpty() {
        return _items.isEmpty();
    }
    
    public synchronized int size() {
        return _items.size();
    }
    
    public synchronized void clear() {
        _items.clear();
        // Host times and the seen set are cleared too, so a new round starts without waiting or
        // refusals.
        _lastAccess.clear();
        if( _seen!=null ) {
            _seen.clear();
        }
    }
}
