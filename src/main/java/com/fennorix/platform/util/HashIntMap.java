package com.fennorix.platform.util;

import android.util.SparseIntArray;

import com.fennorix.CIL.util.IntMap;

/**
 * IntMap backed by SparseIntArray.
 */
public class HashIntMap extends SparseIntArray implements IntMap {

    public void remove(int key) {
        // Removing an absent key does nothing.
        super.delete(key);
    }

    /**
     * Returns -1 when the key is not present.
     */
    @Override
    public int get(int key) {
        // A stored -1 looks the same as a missing key here.
        return super.get(key, -1);
    }

    @Override
    public int get(int key, int valueIfKeyNotFound) {
        return super.get(key, valueIfKeyNotFound);
    }

}
