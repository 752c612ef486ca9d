package com.galtalix.afgl.helpers;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Synchronized list.
 * 
 */
public class SyncStorage<T> {
    
	/** Inner list */
	private List<T> storage;

	/**
	 * Constructor
	 */
	public SyncStorage() {
		// Single calls are synchronized, but a sequence of calls such as contains then add is not
		// atomic.
		storage = Collections.synchronizedList(new LinkedList<T>());
	}

	/**
	 * Add a value to storage.
	 * 
	 * @param v Value.
	 */
	public void add(final T v) {
		this.storage.add(v);
	}

	/**
	 * Add a value to storage.
	 * 
	 * @param v Value.
	 * @param position Position of value.
	 */
	public void add(final T v, final int position) {
		this.storage.add(position, v);
	}

    /**
     * Set a value in storage.
     *
     * @param v Value.
     * @param position Position of value.
     */
    public void set(final T v, final int position) {
        this.storage.set(position, v);
    }

	/**
	 * Get a position of value in storage.
	 * 
	 * @param v Value.
	 * @return Position of value.
	 */
	public int indexIf(final T v) {
		// Same result as indexOf; returns -1 when the value is absent.
		return this.storage.indexOf(v);
	}

	/**
	 * Check if storage empty.
	 * 
	 * @return true if storage is empty.
	 */
	public boolean isEmpty() {
		return this.storage.isEmpty();
	}

	/**
	 * Remove a value from storage.
	 * 
	 * @param v Value to remove.
	 */
	public void remove(final T v) {
		// Removes only the first matching element, found through equals.
		this.storage.remove(v);
	}

	/**
	 * Get a size of storage.
	 * 
	 * @return Size of storage.
	 */
	public int size() {
		return this.storage.size();
	}

	/**
	 * Get value from storage.
	 * 
	 * @param position Position of desired value.
	 * @return Value or null.
	 */
	public T get(final int position) {
        T result = null;
        try {
            // Out-of-range positions yield null instead of an exception, so a stored null looks
            // the same as a bad index.
            result = this.storage.get(position);
        } catch (IndexOutOfBoundsException e) {
            // nothing to do
        }
		return result;
	}

	/**
	 * Clear a store.
	 */
	public void clear() {
		this.storage.clear();
	}

    /**
     * Contents storage?
     *
     * @return true if contents.
     */
    public boolean contains(final T v) {
        return this.storage.contains(v);
    }

    /**
     * Get a virtual list.
     *
     * @return List.
     */
    public List<T> getList() {
        // Returns the live synchronized list, not a copy. Iterating over it needs a lock on the
        // list, or another thread may change it mid-loop.
        return this.storage;
    }

    /**
     * Get index of value.
     *
     * @param v Value.
     * @return Index of value.
     */
    public int indexOf(final T v) {
        return this.storage.indexOf(v);
    }
}
