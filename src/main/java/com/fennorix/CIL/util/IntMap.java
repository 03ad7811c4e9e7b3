package com.fennorix.CIL.util;

/**
 * Int keys to int values.
 */
public interface IntMap {
	int get(int key);
	int get(int key, int valueIfKeyNotFound);
	void remove(int key);
}
