package com.fennorix.CIL.system;

/**
 * Something that holds resources until dispose releases them.
 */
public interface IDisposable {
	void dispose();
}
