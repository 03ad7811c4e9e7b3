/*
 * Checks what ExampleGame offers beyond its lifecycle: language and device facts, player name,
 * opening links, motion sensors, vibration, file copies, the input dialog, screenshots and QR code
 * calls. Each test launches a fresh game through Launcher.start and sets up or reads the matching
 * Android service through Robolectric's shadows. Work posted to the main looper is run with
 * Launcher.idle before its result is read, and frames are played where a result depends on them.
 */
package com.fennorix.platform.entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.widget.EditText;

import com.fennorix.CIL.device.DeviceSensorEventListener;
import com.fennorix.platform.device.DeviceSensor;
import com.fennorix.platform.device.DeviceSystem;
import com.fennorix.platform.example.ExampleGame;
import com.fennorix.platform.stubs.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ApplicationServicesTest {

    @Test
    public void languageKeepsChineseCountriesApartAndOtherLanguagesBare() {
        // Chinese keeps its region, and Hong Kong maps to the same zh_TW as Taiwan; any other
        // language, French here, comes back as the bare language code.
        String[][] cases = { { "zh-rCN", "zh_CN" }, { "zh-rTW", "zh_TW" }, { "zh-rHK", "zh_TW" }, { "fr-rFR", "fr" } };
        for (String[] c : cases) {
            // Qualifiers set before each start apply to the activity that Launcher builds next.
            RuntimeEnvironment.setQualifiers(c[0]);
            assertEquals(c[1], Launcher.start().game.getLanguage());
        }
    }

    @Test
    public void deviceFacts() throws Exception {
        Launcher phone = Launcher.start();
        ExampleGame game = phone.game;
        // The network counts as available until the connectivity shadow reports no active network.
        assertTrue(game.isNetworkAvailable());
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(game.isNetworkAvailable());

        assertEquals(1, game.getAppVersion());
        assertEquals("com.fennorix.platform", game.getAppPackageName());
        assertEquals(Application.Platform.Android, game.getPlatform());
        // getUniqueID gives a well-formed UUID string, as the round trip through UUID.fromString
        // shows, and each call gives a new one.
        String id = game.getUniqueID();
        assertEquals(id, UUID.fromString(id).toString());
        assertNotEquals(id, game.getUniqueID());
        // The custom property default comes back as its string form: 5 gives "5", and a null
        // default gives null.
        assertEquals("5", game.getCustomProperties("level", 5));
        assertNull(game.getCustomProperties("level", null));

        // The sleep puts just over a second between two frames, so the frame rate reads 1.
        phone.frame();
        Thread.sleep(1100);
        phone.frame();
        assertEquals(1, game.getFps());
    }

    @Test
    public void playerNameIsTheFirstAccountWithAnAtSignLowerCasedElseTheModel() {
        ExampleGame game = Launcher.start().game;
        // With no accounts, or none whose name holds an @, the name is the device model.
        assertEquals(Build.MODEL, game.getPlayerName());
        AccountManager accounts = AccountManager.get(game);
        shadowOf(accounts).addAccount(new Account("Nick", "com.example"));
        assertEquals(Build.MODEL, game.getPlayerName());
        shadowOf(accounts).addAccount(new Account("Player@Example.COM", "com.example"));
        shadowOf(accounts).addAccount(new Account("other@example.com", "com.example"));
        assertEquals("player@example.com", game.getPlayerName());
    }

    @Test
    public void showOpensTheUrlWithAViewIntent() {
        ExampleGame game = Launcher.start().game;
        // show starts an activity for the url with ACTION_VIEW instead of loading it inside the
        // game.
        game.show("http://localhost/news");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://localhost/news"), intent.getData());
    }

    @Test
    public void shakeIsReportedPastNineteenOnAnyAxisAndGravityEveryReading() {
        SensorManager appSensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added to the application's sensor manager before start, so the
        // game's DeviceSensor can find it and register for it.
        shadowOf(appSensors).addSensor(accelerometer);
        ExampleGame game = Launcher.start().game;
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).getListeners().stream().anyMatch(l -> l instanceof DeviceSensor && shadowOf(sensors).hasListener(l, accelerometer)));

        List<String> reported = new ArrayList<String>();
        DeviceSensorEventListener listener = (type, values) -> reported.add(type + ":" + values[0] + "," + values[1] + "," + values[2]);
        // Type 0 reports only readings past 19 in absolute value on some axis: 19,-19,19 is not
        // past, while 0,-19.5,0 and 0,0,20 are. Type 1 reports every reading, type 2 reports none
        // of these, and each loop reaches only the type set just before it.
        float[][] readings = { { 1, 2, 3 }, { 19, -19, 19 }, { 0, -19.5f, 0 }, { 0, 0, 20 } };
        for (int type = 0; type < 3; type++) {
            game.setSensorEventListener(type, listener);
            for (float[] values : readings)
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());
        }
        assertEquals(List.of("0:0.0,-19.5,0.0", "0:0.0,0.0,20.0",
                "1:1.0,2.0,3.0", "1:19.0,-19.0,19.0", "1:0.0,-19.5,0.0", "1:0.0,0.0,20.0"), reported);
    }

    @Test
    public void vibratorVibratesForTheGivenTime() {
        ExampleGame game = Launcher.start().game;
        // The static call reaches the running game's vibrator, which the shadow then shows
        // vibrating for 120 ms.
        DeviceSystem.vibrator(120);
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void filesAreCopiedToTheSdCardAndBackIntoAppStorage() throws Exception {
        ExampleGame game = Launcher.start().game;
        // Both SD paths are the same folder, hsgame/data/ plus the package name, under external
        // storage; app storage is the files directory with a trailing slash.
        String sd = Environment.getExternalStorageDirectory() + "/hsgame/data/com.fennorix.platform/";
        assertEquals(sd, game.getResSDPath());
        assertEquals(sd, game.getStorageSDPath());
        assertEquals(game.getFilesDir().getAbsolutePath() + "/", game.getStoragePath());

        byte[] data = { 1, 2, 3 };
        // The copy creates the saves folder below the SD path; copyFileToRecordDirectory reads the
        // file back, writes it to the same relative path in app storage and returns its bytes, or
        // null when the SD file is absent.
        game.copyFileToSDCard("saves/", "slot.bin", data);
        assertArrayEquals(data, Files.readAllBytes(new File(sd + "saves/slot.bin").toPath()));
        assertArrayEquals(data, game.copyFileToRecordDirectory("saves/", "slot.bin"));
        assertArrayEquals(data, Files.readAllBytes(new File(game.getFilesDir(), "saves/slot.bin").toPath()));
        assertNull(game.copyFileToRecordDirectory("saves/", "missing.bin"));
    }

    @Test
    public void inputDialogHandsTheTypedTextOrACancelToTheHandler() {
        Launcher phone = Launcher.start();
        List<String> got = new ArrayList<String>();
        phone.game.showInputDialog("Name", "Ann", (ok, text) -> got.add(ok + " " + text));
        // The dialog is built on the main looper, so idle runs before the latest dialog is read.
        Launcher.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Bob");
        // OK hands true and the typed text to the handler, even though the dialog opened with Ann.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.frame();

        // Cancel hands false, with null in place of the text.
        phone.game.showInputDialog("Name", "", (ok, text) -> got.add(ok + " " + text));
        Launcher.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        phone.frame();

        // With a null handler, pressing OK must not throw, and nothing reaches the list.
        phone.game.showInputDialog("Name", "", null);
        Launcher.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.frame();
        assertEquals(List.of("true Bob", "false null"), got);
    }

    @Test
    public void screenShotIsAJpegAtTheExternalStorageRoot() {
        Launcher phone = Launcher.start();
        // A frame is drawn first so there are pixels to read; the shot is written as
        // screenshot.jpeg at the external storage root, with no PNG beside it.
        phone.frame();
        File shot = phone.game.saveScreenShot();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "screenshot.jpeg"), shot);
        assertTrue(shot.length() > 0);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "screenshot.png").exists());
    }

    @Test
    public void qrCodesOnlyShowAToast() {
        ExampleGame game = Launcher.start().game;
        // Both QR code calls only show the same toast, and showQRcode returns false; the toast
        // shadow is reset in between so the second check sees a new toast.
        assertFalse(game.showQRcode(new byte[0]));
        assertEquals("Select QRcode please!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        game.scanQRcode(null);
        assertEquals("Select QRcode please!", ShadowToast.getTextOfLatestToast());
    }
}
