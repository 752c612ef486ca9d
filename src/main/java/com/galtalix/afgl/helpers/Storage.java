package com.galtalix.afgl.helpers;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Manage fast access storage.
 * 
 */
public class Storage<T> {

	/** Storage */
	private ConcurrentLinkedQueue<T> storage;

	/**
	 * Constructor
	 */
	public Storage() {
        // A lock-free queue, so push and poll can be called from different threads without outside
        // locking.
        storage = new ConcurrentLinkedQueue<T>();
	}

	/**
	 * Push a value to storage.
	 * 
	 * @param v Value.
	 */
	public void push(final T v) {
        storage.add(v);
	}

	/**
	 * Get the value from storage (FIFO)
	 * 
	 * @return Value from storage or null.
	 */
	public T poll() {
		// Returns null when empty, so null values pushed in cannot be told apart from an empty
		// storage.
		return storage.poll();
	}

}
