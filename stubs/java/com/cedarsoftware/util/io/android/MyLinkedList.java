// Stand-in for json-io's Android build (com.cedarsoftware.util.io.android.MyLinkedList): a
// MyDeque over java.util.LinkedList, where push appends at the tail.
package com.cedarsoftware.util.io.android;

import java.util.LinkedList;

public class MyLinkedList<E> implements MyDeque<E> {

	private final LinkedList<E> list = new LinkedList<E>();

	public void push(E e) {
		// Unlike LinkedList.push, which inserts at the head, this appends.
		list.addLast(e);
	}

	public void addFirst(E e) {
		list.addFirst(e);
	}

	public E removeFirst() {
		return list.removeFirst();
	}

	public E removeLast() {
		return list.removeLast();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public int size() {
		return list.size();
	}

	public void clear() {
		list.clear();
	}
}
