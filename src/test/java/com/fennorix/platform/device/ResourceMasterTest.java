/*
 * Checks ResourceMaster. Names from the resource structure file turn ids and keys into paths, and
 * a file on the SD path is read before the asset of the same name. Folders are deleted with their
 * contents, getString decodes and caches per array, and getFileNameNoEx cuts the last extension.
 */
package com.fennorix.platform.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.fennorix.platform.stubs.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ResourceMasterTest {

    @Test
    public void theStructureFilesNamesBuildThePaths() {
        Launcher phone = Launcher.start();
        // dispose followed by init with the launched game reloads the structure, so the paths
        // below come from a fresh read.
        ResourceMaster.dispose();
        ResourceMaster.init(phone.game);
        // The png builder swaps a given extension for .png and also accepts a short id.
        assertEquals("hero.png", ResourceMaster.getFile_png(new StringBuilder(), "hero.jpg").toString());
        assertEquals("7.png", ResourceMaster.getFile_png(new StringBuilder(), (short) 7).toString());
        assertEquals("scene/scene_3.bin", ResourceMaster.getFile_scene(new StringBuilder(), 3).toString());
        assertEquals("scene/gamedata/gamedata.bin", ResourceMaster.getFile_gamedatabin(new StringBuilder()).toString());
        assertEquals("media/beep.wav", ResourceMaster.getFile_media(new StringBuilder(), "beep").toString());
    }

    @Test
    public void aFileOnTheSdPathWinsOverTheAssetAndDeletingAFolderTakesItsFiles() throws Exception {
        Launcher.start();
        // The asset config.bin is 12 bytes, and a missing name gives null rather than an
        // exception.
        assertEquals(12, ResourceMaster.getResourceAsBytes("config.bin").length);
        assertNull(ResourceMaster.getResourceAsBytes("missing.bin"));
        File sd = new File(ResourceMaster.getSDPath());
        sd.mkdirs();
        Files.write(new File(sd, "config.bin").toPath(), new byte[] { 1, 2 });
        assertArrayEquals(new byte[] { 1, 2 }, ResourceMaster.getResourceAsBytes("config.bin"));

        File folder = new File(sd, "saves/old");
        folder.mkdirs();
        Files.write(new File(folder, "a.bin").toPath(), new byte[] { 1 });
        // Deleting saves also removes old and the a.bin inside it.
        ResourceMaster.deleteSDFile(new File(sd, "saves"));
        assertFalse(new File(sd, "saves").exists());
        ResourceMaster.deleteSDFile("config.bin");
        // With the SD copy gone, the 12-byte asset is read again.
        assertEquals(12, ResourceMaster.getResourceAsBytes("config.bin").length);
    }

    @Test
    public void getStringDecodesACountOfShiftedCharsAndCachesByArray() {
        Launcher.start();
        // 2 chars: 'H' << 1 and 'i' << 1.
        byte[] hi = { 0, 2, 0, 0, 0, (byte) 0x90, 0, 0, 0, (byte) 0xD2 };
        String decoded = ResourceMaster.getString(hi);
        assertEquals("Hi", decoded);
        assertSame(decoded, ResourceMaster.getString(hi));
        // The cache is keyed by the array object, so an equal clone decodes to a new String.
        assertNotSame(decoded, ResourceMaster.getString(hi.clone()));
    }

    @Test
    public void fileNamesLoseTheirLastExtension() {
        // Only the text after the last dot goes. A bare extension leaves an empty string, a name
        // without a dot comes back whole, and null gives null.
        assertArrayEquals(new String[] { "tex", "a.b", "", "plain", "", null },
                new String[] { ResourceMaster.getFileNameNoEx("tex.png"), ResourceMaster.getFileNameNoEx("a.b.c"),
                        ResourceMaster.getFileNameNoEx(".png"), ResourceMaster.getFileNameNoEx("plain"),
                        ResourceMaster.getFileNameNoEx(""), ResourceMaster.getFileNameNoEx(null) });
    }
}
