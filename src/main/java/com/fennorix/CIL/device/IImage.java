package com.fennorix.CIL.device;

import com.fennorix.CIL.system.IDisposable;

/**
 * An image the platform loaded.
 */
public interface IImage extends IDisposable {
	int getWidth();
	int getHeight();
	IGraphics getGraphics();
	IImage scaleImage(int width, int height);
}
