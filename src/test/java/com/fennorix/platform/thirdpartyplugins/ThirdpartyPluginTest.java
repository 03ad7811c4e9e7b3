/*
 * Checks invokeThirdpartyPlugin, which copies a plugin apk from the assets into the files
 * directory, loads its PluginActivity and hands it the given arguments, the game activity and a
 * Bundle. The test plugin records what it gets into the list passed as its first argument.
 */
package com.fennorix.platform.thirdpartyplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.fennorix.platform.example.ExampleGame;
import com.fennorix.platform.stubs.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThirdpartyPluginTest {

    @Test
    public void pluginIsCopiedOnceLoadedOnceAndGetsTheApplicationArgsAndBundle() {
        ExampleGame game = Launcher.start().game;
        List<Object> first = new ArrayList<Object>();
        // The plugin is reached through a posted call, so idle must run before the record is read.
        game.invokeThirdpartyPlugin("example", first, "go");
        Launcher.idle();

        File copy = new File(game.getFilesDir(), "example.apk");
        assertTrue(copy.length() > 0);
        assertEquals(3, first.size());
        assertEquals("com.fennorix.plugin.example.PluginActivity", first.get(0).getClass().getName());
        assertSame(game, first.get(1));
        assertTrue(first.get(2) instanceof Bundle);

        // An old modification time shows whether a second call writes the copy again; it stays
        // 1000, and the same plugin object comes back, so the plugin is loaded once.
        copy.setLastModified(1000);
        List<Object> second = new ArrayList<Object>();
        game.invokeThirdpartyPlugin("example", second);
        Launcher.idle();
        assertEquals(1000, copy.lastModified());
        assertSame(first.get(0), second.get(0));
    }

    @Test
    public void aPluginWithNoApkIsOnlyLogged() {
        ExampleGame game = Launcher.start().game;
        List<Object> record = new ArrayList<Object>();
        // With no apk in the assets, nothing reaches the record list.
        game.invokeThirdpartyPlugin("missing", record);
        Launcher.idle();
        assertTrue(record.isEmpty());
        // No empty copy stays behind to stop a later copy.
        assertFalse(new File(game.getFilesDir(), "missing.apk").exists());
    }
}
