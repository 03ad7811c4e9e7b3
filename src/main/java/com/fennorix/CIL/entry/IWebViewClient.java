/*
 * Lets the game place a web page by scale, position and size, field by field or at once through
 * resize, and drive it with loadUrl, refresh, goBack and goForward.
 */
package com.fennorix.CIL.entry;

import com.fennorix.CIL.system.IDisposable;

/**
 * A web page overlay placed in game coordinates.
 */
public interface IWebViewClient extends IDisposable {
	void setScaleSize(float scaleWidth, float scaleHeight);
	void loadUrl(String url);
	void setLeft(int left);
	void setTop(int top);
	void setWidth(int width);
	void setHeight(int height);
	void updateLayout();
	void resize(int x, int y, int width, int height);
	void refresh();
	void goBack();
	void goForward();
	void close();
}
