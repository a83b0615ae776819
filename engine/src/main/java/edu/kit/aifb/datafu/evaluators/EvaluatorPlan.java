/*
 * Evaluates a program's rules incrementally. Each new triple is stored once, matched against every
 * body pattern of every rule, and for each pattern it matches, the rule's other patterns are
 * joined against all stored triples. Each complete variable assignment fires the rule. A request
 * rule sends a RequestOrigin to the input callback for GET and to the output callback for other
 * methods. A query rule puts the instantiated head triples into its pile, and a derivation rule
 * passes them to the derivation callback. Storing and matching run under the instance lock, while
 * firing runs afterwards outside it, so a slow callback such as an HTTP request does not keep
 * other threads from storing triples.
 */
package edu.kit.aifb.datafu.evaluators;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.Request;
import edu.kit.aifb.datafu.collections.Pile;
import edu.kit.aifb.datafu.consumer.BindingConsumer;
import edu.kit.aifb.datafu.consumer.OriginConsumer;
import edu.kit.aifb.datafu.io.http.RetryLaterException;
import edu.kit.aifb.datafu.io.origins.InputOrigin;
import edu.kit.aifb.datafu.io.origins.OutputOrigin;
import edu.kit.aifb.datafu.io.origins.RequestOrigin;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.Resource;
import org.semanticweb.yars.nx.Variable;

/**
 * The rules of a program. Each new triple is stored and joined with the triples stored so far;
 * every complete match fires the rule's head: derived triples, a request, or query results.
 */
public class EvaluatorPlan implements BindingConsumer {
    
    static final Logger _log = Logger.getLogger(EvaluatorPlan.class.getName());
    
    /**
     * The kind of rule follows from the fields: a non-null _method marks a request rule, with
     * _head as its optional payload. Otherwise a non-null _sink marks a query rule, and the
     * remaining case is a derivation rule. _target may be a variable that is bound only when the
     * rule fires.
     */
    static class Rule {
        List<Node[]> _body;
        List<Node[]> _head;
        Request.Method _method;
        Node _target;
        Pile<Binding> _sink;
    }
    
    private final List<Rule> _rules = new ArrayList<Rule>();
    /**
     * _stored rejects duplicates. _all keeps every stored triple for patterns whose predicate is a
     * variable. _byPredicate indexes the same triples by their second node for patterns with a
     * fixed predicate.
     */
    private final Set<Binding> _stored = new HashSet<Binding>();
    private final Map<Node, List<Binding>> _byPredicate = new HashMap<Node, List<Binding>>();
    private final List<Binding> _all = new ArrayList<Binding>();
    
    /**
     * These callbacks must be set before a rule of the matching kind fires; fire calls them
     * without a null check.
     */
    private BindingConsumer _derivations;
    private OriginConsumer<InputOrigin> _inputs;
    private OriginConsumer<OutputOrigin> _outputs;
    
    public void setDerivationCallback(BindingConsumer derivations) {
        _derivations = derivations;
    }
    
    public void setOriginCallback(OriginConsumer<InputOrigin> inputs, OriginConsumer<OutputOrigin> outputs) {
        _inputs = inputs;
        _outputs = outputs;
    }
    
    /**
     * Each match of the body derives the head triples.
     */
    public void addDerivationRule(List<Node[]> body, List<Node[]> head) {
        addRule(body, head, null, null, null);
    }
    
    /**
     * Each match of the body issues a request to the target, with the payload triples (or null).
     */
    public void addRequestRule(List<Node[]> body, Request.Method method, Node target, List<Node[]> payload) {
        addRule(body, payload, method, target, null);
    }
    
    /**
     * Each match of the body puts the head triples into the sink pile.
     */
    public void addQueryRule(List<Node[]> body, List<Node[]> head, Pile<Binding> sink) {
        addRule(body, head, null, null, sink);
    }
    
    private void addRule(List<Node[]> body, List<Node[]> head, Request.Method method, Node target, Pile<Binding> sink) {
        Rule r = new Rule();
        r._body = body;
        r._head = head;
        r._method = method;
        r._target = target;
        r._sink = sink;
        _rules.add(r);
    }
    
    public void consume(Binding b) throws InterruptedException {
        // Each entry pairs a rule with a full assignment. Rule keeps identity equality while the
        // map compares by content, so the same rule reached with the same bindings from two body
        // positions fires once, in discovery order.
        Set<Map.Entry<Rule, Map<Node, Node>>> matches = new LinkedHashSet<Map.Entry<Rule, Map<Node, Node>>>();
        synchronized( this ) {
            // A triple already stored fires nothing, which also stops a derivation from feeding
            // itself in a loop.
            if( !_stored.add(b) ) {
                return;
            }
            _all.add(b);
            // The index key is the second node, so a binding is expected to have at least two
            // nodes.
            _byPredicate.computeIfAbsent(b.getNodes()[1], p -> new ArrayList<Binding>()).add(b);
            for( Rule r: _rules ) {
                for( int i=0;i<r._body.size();i++ ) {
                    // The new triple is already in _all and the index, so the other patterns may
                    // also match it, as in a rule joining a triple with itself.
                    Map<Node, Node> env = match(r._body.get(i), b, new HashMap<Node, Node>());
                    if( env!=null ) {
                        join(r, 0, i, env, matches);
                    }
                }
            }
        }
        for( Map.Entry<Rule, Map<Node, Node>> m: matches ) {
            fire(m.getKey(), m.getValue());
        }
    }
    
    /**
     * Forgets the stored triples.
     */
    public synchronized void reset() {
        _stored.clear();
        _all.clear();
        _byPredicate.clear();
    }
    
    /**
     * Fills the body patterns from index k onwards, skipping the pattern at skip, which the new
     * triple already bound. Example: body [?x knows ?y], [?y name ?n] and new triple (b name "B")
     * at skip 1 give {?y=b, ?n="B"}. At k=0 the predicate knows is looked up in the index, and a
     * stored (a knows b) adds ?x=a. At k=1 the pattern is skipped, and at k=2 the match is
     * recorded.
     */
    private void join(Rule r, int k, int skip, Map<Node, Node> env, Set<Map.Entry<Rule, Map<Node, Node>>> matches) {
        if( k==r._body.size() ) {
            matches.add(new AbstractMap.SimpleEntry<Rule, Map<Node, Node>>(r, env));
            return;
        }
        if( k==skip ) {
            join(r, k+1, skip, env, matches);
            return;
        }
        Node[] pattern = r._body.get(k);
        Node p = substitute(pattern[1], env);
        // A predicate that is still a variable after substitution has to scan every stored triple.
        // A fixed predicate with no stored triple gives null and ends this branch.
        List<Binding> candidates = p instanceof Variable ? _all : _byPredicate.get(p);
        if( candidates==null ) {
            return;
        }
        for( Binding c: candidates ) {
            // Each candidate extends its own copy of the environment, so sibling branches do not
            // see each other's bindings.
            Map<Node, Node> e = match(pattern, c, new HashMap<Node, Node>(env));
            if( e!=null ) {
                join(r, k+1, skip, e, matches);
            }
        }
    }
    
    /**
     * @return env extended so that the pattern equals the binding, or null where it can not
     */
    private static Map<Node, Node> match(Node[] pattern, Binding b, Map<Node, Node> env) {
        Node[] nodes = b.getNodes();
        if( nodes.length!=pattern.length ) {
            return null;
        }
        // A variable repeated in a pattern is bound at its first position and then compared at
        // later ones. For example, (?x knows ?x) against (a knows b) binds ?x to a, then fails
        // because a differs from b. env is changed in place, which is why callers pass a fresh
        // map.
        for( int i=0;i<pattern.length;i++ ) {
            Node n = substitute(pattern[i], env);
            if( n instanceof Variable ) {
                env.put(n, nodes[i]);
            } else if( !n.equals(nodes[i]) ) {
                return null;
            }
        }
        return env;
    }
    
    /**
     * Only keys of the environment are replaced; any other node, including an unbound variable,
     * comes back unchanged.
     */
    private static Node substitute(Node n, Map<Node, Node> env) {
        Node v = env.get(n);
        return v==null ? n : v;
    }
    
    /**
     * The patterns with their variables bound; a pattern with an unbound variable is left out.
     */
    private static List<Binding> instantiate(List<Node[]> patterns, Map<Node, Node> env) {
        List<Binding> triples = new ArrayList<Binding>();
        for( Node[] pattern: patterns ) {
            Node[] nodes = new Node[pattern.length];
            for( int i=0;i<pattern.length;i++ ) {
                nodes[i] = substitute(pattern[i], env);
            }
            // A head variable that the body never binds makes its triple disappear without notice.
            if( !hasVariable(nodes) ) {
                triples.add(new Binding(nodes));
            }
        }
        return triples;
    }
    
    private static boolean hasVariable(Node[] nodes) {
        for( Node n: nodes ) {
            if( n instanceof Variable ) {
                return true;
            }
        }
        return false;
    }
    
    private void fire(Rule r, Map<Node, Node> env) throws InterruptedException {
        if( r._method!=null ) {
            Node target = substitute(r._target, env);
            // A target that is a literal or an unbound variable cannot be requested, so the match
            // is logged and dropped.
            if( !( target instanceof Resource ) ) {
                _log.log(Level.WARNING, "Request target {0} is no resource", target);
                return;
            }
            // A rule without a payload sends null rather than an empty list, which later decides
            // whether the request gets a body.
            RequestOrigin ro = new RequestOrigin((Resource)target, r._method, r._head==null ? null : instantiate(r._head, env));
            try {
                if( r._method==Request.Method.GET ) {
                    _inputs.consume(ro);
                } else {
                    _outputs.consume(ro);
                }
            } catch (RetryLaterException e) {
                _log.log(Level.WARNING, "{0}: {1}", new Object[]{ro, e.getMessage()});
            }
        } else {
            for( Binding b: instantiate(r._head, env) ) {
                // A query rule's triples never reach the derivation callback, so they are not
                // evaluated further.
                if( r._sink!=null ) {
                    r._sink.add(b);
                } else {
                    _derivations.consume(b);
                }
            }
        }
    }
}
