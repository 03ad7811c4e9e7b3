/*
 * Checks DevicePlayer under Robolectric's MediaPlayer and SoundPool shadows. Music and sounds load
 * from the asset unless the same file exists on the SD path. Loop count, volume, pause and resume
 * reach the players, close and dispose end them, and a sound starts at most once per frame.
 */
package com.fennorix.platform.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.fennorix.CIL.device.IPlayer;
import com.fennorix.platform.stubs.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevicePlayerTest {

    /**
     * Copies the asset beep.wav to the same relative path under the SD path, so later loads find
     * it there.
     */
    private static File beepOnTheSdPath() throws Exception {
        File file = new File(ResourceMaster.getSDPath() + "media/beep.wav");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ResourceMaster.getResourceAsBytes("media/beep.wav"));
        return file;
    }

    @Test
    public void musicFromAssetsOrSdPathLoopsTakesTheVolumeAndResumesOnlyIfItWasPlaying() throws Exception {
        Launcher.start();
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Collects each MediaPlayer as it is created, in order, so players 0 and 1 belong to the
        // two createMusic calls.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        IPlayer fromAssets = DevicePlayer.createMusic(ResourceMaster.getFile_media(new StringBuilder(), "beep"));
        File file = beepOnTheSdPath();
        IPlayer fromSd = DevicePlayer.createMusic(ResourceMaster.getFile_media(new StringBuilder(), "beep"));
        DataSource sdSource = DataSource.toDataSource(file.getPath());
        assertNotEquals(sdSource, shadowOf(players.get(0)).getDataSource());
        assertEquals(sdSource, shadowOf(players.get(1)).getDataSource());

        fromAssets.setLoopCount(-1);
        assertTrue(players.get(0).isLooping());
        fromAssets.setLoopCount(3);
        // -1 turns looping on, while a count of 3 leaves it off.
        assertFalse(players.get(0).isLooping());
        DevicePlayer.setAllVolume(50);
        // A volume of 50 reaches a player as 0.5.
        assertEquals(0.5f, shadowOf(players.get(1)).getLeftVolume(), 0);

        fromAssets.start();
        DevicePlayer.pauseAll();
        assertFalse(fromAssets.isPlaying());
        DevicePlayer.resumeAll();
        // resumeAll restarts only the music that was playing when pauseAll ran, so fromSd, never
        // started, stays stopped.
        assertTrue(fromAssets.isPlaying());
        assertFalse(fromSd.isPlaying());

        fromSd.close();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        DevicePlayer.dispose();
        // DevicePlayer.dispose ends the players still open, here the one from assets.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void aSoundStartsAtMostOnceAFrame() throws Exception {
        Launcher phone = Launcher.start();
        phone.frame();
        phone.frame();
        DevicePlayer.createSound(ResourceMaster.getFile_media(new StringBuilder(), "beep"));
        File file = beepOnTheSdPath();
        IPlayer sound = DevicePlayer.createSound(ResourceMaster.getFile_media(new StringBuilder(), "beep"));
        // Reaches the SoundPool through two private fields, sound and then soundPool, to count its
        // playbacks of the SD file.
        SoundPool pool = (SoundPool) DeviceGraphicsTest.field(DeviceGraphicsTest.field(sound, "sound"), "soundPool");
        sound.start();
        sound.start();
        // Two starts in the same frame give one playback, and after phone.frame() a third start
        // plays again.
        assertEquals(1, shadowOf(pool).getPathPlaybacks(file.getPath()).size());
        phone.frame();
        sound.start();
        assertEquals(2, shadowOf(pool).getPathPlaybacks(file.getPath()).size());
        DevicePlayer.dispose();
    }
}
