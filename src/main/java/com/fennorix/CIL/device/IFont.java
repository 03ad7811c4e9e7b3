package com.fennorix.CIL.device;

import com.fennorix.CIL.system.IDisposable;

/**
 * A font the platform loaded; sizes are in device pixels.
 */
public interface IFont extends IDisposable {
	int stringWidth(CharSequence str);
	int substringWidth(String str, int start, int len);
	int getHeight();
	int getLineHeight();
	void setSize(int size);
	void setScale(float sx, float sy);
	int getSize();
}
