/*
 * Routes libGDX input to the Application's game callbacks. Each touch event first goes to the
 * GestureDetector base, which recognises gestures for the DisplayView listener, then to the
 * matching Application method. Every touch and key event is reported as handled; mouse moves and
 * scrolls are declined.
 */
package com.fennorix.platform.entry;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.input.GestureDetector;

public class ApplicationInputProcessor extends GestureDetector {
	
	private Application application;
	
	public ApplicationInputProcessor(Application application, DisplayView displayView) {
		super(displayView);
		this.application = application;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		super.touchDown(screenX, screenY, pointer, button);						
		application.touchDown(screenX, screenY, pointer);
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		super.touchDragged(screenX, screenY, pointer);
		application.touchMove(screenX, screenY, pointer);
		return true;
	}
	
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		super.touchUp(screenX, screenY, pointer, button);
		application.touchUp(screenX, screenY, pointer);
		return true;
	}

	@Override
	public boolean keyDown(int keycode) {
		// The back key goes only to responseBackKey and never to keyPressed, although keyUp still
		// reports its release through keyReleased.
		if(keycode == Keys.BACK)		
			application.responseBackKey();
		else
			application.keyPressed(keycode);

		return true;
	}
	
	@Override
	public boolean keyUp(int keycode) {
		application.keyReleased(keycode);
		return true;		

	}
	
	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
}
