package com.fennorix.CIL.entry;

/**
 * A callback that the game hands to the platform.
 */
public interface CallbackListener {
}
