/*
 * Draws many indices from DistributedProbabilityModel and checks the frequencies: normalised
 * weights pick each index in proportion to its weight, and unnormalised weights act as
 * percentages, with -1 for the rest.
 */
package com.draviria.animaltown.util;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.FloatArray;

import org.junit.Test;

public class DistributedProbabilityModelTest {

	@Test
	public void picksOnlyIndicesWithWeight() {
		DistributedProbabilityModel model = new DistributedProbabilityModel(new FloatArray(new float[] {0, 3, 0, 1}), true);
		int[] counts = new int[4];
		for (int i = 0; i < 4000; i++) {
			counts[model.getNextIndex()]++;
		}
		assertEquals(0, counts[0]);
		assertEquals(0, counts[2]);
		// Weights 3 and 1 should give about three picks of index 1 for each pick of index 3; 0.6
		// allows for sampling noise over 4000 draws.
		assertEquals(3.0, counts[1] / (double) counts[3], 0.6);
	}

	@Test
	public void unnormalizedWeightsArePercentagesAndTheRestPicksNothing() {
		DistributedProbabilityModel model = new DistributedProbabilityModel(new FloatArray(new float[] {25}), false);
		int none = 0;
		for (int i = 0; i < 4000; i++) {
			if (model.getNextIndex() == -1) {
				none++;
			}
		}
		// A single weight of 25 picks index 0 about a quarter of the time, so about 75% of draws
		// return -1.
		assertEquals(0.75, none / 4000.0, 0.05);
	}
}
