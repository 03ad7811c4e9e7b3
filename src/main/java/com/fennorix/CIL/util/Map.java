package com.fennorix.CIL.util;

/**
 * Int keys to values.
 */
public interface Map<E> {
}
