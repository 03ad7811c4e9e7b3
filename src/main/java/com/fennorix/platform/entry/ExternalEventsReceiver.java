/*
 * Tracks screen lock state from system broadcasts. A user-present broadcast sets the unlocked flag
 * and resumes audio if the view is running, while screen on or off clears the flag.
 */
package com.fennorix.platform.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennorix.platform.device.DevicePlayer;

public class ExternalEventsReceiver extends BroadcastReceiver {
	private DisplayView displayView;
	private boolean isScreenUnlock;

	public ExternalEventsReceiver(DisplayView game) {
		// Starts unlocked so the first resume can restart audio before any broadcast arrives.
		this.isScreenUnlock = true;
		this.displayView = game;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_USER_PRESENT.equals(action)) {
			if (this.displayView.isRunning()) {
				DevicePlayer.resumeAll();
			}
			this.isScreenUnlock = true;
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			this.isScreenUnlock = false;
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			this.isScreenUnlock = false;
		}
	}

	public boolean isScreenUnlock() {
		return this.isScreenUnlock;
	}
}
