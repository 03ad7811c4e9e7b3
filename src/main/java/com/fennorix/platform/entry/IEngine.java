/*
 * Declares the engine contract: setup with sizes, pause control, per-frame painting, touch,
 * gesture and key input, calls by method name and back-key handling.
 */
package com.fennorix.platform.entry;

import com.fennorix.CIL.device.IGraphics;
import com.fennorix.CIL.system.IDisposable;

public interface IEngine extends IDisposable {
	/**
	 * Device size comes before virtual size, the same order DisplayView passes to onLoad.
	 */
	void initialize(int deviceWidth, int deviceHeight, int virtualWidth, int virtualHeight);
	void setApplication(Application application);
	void setDeviceSize(int width, int height);
	boolean isPaused();
	void gamePause();
	void gameResume();
	void paint(IGraphics g2d);
	void touchDown(int x, int y, int pointer);
	void touchUp(int x, int y, int pointer);
	void touchMove(int x, int y, int pointer);
	void tap(float x, float y, int count, int button);
	void longPress(float x, float y);
	void fling(float velocityX, float velocityY, int button);
	void pan(float x, float y, float deltaX, float deltaY);
	void zoom(float originalDistance, float currentDistance);
	void pinch(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4);
	void keyPressed(int keyCode);
	void keyReleased(int keyCode);
	/**
	 * Failures in the named call reach the caller as checked exceptions.
	 */
	Object invokeFunction(String methodName, Object... params) throws Exception;
	void responseBackKey();
}
