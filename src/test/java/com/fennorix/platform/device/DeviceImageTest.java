/*
 * Checks DeviceImage under Robolectric. Images created by path are shared and counted, rebuilt
 * from their file after a lost GL context, and freed on the last dispose. Images made from bytes
 * or from a size get their texture at once on the GL thread, or with the next frame when made off
 * it.
 */
package com.fennorix.platform.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.fennorix.platform.stubs.Launcher;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceImageTest {

    @Test
    public void imagesOfOnePathShareOneTextureUntilTheLastDispose() {
        Launcher.start();
        DeviceImage first = DeviceImage.createImage("configs/shape.png");
        DeviceImage second = DeviceImage.createImage("configs/shape.png");
        // A second request for the same path returns the same object, so it now takes two dispose
        // calls to free it.
        assertSame(first, second);
        Texture texture = first.getAndroidImage();
        assertEquals(1, first.getWidth());

        // A lost GL context reloads the texture from its file.
        int handle = texture.getTextureObjectHandle();
        // Invalidating every texture makes libGDX reload the managed ones, giving a new GL handle
        // while the 1-pixel size is read again from the file.
        Texture.invalidateAllTextures(Gdx.app);
        assertNotEquals(handle, texture.getTextureObjectHandle());
        assertEquals(1, texture.getHeight());

        first.dispose();
        assertSame(texture, second.getAndroidImage());
        second.dispose();
        assertNull(second.getAndroidImage());
        // Only the second dispose frees the texture, leaving handle 0, and a later request builds
        // a new image.
        assertEquals(0, texture.getTextureObjectHandle());
        assertNotSame(first, DeviceImage.createImage("configs/shape.png"));
    }

    @Test
    public void imagesFromBytesOrOfASizeAndOffTheGlThreadWithTheNextFrame() throws InterruptedException {
        Launcher phone = Launcher.start();
        byte[] png = ResourceMaster.getResourceAsBytes("configs/lsans-15.png");
        DeviceImage fromBytes = new DeviceImage(png, 0, png.length);
        assertEquals(256, fromBytes.getWidth());
        assertEquals(128, fromBytes.getHeight());
        assertEquals(30, new DeviceImage(30, 20).getWidth());

        DeviceImage[] offThread = new DeviceImage[1];
        Thread thread = new Thread(() -> offThread[0] = new DeviceImage(30, 20));
        thread.start();
        thread.join();
        // An image made off the GL thread has no texture until a frame runs.
        assertNull(offThread[0].getAndroidImage());
        phone.frame();
        assertEquals(20, offThread[0].getHeight());
    }
}
