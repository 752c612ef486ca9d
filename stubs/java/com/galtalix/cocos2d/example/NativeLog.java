package com.galtalix.cocos2d.example;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Cocos2d-x game's native side, its Java half: the native stand-in library
 * (stubs/native/game.c) reports here each call it gets, as "name(arg, arg, ...)", and the objects
 * it keeps.
 */
public final class NativeLog {
	private static final List<String> calls = new ArrayList<String>();
	private static final List<Object> kept = new ArrayList<Object>();

	private NativeLog() {
	}

	static synchronized void add(String call) {
		calls.add(call);
	}

	static synchronized void keep(Object object) {
		kept.add(object);
	}

	public static synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	/**
	 * The object of the given type the native side got last, or null.
	 */
	public static synchronized <T> T kept(Class<T> type) {
		for (int i = kept.size() - 1; i >= 0; i--) {
			if (type.isInstance(kept.get(i))) {
				return type.cast(kept.get(i));
			}
		}
		return null;
	}

	public static synchronized void clear() {
		calls.clear();
		kept.clear();
	}
}
