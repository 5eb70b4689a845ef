/*
 * Fixed-size ring of the most recent elements; add, size and toList are synchronized, and toString
 * goes through toList, so adds and snapshots from different threads don't interleave.
 */
package com.draviria.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last capacity elements added; the oldest is dropped when a new one comes in a full
 * buffer.
 */
public class CircularBuffer<T> {
	private final Object[] elements;
	private int start = 0;
	private int size = 0;

	public CircularBuffer(int capacity) {
		if (capacity <= 0)
			throw new IllegalArgumentException("capacity must be positive: " + capacity);
		elements = new Object[capacity];
	}

	public synchronized void add(T element) {
		// Example with capacity 3 holding a,b,c (start 0): adding d writes slot (0+3)%3 = 0 and
		// moves start to 1, so toList walks slots 1,2,0 and gives b,c,d.
		int end = (start + size) % elements.length;
		elements[end] = element;
		if (size < elements.length)
			size++;
		else
			start = (start + 1) % elements.length;
	}

	public synchronized int size() {
		return size;
	}

	/**
	 * The elements, oldest first.
	 */
	@SuppressWarnings("unchecked")
	public synchronized List<T> toList() {
		List<T> list = new ArrayList<T>(size);
		for (int i = 0; i < size; i++)
			list.add((T) elements[(start + i) % elements.length]);
		return list;
	}

	@Override
	public String toString() {
		return toList().toString();
	}
}
