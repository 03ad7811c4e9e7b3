package com.fennorix.platform.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fennorix.platform.device.DeviceRecordStore;
import com.fennorix.platform.device.ResourceMaster;
import com.fennorix.platform.example.ExampleGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the phone that runs the example game (its process, GL thread, touch screen and
 * keys): it builds ExampleGame's activity under Robolectric, gives libGDX the GL stand-in, plays
 * the GL thread through AndroidGraphics' renderer callbacks, turns touches and keys into
 * MotionEvents and KeyEvents on the game's view, and exits through exitGameMessageBox.
 *
 * Run: mvn -B test -Dtest=Launcher -Dframes=4 -Dinput="down 100 200, move 140 200, up 140 200, key BACK, key A"
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	public ActivityController<ExampleGame> controller;
	public ExampleGame game;
	public AndroidGraphics graphics;
	public final GL20 gl = GLStub.create();
	private long downTime;

	/** Launches the game up to its first surface: create and resize run. */
	public static Launcher start() {
		Launcher phone = launch();
		phone.surface();
		return phone;
	}

	/**
	 * Starts the activity as a new process would: with fresh resource tables and record store, and
	 * a media player that plays whatever it is given for a second.
	 */
	public static Launcher launch() {
		Launcher phone = new Launcher();
		// What a launch before this one in the JVM left in static fields goes, as with its process.
		if (ResourceMaster.s_FolderNames != null && ResourceMaster.s_FolderNames[ResourceMaster.FOLDER_RES] != null)
			ResourceMaster.dispose();
		DeviceRecordStore.dispose();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		phone.controller = Robolectric.buildActivity(ExampleGame.class).setup();
		phone.game = phone.controller.get();
		phone.graphics = (AndroidGraphics) phone.game.getGraphics();
		phone.graphics.setGL20(phone.gl);
		return phone;
	}

	/** The GL surface appears with the device size, as the GL thread reports it. */
	public void surface() {
		android.view.Display display = game.getWindowManager().getDefaultDisplay();
		surface(display.getWidth(), display.getHeight());
	}

	/** The GL surface changes to this size. */
	public void surface(int width, int height) {
		graphics.onSurfaceChanged((GL10) gl, width, height);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One frame on the GL thread: posted runnables, queued input, render. */
	public void frame() {
		graphics.onDrawFrame((GL10) gl);
		idle();
	}

	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		view().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Presses and releases a key. */
	public void key(int keyCode) {
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	public View view() {
		return graphics.getView();
	}

	/**
	 * Exits through exitGameMessageBox. The activity then finishes, and its pause waits for the GL
	 * thread, which runs frames until the game is disposed.
	 */
	public void exit() throws InterruptedException {
		game.exitGameMessageBox();
		idle();
		Thread glThread = new Thread(() -> {
			long end = System.currentTimeMillis() + 10000;
			while (!game.received.contains("dispose") && System.currentTimeMillis() < end) {
				graphics.onDrawFrame((GL10) gl);
				Thread.yield();
			}
		}, "GLThread");
		glThread.start();
		controller.pause().stop().destroy();
		glThread.join();
		idle();
	}

	@Test
	public void run() throws InterruptedException {
		Launcher phone = start();
		int frames = Integer.getInteger("frames", 3);
		for (int i = 1; i <= frames; i++) {
			phone.frame();
			print("frame " + i);
		}
		String input = System.getProperty("input", "");
		for (String step : input.split(",")) {
			String[] words = step.trim().split("\\s+");
			if (words[0].equals("key")) {
				phone.key(KeyEvent.keyCodeFromString("KEYCODE_" + words[1]));
			} else if (words.length == 3) {
				int action = words[0].equals("down") ? MotionEvent.ACTION_DOWN
						: words[0].equals("up") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				phone.touch(action, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
			} else {
				continue;
			}
			phone.frame();
			print(step.trim());
		}
		phone.exit();
		print("exit");
	}

	private int printed;

	private void print(String step) {
		System.out.println("== " + step);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ExampleGame");
		for (; printed < logs.size(); printed++)
			System.out.println("   ExampleGame: " + logs.get(printed).msg);
	}
}
