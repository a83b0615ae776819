/*
 * Runs the file collection example with standard output captured and checks that its block of
 * chicken postings is printed once per indexer, which makes two blocks.
 */
package edu.kit.aifb.app;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TerrierFileCollectionRunTest {

	@Test
	public void bothIndexersPrintTheChickenPostings() throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			TerrierFileCollectionTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// doc0.txt holds "chicken" twice, doc1.txt once
		String lines = "docs[0]: [0, 1]\ndocs[1]: [2, 1]\ndocno of docs[0][0]: data/file_collection/doc0.txt\n";
		// Carriage returns are dropped so the comparison holds with either line separator.
		assertEquals(lines + lines, buffer.toString("UTF-8").replace("\r", ""));
	}
}
