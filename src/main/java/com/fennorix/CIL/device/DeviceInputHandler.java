package com.fennorix.CIL.device;

/**
 * Receives the text typed into an input dialog: ok is false, and text null, on a cancel.
 */
public interface DeviceInputHandler {
	void input(boolean ok, String text);
}
