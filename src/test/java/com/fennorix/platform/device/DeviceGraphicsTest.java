/*
 * Checks DeviceGraphics on an 800 x 480 surface under Robolectric. Each test reads what the calls
 * leave in libGDX's sprite batch, in its shape renderer and in GLStub's call log. Covered are
 * top-left placement flipped to GL's bottom-up y, clip trimming and scissoring, colour and alpha,
 * text anchors and shader switching. field and quads read private libGDX fields by reflection to
 * turn queued vertices back into rectangles.
 */
package com.fennorix.platform.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fennorix.platform.stubs.GLStub;
import com.fennorix.platform.stubs.Launcher;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DeviceGraphicsTest {
    private DeviceGraphics g;
    private DeviceImage image;

    /** A private field of libGDX's, read to see what reached the batch or renderer. */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** x, y, width and height of each unrotated quad waiting in the sprite batch. */
    private int[] quads() throws Exception {
        SpriteBatch batch = g.getSpriteBatch();
        float[] v = (float[]) field(batch, "vertices");
        // Each sprite is 4 vertices of 5 floats, so idx / 20 counts the quads not yet flushed.
        int count = (Integer) field(batch, "idx") / 20;
        int[] quads = new int[count * 4];
        for (int i = 0; i < count; i++) {
            float[] q = Arrays.copyOfRange(v, i * 20, i * 20 + 20);
            quads[i * 4] = Math.round(q[0]);
            quads[i * 4 + 1] = Math.round(q[1]);
            // Floats 10 and 11 are the third vertex, the corner opposite the first in an unrotated
            // quad, so the differences give width and height.
            quads[i * 4 + 2] = Math.round(q[10] - q[0]);
            quads[i * 4 + 3] = Math.round(q[11] - q[1]);
        }
        return quads;
    }

    /** A DeviceGraphics set up as DisplayView sets up its own, on an 800 x 480 device after the load. */
    @Before
    public void setUp() {
        Launcher phone = Launcher.start();
        phone.surface(800, 480);
        phone.frame();
        phone.frame();
        g = new DeviceGraphics();
        g.setVirtualSize(800, 480);
        g.initializeFont("en");
        g.initShaders();
        g.begin();
        image = new DeviceImage(16, 8);
    }

    @Test
    public void drawImageHonoursAnchorsAndScaleFromTheTopLeft() throws Exception {
        g.drawImage(image, 100, 50, 0, 1, 1);
        g.drawImage(image, 100, 50, 1 | 2, 1, 1);
        g.drawImage(image, 100, 50, 8 | 0x20, 1, 1);
        g.drawImage(image, 100, 50, 0, 2, 2);
        g.drawImage(image, 100, 50, 20, 10);
        // For the plain draw, y = 480 - 50 - 8 = 422. Anchor 1 | 2 moves the quad 8 left and 4 up,
        // half of 16 x 8, while 8 | 0x20 moves it the full 16 and 8. Scale 2 gives 32 x 16 with
        // its bottom at 480 - 50 - 16 = 414.
        assertArrayEquals(new int[] { 100, 422, 16, 8, 92, 426, 16, 8, 84, 430, 16, 8, 100, 414, 32, 16, 100, 422, 20, 10 }, quads());
    }

    @Test
    public void drawRegionIsTrimmedByTheClipSkippedOutsideAndScissoredWhenRotated() throws Exception {
        g.setClip(0, 0, 100, 100);
        // Past the right edge by 6.
        g.drawRegion(image, 90, 10, 0, 0, 16, 8, 0, 0, 1, 1, 0, 0, 0, (byte) 0xFF);
        // Only 10 of the 16 pixels fit left of x 100, and y is 480 - 10 - 8 = 462.
        assertArrayEquals(new int[] { 90, 462, 10, 8 }, quads());
        // Wholly outside: nothing is drawn.
        g.drawRegion(image, 200, 10, 0, 0, 16, 8, 0, 0, 1, 1, 0, 0, 0, (byte) 0xFF);
        assertEquals(4, quads().length);

        // A quarter turn is 8 wide on screen: the 3 past the edge come off the region's height.
        g.drawRegion(image, 95, 10, 0, 0, 16, 8, 0, 3, 1, 1, 0, 0, 0, (byte) 0xFF);
        float[] v = (float[]) field(g.getSpriteBatch(), "vertices");
        assertEquals(16, Math.round(Math.hypot(v[35] - v[20], v[36] - v[21])));
        // The second quad starts at float 20: its side along the region stays 16, while its
        // 8-pixel side drops to 5.
        assertEquals(5, Math.round(Math.hypot(v[25] - v[20], v[26] - v[21])));

        GLStub.calls.clear();
        g.drawRegion(image, 90, 10, 0, 0, 16, 8, 0, 0, 1, 1, 30, 0, 0, (byte) 0xFF);
        // With rotation 30 the region is not trimmed. The clip goes to glScissor instead, with y
        // flipped as 480 - 0 - 100 = 380, and the third quad keeps its full 16.
        assertTrue(GLStub.calls.contains("glScissor 0 380 100 100"));
        v = (float[]) field(g.getSpriteBatch(), "vertices");
        assertEquals(16, Math.round(Math.hypot(v[55] - v[40], v[56] - v[41])));
    }

    @Test
    public void clipFollowsTranslationAndResetRestoresOneLevel() {
        g.setClip(10, 20, 100, 50);
        g.translate(5, 5);
        g.setClip(0, 0, 10, 10);
        // A setClip after translate(5, 5) reads back as 5, 5, 10, 10, and the clip it replaced
        // becomes the pre-clip.
        assertArrayEquals(new int[] { 5, 5, 10, 10, 10, 20, 100, 50 }, new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(),
                g.getClipHeight(), g.getPreClipX(), g.getPreClipY(), g.getPreClipWidth(), g.getPreClipHeight() });
        GLStub.calls.clear();
        g.resetClip();
        assertArrayEquals(new int[] { 10, 20, 100, 50 }, new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() });
        // The restored clip reaches GL with y flipped: 480 - 20 - 50 = 410.
        assertTrue(GLStub.calls.contains("glScissor 10 410 100 50"));
    }

    @Test
    public void rectanglesAreTrimmedToTheClip() throws Exception {
        g.setClip(0, 0, 100, 100);
        g.fillRect(90, 90, 20, 20);
        g.drawRect(10, 10, 30, 20);
        // fillRect keeps only the 10 x 10 inside the clip. drawRect gives four 1-pixel strips
        // inside its 30 x 20 box: rows at y 450 and 469, and columns at x 10 and 39.
        assertArrayEquals(new int[] { 90, 380, 10, 10, 10, 450, 30, 1, 10, 469, 30, 1, 10, 450, 1, 20, 39, 450, 1, 20 }, quads());
    }

    @Test
    public void shapesConvertYFromTheTop() throws Exception {
        g.fillTriangle(10, 20, 30, 20, 10, 60);
        float[] v = (float[]) field(g.getShapeRenderer().getRenderer(), "vertices");
        // The renderer stores 4 floats per vertex, so the x, y pairs sit at 0, 4 and 8; x is
        // unchanged and y becomes 480 - y.
        assertArrayEquals(new float[] { 10, 460, 30, 460, 10, 420 }, new float[] { v[0], v[1], v[4], v[5], v[8], v[9] }, 0);
    }

    @Test
    public void drawCircleDrawsAnOutlineAndFillCircleADisc() {
        GLStub.calls.clear();
        g.drawCircle(100, 100, 10);
        g.fillCircle(100, 100, 10);
        assertEquals(List.of(GL20.GL_LINES, GL20.GL_TRIANGLES), GLStub.calls.stream().filter(c -> c.startsWith("glDrawArrays "))
                .map(c -> Integer.parseInt(c.split(" ")[1])).collect(Collectors.toList()));
    }

    private static void assertColor(float r, float g, float b, float a, Color color) {
        assertArrayEquals(new float[] { r, g, b, a }, new float[] { color.r, color.g, color.b, color.a }, 0.01f);
    }

    @Test
    public void colourAlphaAndMixedColourReachTheShapesAndTheBatch() {
        g.setColor(0x80FF0000);
        assertColor(1, 0, 0, 128 / 255f, g.getShapeRenderer().getColor());
        g.setAlpha(128);
        // setAlpha multiplies the colour's own alpha, giving 128 / 255 × 128 / 255, while the
        // batch gets white at the set alpha.
        assertColor(1, 0, 0, 128 * 128 / 65025f, g.getShapeRenderer().getColor());
        assertColor(1, 1, 1, 128 / 255f, g.getSpriteBatch().getColor());
        g.setMixedColor(0xFF00FF00);
        // The mixed colour tints both batches, and its own full alpha does not undo the alpha set
        // before.
        assertColor(0, 1, 0, 128 / 255f, g.getSpriteBatch().getColor());
        assertColor(0, 1, 0, 128 / 255f, g.getPolygonSpriteBatch().getColor());
    }

    @Test
    public void stringsFollowTheirAnchorsAndMultiStringsTheirAlignment() throws Exception {
        int width = g.getDefaultFont().stringWidth("Hi");
        int height = g.getDefaultFont().getHeight();
        int[] x = new int[6];
        int[] y = new int[3];
        int[] anchors = { 0, 1, 8 };
        for (int i = 0; i < 3; i++) {
            // end then begin flushes the earlier glyphs, so quad 0 is this string's first.
            g.end();
            g.begin();
            g.drawString("Hi", 100, 50, anchors[i] | (i == 1 ? 2 : 0));
            x[i] = quads()[0];
            y[i] = quads()[1];
        }
        // Anchor 1 shifts the text left by half its width and anchor 8 by all of it; adding 2
        // raises the text by half the font height.
        assertEquals(width >> 1, x[0] - x[1]);
        assertEquals(width, x[0] - x[2]);
        assertEquals(height >> 1, y[1] - y[0]);

        int[] alignments = { 0, 0x1000, 0x2000 };
        for (int i = 0; i < 3; i++) {
            g.end();
            g.begin();
            g.drawMultiString("Hi", 100, 50, 200, 40, alignments[i]);
            x[3 + i] = quads()[0];
        }
        // In a 200-wide box, alignment 0 starts where anchor 0 does, 0x1000 adds half the spare
        // width and 0x2000 adds all of it, within a pixel.
        assertEquals(x[0], x[3]);
        assertEquals((200 - width) / 2f, x[4] - x[3], 1);
        assertEquals(200 - width, x[5] - x[3], 1);
    }

    @Test
    public void shadersZeroAndOneThenBackToTheDefault() {
        ShaderProgram standard = g.getSpriteBatch().getShader();
        g.setShader(0);
        ShaderProgram grayscale = g.getSpriteBatch().getShader();
        g.setShader(1);
        ShaderProgram brightness = g.getSpriteBatch().getShader();
        assertNotSame(standard, grayscale);
        assertNotSame(grayscale, brightness);
        // Shaders 0 and 1 each put a different program on the batch, and on the polygon batch too,
        // while -1 restores the original.
        assertSame(brightness, g.getPolygonSpriteBatch().getShader());
        g.setShader(-1);
        assertSame(standard, g.getSpriteBatch().getShader());
    }
}
