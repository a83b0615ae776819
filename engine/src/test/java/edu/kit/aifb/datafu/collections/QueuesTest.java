/*
 * Tests QueuesSerial and the piles behind it by pushing items through its consumers and reading
 * them back with the poll methods. The tests cover four behaviours: a distinct queue that keeps
 * refusing an item after it was polled until reset; a configuration with every distinct switch off
 * that keeps duplicates; a capacity pile whose add refuses when full while put blocks until
 * another thread takes; and an origin queue that holds back a second request to the same host for
 * the configured wait. Each test builds its own queues, so the only shared state is the constant
 * TRIPLE.
 */
package edu.kit.aifb.datafu.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.kit.aifb.datafu.Binding;
import edu.kit.aifb.datafu.Request;
import edu.kit.aifb.datafu.engine.serial.QueuesSerial;
import edu.kit.aifb.datafu.io.origins.RequestOrigin;
import edu.kit.aifb.datafu.utils.Config;

import java.net.URI;

import org.junit.Test;
import org.semanticweb.yars.nx.Resource;

public class QueuesTest {
	/**
	 * One fixed triple that the first two tests feed in twice to make a duplicate.
	 */
	static final Binding TRIPLE = new Binding(new Resource("http://ex.org/s"), new Resource("http://ex.org/p"), new Resource("http://ex.org/o"));

	static RequestOrigin get(String uri) {
		return new RequestOrigin(URI.create(uri), Request.Method.GET);
	}

	@Test
	public void distinctQueueRefusesWhatItHeldUntilReset() throws Exception {
		// The two-argument constructor is used here; the assertions below hold only if its derived
		// queue drops duplicates.
		QueuesSerial queues = new QueuesSerial(new PileFactory(10), new DistinctFactory());
		queues.getDerivedConsumer().consume(TRIPLE);
		queues.getDerivedConsumer().consume(TRIPLE);
		assertEquals(1, queues.getDerivedTriplesQueue().size());
		assertEquals(TRIPLE, queues.pollDerivedTriple());
		// Consumed after it was polled out: the queue no longer holds it, yet it is still refused,
		// so the distinct memory outlives removal.
		queues.getDerivedConsumer().consume(TRIPLE);
		assertNull(queues.pollDerivedTriple());
		// Reset clears that memory, which is why the same triple is accepted again below.
		queues.reset();
		queues.getDerivedConsumer().consume(TRIPLE);
		assertEquals(TRIPLE, queues.pollDerivedTriple());
	}

	@Test
	public void queueWithoutDistinctKeepsDuplicates() throws Exception {
		// All four distinct switches are OFF; the last argument is the one the polite test sets to
		// 300 as its wait, here 0.
		QueuesSerial queues = new QueuesSerial(new PileFactory(10), new DistinctFactory(), Config.Distinct.OFF, Config.Distinct.OFF, Config.Distinct.OFF, Config.Distinct.OFF, Config.Strategy.FIFO, Config.Strategy.FIFO, Config.Strategy.FIFO, Config.Strategy.FIFO, 0);
		queues.getBaseConsumer().consume(TRIPLE);
		queues.getBaseConsumer().consume(TRIPLE);
		assertEquals(2, queues.getBaseTriplesQueue().size());
	}

	@Test
	public void capacityPileRefusesWhenFullAndPutWaitsForRoom() throws Exception {
		// The cast relies on FIFO_CAPACITY giving a BlockingPile; PileFactory(2) bounds it at two
		// items.
		final BlockingPile<String> pile = (BlockingPile<String>) new PileFactory(2).<String>create(Config.Strategy.FIFO_CAPACITY, null);
		assertTrue(pile.add("a"));
		assertTrue(pile.add("b"));
		// A full pile answers add with false rather than blocking or throwing.
		assertFalse(pile.add("c"));
		Thread taker = new Thread(() -> {
			try {
				// The 50 ms pause lets the main thread reach put while the pile is still full, so
				// put has to wait; take then removes the oldest item, "a".
				Thread.sleep(50);
				pile.take();
			} catch (InterruptedException e) {
			}
		});
		taker.start();
		// Returns only after the taker freed a slot, leaving b then c in FIFO order.
		pile.put("c");
		// Joining makes sure the take has finished before size is checked.
		taker.join();
		assertEquals(2, pile.size());
		assertEquals("b", pile.poll());
		assertEquals("c", pile.poll());
	}

	@Test
	public void politeQueueWaitsBetweenRequestsToOneHost() throws Exception {
		// The final 300 is the wait between two requests to one host.
		QueuesSerial queues = new QueuesSerial(new PileFactory(10), new DistinctFactory(), Config.Distinct.ON, Config.Distinct.ON, Config.Distinct.ON, Config.Distinct.ON, Config.Strategy.FIFO, Config.Strategy.FIFO, Config.Strategy.FIFO, Config.Strategy.FIFO, 300);
		queues.getInputOriginConsumer().consume(get("http://one.example/x"));
		queues.getInputOriginConsumer().consume(get("http://one.example/y"));
		queues.getInputOriginConsumer().consume(get("http://two.example/z"));
		// A repeat of the first origin, dropped by the distinct switch, hence a size of 3, not 4.
		queues.getInputOriginConsumer().consume(get("http://one.example/x"));
		assertEquals(3, queues.getInputOriginsQueue().size());
		assertEquals(get("http://one.example/x"), queues.pollInputOrigin());
		// y is passed over because one.example was just served; z, on another host, comes first.
		assertEquals(get("http://two.example/z"), queues.pollInputOrigin());
		// Only y is left and its host is still inside the 300 ms wait, so poll gives null instead
		// of blocking.
		assertNull(queues.pollInputOrigin());
		// Once the wait has passed, y is handed out.
		Thread.sleep(300);
		assertEquals(get("http://one.example/y"), queues.pollInputOrigin());
		assertTrue(queues.getInputOriginsQueue().isEmpty());
	}
}
