// Stand-in for json-io's Android build (com.cedarsoftware.util.io.android.MyDeque): the queue
// SerialExecutor keeps its server tasks in. push appends at the tail (the queue's end), so tasks
// run in the order they were pushed; removeFirst takes the oldest.
package com.cedarsoftware.util.io.android;

public interface MyDeque<E> {

	void push(E e);

	void addFirst(E e);

	E removeFirst();

	E removeLast();

	boolean isEmpty();

	int size();

	void clear();
}
