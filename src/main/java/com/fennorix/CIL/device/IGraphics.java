/*
 * Declares what a game's paint draws with: a translation, a clip along with the clip it replaced,
 * a colour, an alpha and a mixed colour, a shader choice, and calls that place images, regions,
 * text and shapes. Each of these is placed by position, anchor flags and scale, in virtual
 * coordinates sized by getVirtualWidth and getVirtualHeight.
 */
package com.fennorix.CIL.device;

/**
 * What a game's paint draws with, in virtual coordinates with a top-left origin.
 */
public interface IGraphics {
	void setShader(int shaderId);
	void setUniformi(int shaderId, String tag, float value);
	int getTranslateX();
	int getTranslateY();
	int getVirtualWidth();
	int getVirtualHeight();
	IFont getDefaultFont();
	/**
	 * DeviceGraphicsTest expects anchor 0 to put the image's top-left corner at x, y, with scaleX
	 * and scaleY multiplying the drawn size, so a 16 x 8 image at scale 2 covers 32 x 16.
	 */
	void drawImage(IImage image, int x, int y, int anchor, float scaleX, float scaleY);
	void drawImage(IImage image, int x, int y, int sw, int sh);
	void drawRegion(IImage image, float xDest, float yDest, int sx, int sy, int width, int height,
			int trans, int transSel, float scaleWidth, float scaleHeight, float rotate, float centerX, float centerY, byte palIndex);
	int getClipX();
	int getClipY();
	int getClipWidth();
	int getClipHeight();
	/**
	 * The pre-clip is the clip in force before the last setClip, and DeviceGraphicsTest expects
	 * resetClip to bring it back, one level only.
	 */
	int getPreClipX();
	int getPreClipY();
	int getPreClipWidth();
	int getPreClipHeight();
	void translate(int x, int y);
	void setClip(int x, int y, int width, int height);
	void modifyPreClip(int left, int top, int right, int bottom);
	void resetClip();
	void setFont(IFont font);
	void setColor(int argb);
	void setAlpha(int alpha);
	void setColor(int a, int r, int g, int b);
	int getColor();
	void setMixedColor(int argb);
	int getMixedColor();
	void drawLine(int x1, int y1, int x2, int y2);
	void drawLine(int x1, int y1, int x2, int y2, int lineWidth);
	void fillRect(int x, int y, int width, int height);
	void drawRect(int x, int y, int width, int height);
	void drawArc(int x, int y, int width, int height, int startAngle, int endAngle);
	void fillArc(int x, int y, int width, int height, int startAngle, int endAngle);
	void fillSector(int cx, int cy, int radius, int startAngle, int totalAngle, boolean clockwise);
	void drawChar(char character, IFont font, int x, int y, int anchor);
	void drawChars(char[] data, IFont font, int offset, int length, int x, int y, int anchor);
	void drawString(String string, int x, int y, int width, int anchor);
	void drawString(String string, int x, int y, int anchor);
	void drawSubstring(String full, int offset, int length, int x, int y, int anchor);
	void drawMultiString(String full, int x, int y, int width, int height, int anchor);
	void drawDoubleColorString(String string, int x, int y, int anchor, int shCol, int color);
	void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);
	void drawCircle(int cx, int cy, int radius);
	void fillCircle(int x, int y, int radius);
	void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);
}
