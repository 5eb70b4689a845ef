/*
 * Maps a map coordinate to one of a weighted list of indexes by hashing the coordinate and walking
 * the cumulative shares. The two constructors only build the parallel index and share lists and
 * their total; picks read them and change nothing.
 */
package com.draviria.animaltown.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of a set of indexes (e.g. ground tile images) for a map position, each index with its
 * share in percent. The pick depends only on the position, so a tile keeps its look from one
 * session to the next.
 */
public class PositionModel {
	private final List<Integer> indexes;
	private final List<Integer> percentages;
	/**
	 * Sum of all shares; the hash is reduced modulo this value.
	 */
	private final int total;

	/**
	 * Indexes 0 to count - 1, with equal shares.
	 */
	public PositionModel(int count) {
		indexes = new ArrayList<Integer>(count);
		percentages = new ArrayList<Integer>(count);
		for (int i = 0; i < count; i++) {
			indexes.add(i);
			percentages.add(1);
		}
		total = count;
	}

	/**
	 * Both lists are copied, so later changes to the caller's lists don't change picks; shares
	 * need not add up to 100.
	 */
	public PositionModel(List<Integer> indexes, List<Integer> percentages) {
		if (indexes.size() != percentages.size())
			throw new IllegalArgumentException("one percentage per index");
		this.indexes = new ArrayList<Integer>(indexes);
		this.percentages = new ArrayList<Integer>(percentages);
		int sum = 0;
		for (Integer percentage : percentages)
			sum += percentage;
		total = sum;
	}

	/**
	 * The index for the position (x, y); over many positions each index comes up in proportion to
	 * its share.
	 */
	public int getIndexForPositionWithPercentage(int x, int y) {
		if (total <= 0)
			return indexes.isEmpty() ? 0 : indexes.get(0);
		int hash = x * 73856093 ^ y * 19349663;
		hash ^= (hash >>> 13);
		hash *= 0x5bd1e995;
		hash ^= (hash >>> 15);
		// Clearing the sign bit keeps the remainder in 0 to total - 1.
		int value = (hash & Integer.MAX_VALUE) % total;
		// Subtract each share until the value drops below zero: shares 50, 30, 20 with value 65
		// give 15, then -15, so the second index is picked.
		for (int i = 0; i < indexes.size(); i++) {
			value -= percentages.get(i);
			if (value < 0)
				return indexes.get(i);
		}
		return indexes.get(indexes.size() - 1);
	}
}
