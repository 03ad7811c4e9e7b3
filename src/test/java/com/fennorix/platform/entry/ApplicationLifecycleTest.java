/*
 * Drives ExampleGame through its Android lifecycle under Robolectric by way of Launcher, which
 * builds the activity, gives AndroidGraphics the recording GL proxy from GLStub and plays GL
 * frames, surface changes, touches and keys by hand. Each test begins with Launcher.start or
 * Launcher.launch, which first dispose the static resource tables and record store that an earlier
 * launch in the same JVM left behind, so tests can share that static state in any order. GPU work
 * is checked by counting entries in GLStub.calls, which a test clears before the frames it
 * measures. Game callbacks are read from the game's received list, and services through
 * Robolectric shadows.
 */
package com.fennorix.platform.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.fennorix.CIL.device.IPlayer;
import com.fennorix.CIL.postprocessorffect.IPostProcessing;
import com.fennorix.CIL.security.Crypto;
import com.fennorix.platform.device.DeviceFont;
import com.fennorix.platform.device.DeviceGraphics;
import com.fennorix.platform.device.DevicePlayer;
import com.fennorix.platform.device.DeviceRecordStore;
import com.fennorix.platform.device.DeviceSensor;
import com.fennorix.platform.device.ResourceMaster;
import com.fennorix.platform.example.ExampleGame;
import com.fennorix.platform.stubs.GLStub;
import com.fennorix.platform.stubs.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationLifecycleTest {

    /**
     * True when any listener registered with the game's SensorManager is a DeviceSensor; the
     * launch, pause, resume and exit checks use it to see whether the game holds its sensors.
     */
    private static boolean deviceSensorRegistered(ExampleGame game) {
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        return shadowOf(sensors).getListeners().stream().anyMatch(l -> l instanceof DeviceSensor);
    }

    /**
     * GLStub records each call as its name followed by its numeric or boolean arguments, so this
     * prefix match counts every glDrawElements since GLStub.calls was last cleared, whatever its
     * arguments.
     */
    private static long draws() {
        return GLStub.calls.stream().filter(c -> c.startsWith("glDrawElements")).count();
    }

    @Test
    public void launchSetsUpTheGameFromTheStructureAndFirstBinFiles() {
        Launcher phone = Launcher.start();
        ExampleGame game = phone.game;

        assertEquals("793c42fa54ce17c8cbc05875f20d40c7", Crypto.KEY);
        assertEquals("en", game.getLanguage());
        assertEquals("config.bin", ResourceMaster.s_FileBinNames[ResourceMaster.FILE_CONFIG_BIN]);
        assertEquals(20261216L, ResourceMaster.getResDate());
        // The application listener is the DisplayView, which keeps the virtual layout size apart
        // from the device pixels set on resize.
        DisplayView view = (DisplayView) game.getApplicationListener();
        assertEquals(800, view.getVirtualWidth());
        assertEquals(480, view.getVirtualHeight());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The latest wake lock the game made must still be held once create and the first resize
        // have run.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(game.getStoragePath() + "/record/", DeviceRecordStore.getRecordStorePath());
        assertTrue(deviceSensorRegistered(game));
        // Launcher.view is AndroidGraphics' view, so touches and keys dispatched there take the
        // same path as the window's own input.
        assertSame(phone.view(), shadowOf(game).getContentView());
    }

    @Test
    public void theStartupImageFrameComesBeforeTheLoadAndLaterFramesPaint() {
        Launcher phone = Launcher.start();
        List<String> order = new ArrayList<String>();
        phone.game.setDelayLoad(() -> order.add("load"));
        phone.game.setPostProcessing(new IPostProcessing() {
            public void rebind() {
            }

            public void update(float time) {
                order.add("update");
            }
        });
        // Kept so that the check after the load can show the load built a new font array instead
        // of keeping the one from create.
        DeviceFont[] fontsBefore = DeviceFont.getDeviceFonts();
        // Cleared so that draws and the link count see only what the next frames issue.
        GLStub.calls.clear();

        // Frame one draws only the startup image, with one glDrawElements; the delayed load and
        // post-processing both wait for a later frame.
        phone.frame();
        assertEquals(1, draws());
        assertTrue(order.isEmpty());

        // Frame two runs the delayed load exactly once, and post-processing still does not update
        // in this frame.
        phone.frame();
        assertEquals(List.of("load"), order);
        assertNotSame(fontsBefore, DeviceFont.getDeviceFonts());
        // GLStub reports every compile and link as a success, so two glLinkProgram calls mean two
        // shader programs were built during the load frame.
        assertEquals(2, GLStub.calls.stream().filter(c -> c.startsWith("glLinkProgram")).count());

        GLStub.calls.clear();
        // From frame three, post-processing updates after the load and the regular scene is drawn.
        phone.frame();
        assertEquals(List.of("load", "update"), order);
        // The rectangle, then the text in the font's texture.
        assertEquals(2, draws());
    }

    @Test
    public void withoutAStartupImageTheLoadRunsInsideCreate() {
        // launch stops before the first surface, so the startup image name can be changed before
        // create runs on that surface.
        Launcher phone = Launcher.launch();
        // With the startup image name pointing at an asset that is not there, no image frame can
        // come first.
        ResourceMaster.s_FileBinNames[ResourceMaster.FILE_STARTUP_JPG] = "missing.jpg";
        List<String> order = new ArrayList<String>();
        phone.game.setDelayLoad(() -> order.add("load"));
        // The load has already run once the first surface returns, with no frame drawn.
        phone.surface();
        assertEquals(List.of("load"), order);
    }

    @Test
    public void resizeGivesTheGameTheDeviceSizeAndGraphicsTheScreenScale() {
        Launcher phone = Launcher.start();
        // 1600 by 960 is twice the 800 by 480 virtual size in each direction.
        phone.surface(1600, 960);
        assertEquals(1600, phone.game.getDeviceWidth());
        assertEquals(960, phone.game.getDeviceHeight());

        // resetClip sets the scissor in device pixels: the full virtual area 0,0 to 800,480,
        // scaled by 2, becomes glScissor 0 0 1600 960.
        DeviceGraphics g = new DeviceGraphics();
        g.setVirtualSize(800, 480);
        GLStub.calls.clear();
        g.resetClip();
        assertTrue(GLStub.calls.contains("glScissor 0 0 1600 960"));
        // This extra graphics object belongs to the test, so the test disposes it.
        g.dispose();
    }

    @Test
    public void touchesGesturesAndKeysReachTheGame() {
        Launcher phone = Launcher.start();
        // A down and an up at the same point with no move is a tap with count 1; the frame that
        // follows hands the queued input to the game.
        phone.touch(MotionEvent.ACTION_DOWN, 100, 200);
        phone.touch(MotionEvent.ACTION_UP, 100, 200);
        phone.frame();
        // Down at 300,100 and a move to 360,100 is a pan of 60 in x and 0 in y, reported at the
        // new position.
        phone.touch(MotionEvent.ACTION_DOWN, 300, 100);
        phone.touch(MotionEvent.ACTION_MOVE, 360, 100);
        phone.frame();
        // Back reaches the game as responseBackKey and a release of code 4 but never as a press;
        // A, code 29, arrives as both press and release.
        phone.key(KeyEvent.KEYCODE_BACK);
        phone.key(KeyEvent.KEYCODE_A);
        phone.frame();

        List<String> received = phone.game.received;
        // containsAll ignores order and any extra entries, so other callbacks the game records do
        // not break these checks.
        assertTrue(received.containsAll(List.of("touchDown 100,200 pointer 0", "touchUp 100,200 pointer 0",
                "tap 100.0,200.0 count 1", "touchMove 360,100 pointer 0", "pan 360.0,100.0 by 60.0,0.0")));
        assertTrue(received.containsAll(List.of("responseBackKey", "keyReleased 4", "keyPressed 29", "keyReleased 29")));
        assertFalse(received.contains("keyPressed 4"));
    }

    @Test
    public void pauseAndResumeHandleWakeLockSensorsAndMusicUntilTheScreenIsUnlocked() {
        Launcher phone = Launcher.start();
        // Launcher's media info provider gives any source a one-second duration, so this player
        // can start on the beep media file.
        IPlayer music = DevicePlayer.createMusic(ResourceMaster.getFile_media(new StringBuilder(), "beep"));
        music.start();

        // The screen locks: the activity pauses and its window loses the focus.
        phone.game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The pause and the focus loss together drop the wake lock, unregister the DeviceSensor,
        // stop the music and report pause to the game.
        phone.controller.pause();
        phone.controller.windowFocusChanged(false);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(deviceSensorRegistered(phone.game));
        assertFalse(music.isPlaying());
        assertTrue(phone.game.received.contains("pause"));

        // The screen comes on behind the lock screen.
        phone.game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Resume takes back the wake lock and the sensors and is reported to the game, but the
        // music stays stopped while the lock screen shows.
        phone.controller.resume();
        phone.frame();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(deviceSensorRegistered(phone.game));
        assertTrue(phone.game.received.contains("resume"));
        assertFalse(music.isPlaying());

        // USER_PRESENT means the lock screen is gone; with focus back, the music restarts once the
        // main looper runs what was posted.
        phone.game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        phone.controller.windowFocusChanged(true);
        Launcher.idle();
        assertTrue(music.isPlaying());
        music.close();
    }

    @Test
    public void musicPausedByTheViewResumesOnlyWhenUnlockedWhileRunning() {
        Launcher phone = Launcher.start();
        DisplayView view = (DisplayView) phone.game.getApplicationListener();
        IPlayer music = DevicePlayer.createMusic(ResourceMaster.getFile_media(new StringBuilder(), "beep"));
        music.start();

        // Pausing the view stops the music, and an unlock that comes while the view is paused
        // leaves it stopped.
        view.pause();
        assertFalse(music.isPlaying());
        phone.game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Launcher.idle();
        assertFalse(music.isPlaying());

        // Screen on followed by the view's resume is still not enough; the music waits for an
        // unlock.
        phone.game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Launcher.idle();
        view.resume();
        assertFalse(music.isPlaying());

        // An unlock while the view runs restarts the music.
        phone.game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Launcher.idle();
        assertTrue(music.isPlaying());
        music.close();
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeFollowsTheRotationSettingAndRestart() {
        // In a landscape configuration the game asks for USER_LANDSCAPE, which lets the user's
        // rotation setting choose between the two landscape directions.
        Launcher phone = Launcher.start();
        ExampleGame game = phone.game;
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, game.getRequestedOrientation());

        // Forcing plain LANDSCAPE and then changing the rotation setting makes the game ask for
        // USER_LANDSCAPE again once the main looper handles the change.
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Settings.System.putInt(game.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        Launcher.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, game.getRequestedOrientation());

        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // A pause, stop and restart also puts USER_LANDSCAPE back.
        phone.controller.pause().stop().restart();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, game.getRequestedOrientation());
    }

    @Test
    public void exitReleasesWhatDisplayViewDisposeNames() throws InterruptedException {
        Launcher phone = Launcher.start();
        // Two frames take the game past the startup image and the delayed load before exit.
        phone.frame();
        phone.frame();
        // exit goes through exitGameMessageBox, then plays frames on a thread named GLThread until
        // the game reports dispose, while the activity pauses, stops and is destroyed.
        phone.exit();

        assertTrue(phone.game.isFinishing());
        // After exit the web view client is gone, the sensors and ExternalEventsReceiver are
        // unregistered, and ResourceMaster's folders, the record path and the device fonts are
        // null.
        assertNull(phone.game.getWebViewClient());
        assertTrue(phone.game.received.contains("dispose"));
        assertFalse(deviceSensorRegistered(phone.game));
        assertFalse(shadowOf(phone.game.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof ExternalEventsReceiver));
        assertNull(ResourceMaster.s_FolderNames);
        assertNull(DeviceRecordStore.getRecordStorePath());
        assertNull(DeviceFont.getDeviceFonts());
    }
}
