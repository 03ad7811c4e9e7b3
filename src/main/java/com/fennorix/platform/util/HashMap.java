package com.fennorix.platform.util;

import android.util.SparseArray;

import com.fennorix.CIL.util.Map;

/**
 * Map backed by SparseArray.
 */
public class HashMap<E> extends SparseArray<E> implements Map<E> {

}
