/*
 * List with set-like uniqueness in which every method locks the instance. Both add methods skip a
 * value already present by equals, so an insert at a position is dropped for a duplicate.
 */
package com.galtalix.wordbundle.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class SyncSet<T> {
	private volatile ArrayList<T> list = new ArrayList<T>();

	public synchronized void add(T v) {
		if (!list.contains(v))
			list.add(v);
	}

	public synchronized void clear() {
		list.clear();
	}

	public synchronized void add(int pos, T v) {
		if (!list.contains(v))
			list.add(pos, v);
	}

	public synchronized void remove(T v) {
		list.remove(v);
	}

	public synchronized int size() {
		return list.size();
	}

	public synchronized T get(int n) {
		return list.get(n);
	}

	public synchronized int indexOf(T v) {
		return list.indexOf(v);
	}

	public synchronized boolean isEmpty() {
		return list.isEmpty();
	}

	public synchronized void shuffle(Random rnd) {
		// The order depends only on the given Random, so a Random seeded the same way gives the
		// same shuffle.
		Collections.shuffle(list, rnd);
	}

}
