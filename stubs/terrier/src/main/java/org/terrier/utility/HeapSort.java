/* Stand-in for the Terrier 3 IR library, which no registry serves: see README.md. */
package org.terrier.utility;

import java.util.Arrays;
import java.util.Comparator;

public class HeapSort {
	/** Moves the k largest scores first, in descending order, with their ids and occurrences. */
	public static void descendingHeapSort(double[] scores, int[] ids, short[] occurrences, int k) {
		Integer[] order = new Integer[scores.length];
		for (int i = 0; i < order.length; i++)
			order[i] = i;
		Arrays.sort(order, Comparator.comparingDouble((Integer i) -> scores[i]).reversed());
		double[] s = scores.clone();
		int[] d = ids.clone();
		short[] o = occurrences.clone();
		for (int i = 0; i < order.length; i++) {
			scores[i] = s[order[i]];
			ids[i] = d[order[i]];
			occurrences[i] = o[order[i]];
		}
	}
}
