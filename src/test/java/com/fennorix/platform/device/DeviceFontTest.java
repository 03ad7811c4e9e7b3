/*
 * Tests DeviceFont under Robolectric. A font set comes from a language folder under the SD path
 * when that folder exists, and from the default configs otherwise. Widths and line height follow
 * both setSize and setScale.
 */
package com.fennorix.platform.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennorix.CIL.device.IFont;
import com.fennorix.platform.stubs.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DeviceFontTest {

    @Test
    public void fontsComeFromTheLanguageFolderElseTheFontFolder() throws Exception {
        Launcher.start();
        // The "xx" folder on the SD path holds a copy with a taller line.
        File folder = new File(ResourceMaster.getSDPath() + "configs/xx");
        folder.mkdirs();
        String fnt = new String(ResourceMaster.getResourceAsBytes("configs/lsans-15.fnt"), StandardCharsets.UTF_8);
        // Only the line height differs between the copies, so 30 against 18 shows which one was
        // loaded; the image is copied unchanged.
        Files.write(new File(folder, "lsans-15.fnt").toPath(), fnt.replace("lineHeight=18", "lineHeight=30").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "lsans-15.png").toPath(), ResourceMaster.getResourceAsBytes("configs/lsans-15.png"));

        DeviceFont.initialize("xx");
        assertEquals(1, DeviceFont.getDeviceFonts().length);
        assertEquals(30, DeviceFont.getDefaultFont().getLineHeight());
        DeviceFont.initialize("en");
        assertEquals(18, DeviceFont.getDefaultFont().getLineHeight());
    }

    @Test
    public void widthsAndSizesScaleFromTheFilesSize() {
        Launcher.start();
        DeviceFont.initialize("en");
        IFont font = DeviceFont.getDefaultFont();
        assertEquals(font.stringWidth("ell"), font.substringWidth("Hello", 1, 3));
        assertTrue(font.stringWidth("Hello") > font.stringWidth("ell"));
        font.setScale(2, 2);
        // The loaded font's line height of 18 doubles to 36.
        assertEquals(36, font.getLineHeight());
        // setSize(30) leaves 36, because it replaces the earlier scale rather than multiplying it,
        // and 30 is twice the file's size.
        font.setSize(30);
        assertEquals(36, font.getLineHeight());
        // A scale set after setSize multiplies it: 18 × 2 × 2 = 72.
        font.setScale(2, 2);
        assertEquals(72, font.getLineHeight());
    }
}
