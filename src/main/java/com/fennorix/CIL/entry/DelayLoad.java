package com.fennorix.CIL.entry;

/**
 * Loading that runs on the GL thread once the startup image is shown.
 */
public interface DelayLoad {
	void load();
}
