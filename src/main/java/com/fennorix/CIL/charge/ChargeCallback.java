package com.fennorix.CIL.charge;

/**
 * A callback that the game hands to a charge.
 */
public interface ChargeCallback {
}
