/*
 * Implements a game that turns every lifecycle call and input event into a text line, keeps the
 * lines in received and logs them. paint draws a dark bar 40 high across the virtual width, with
 * the newest line in white. Each callback builds its line and hands it to record, so what paint
 * shows is whatever arrived last.
 */
package com.fennorix.platform.example;

import com.fennorix.CIL.device.IGraphics;
import com.fennorix.platform.entry.Application;
import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game, the launcher activity: it draws a filled rectangle and the last input it got.
 */
public class ExampleGame extends Application {

	/** Everything the game received, in order; the last entry is drawn. */
	public final List<String> received = new ArrayList<String>();

	/**
	 * Appending keeps received in call order, and paint reads only its last entry.
	 */
	private void record(String input) {
		received.add(input);
		Gdx.app.log("ExampleGame", input);
	}

	@Override
	public void create() {
	}

	@Override
	public void dispose() {
		record("dispose");
	}

	@Override
	public void pause() {
		record("pause");
	}

	@Override
	public void resume() {
		record("resume");
	}

	@Override
	public void paint(IGraphics g) {
		g.setColor(0xFF203040);
		g.fillRect(0, 0, g.getVirtualWidth(), 40);
		g.setColor(0xFFFFFFFF);
		// Before any input the list is empty, so the placeholder text is drawn instead.
		g.drawString(received.isEmpty() ? "no input" : received.get(received.size() - 1), 10, 10, 0);
	}

	@Override
	public void touchDown(int x, int y, int pointer) {
		record("touchDown " + x + "," + y + " pointer " + pointer);
	}

	@Override
	public void touchUp(int x, int y, int pointer) {
		record("touchUp " + x + "," + y + " pointer " + pointer);
	}

	@Override
	public void touchMove(int x, int y, int pointer) {
		record("touchMove " + x + "," + y + " pointer " + pointer);
	}

	@Override
	public void tap(float x, float y, int count, int button) {
		// Only x, y and count go into the line; button is left out.
		record("tap " + x + "," + y + " count " + count);
	}

	@Override
	public void longPress(float x, float y) {
		record("longPress " + x + "," + y);
	}

	@Override
	public void fling(float velocityX, float velocityY, int button) {
		record("fling " + velocityX + "," + velocityY);
	}

	@Override
	public void pan(float x, float y, float deltaX, float deltaY) {
		record("pan " + x + "," + y + " by " + deltaX + "," + deltaY);
	}

	@Override
	public void zoom(float initialDistance, float distance) {
		record("zoom " + initialDistance + " to " + distance);
	}

	@Override
	public void pinch(float initialPointer1X, float initialPointer1Y, float initialPointer2X, float initialPointer2Y,
			float pointer1X, float pointer1Y, float pointer2X, float pointer2Y) {
		// Only the current positions of both pointers are recorded, not their starting ones.
		record("pinch " + pointer1X + "," + pointer1Y + " " + pointer2X + "," + pointer2Y);
	}

	@Override
	public void keyPressed(int keyCode) {
		record("keyPressed " + keyCode);
	}

	@Override
	public void keyReleased(int keyCode) {
		record("keyReleased " + keyCode);
	}

	@Override
	public Object invokeFunctionForThirdparty(String interfaceKey, Object... params) throws Exception {
		// Returns null for every key and parameter list.
		return null;
	}

	@Override
	public void responseBackKey() {
		record("responseBackKey");
	}
}
