/*
 * Checks the game's web view overlay, a window holding a WebView, placed in game coordinates
 * scaled to the device and released in two steps, close and then dispose. setUp plays a launch, a
 * surface twice the virtual size and two frames, then keeps the client and the window manager
 * shadow that lists added windows. Calls made on a thread named GLThread are shown to wait for the
 * main looper and then run there in the order they were made.
 */
package com.fennorix.platform.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.fennorix.CIL.entry.IWebViewClient;
import com.fennorix.platform.stubs.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WebViewClientTest {
    /**
     * The client the game hands out after its load; both tests act on this one.
     */
    private IWebViewClient web;
    /**
     * Lists the views added as windows; overlays() keeps the overlay containers among them.
     */
    private ShadowWindowManagerImpl windows;

    @Before
    public void setUp() {
        Launcher phone = Launcher.start();
        // A device twice the virtual size: onLoad scales the overlay by 2.
        phone.surface(1600, 960);
        // Two frames get past the startup image and the delayed load before the client is taken.
        phone.frame();
        phone.frame();
        web = phone.game.getWebViewClient();
        windows = Shadow.extract(phone.game.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
    }

    @Test
    public void overlayIsShownOncePlacedInGameCoordinatesAndReleased() {
        // Two loads before the looper runs still add one overlay, showing the last url.
        web.loadUrl("http://localhost/a");
        web.loadUrl("http://localhost/b");
        Launcher.idle();
        List<View> overlays = overlays();
        assertEquals(1, overlays.size());
        View overlay = overlays.get(0);
        WebView webView = (WebView) ((ViewGroup) overlay).getChildAt(0);
        assertEquals("http://localhost/b", shadowOf(webView).getLastLoadedUrl());

        web.setLeft(10);
        web.setTop(20);
        web.setWidth(100);
        web.setHeight(50);
        web.updateLayout();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // 10,20,100,50 in game units times the scale of 2 gives 20,40,200,100 pixels.
        assertEquals(List.of(20, 40, 200, 100), List.of(params.x, params.y, params.width, params.height));
        assertTrue(overlay.isLayoutRequested());
        Launcher.idle();
        // Nothing changed since the last call, so this updateLayout asks for no new layout.
        web.updateLayout();
        assertFalse(overlay.isLayoutRequested());
        // resize sets all four at once: 1,2,3,4 scaled by 2 is 2,4,6,8.
        web.resize(1, 2, 3, 4);
        web.updateLayout();
        assertTrue(overlay.isLayoutRequested());
        assertEquals(List.of(2, 4, 6, 8), List.of(params.x, params.y, params.width, params.height));

        web.refresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // close removes the window but leaves the WebView alive; only dispose destroys it.
        web.close();
        Launcher.idle();
        assertFalse(windows.getViews().contains(overlay));
        assertFalse(shadowOf(webView).wasDestroyCalled());
        web.dispose();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    /**
     * Runs the calls on a thread named GLThread and waits for it, so whatever the client posts to
     * the main looper waits there until idle.
     */
    private static void fromGameThread(Runnable calls) throws InterruptedException {
        Thread game = new Thread(calls, "GLThread");
        game.start();
        game.join();
    }

    /**
     * The overlay windows are the LinearLayout views added to the window manager, the container
     * the WebView sits in.
     */
    private List<View> overlays() {
        return windows.getViews().stream().filter(v -> v instanceof LinearLayout).collect(Collectors.toList());
    }

    @Test
    public void callsFromTheGameThreadRunOnTheUiThreadInTheirOrder() throws Exception {
        // Placed before the first load: the load shows it there.
        web.setLeft(10);
        // A left of 10 set before any load is kept and used when the first load shows the window:
        // x is 20 after scaling by 2.
        web.updateLayout();
        fromGameThread(() -> web.loadUrl("http://localhost/a"));
        Launcher.idle();
        View overlay = overlays().get(0);
        assertEquals(20, ((WindowManager.LayoutParams) overlay.getLayoutParams()).x);
        WebView webView = (WebView) ((ViewGroup) overlay).getChildAt(0);

        // A refresh from the game thread is posted, so no reload happens until the main looper
        // runs.
        fromGameThread(web::refresh);
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        Launcher.idle();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        web.close();
        // The load and close from the game thread run in that order, so no overlay is left.
        fromGameThread(() -> {
            web.loadUrl("http://localhost/b");
            web.close();
        });
        Launcher.idle();
        assertTrue(overlays().isEmpty());

        // Load then dispose from GLThread: destroy waits for idle, and the last load still reaches
        // the WebView before it is destroyed and its window removed.
        fromGameThread(() -> {
            web.loadUrl("http://localhost/c");
            web.dispose();
        });
        assertFalse(shadowOf(webView).wasDestroyCalled());
        Launcher.idle();
        assertEquals("http://localhost/c", shadowOf(webView).getLastLoadedUrl());
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
