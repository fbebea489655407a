/*
 * These tests check Renderer's sizing on a tablet setup and its handling of touches after the
 * background has been panned, on engines built by WallpaperHost. One test uses a resource
 * qualifier for a landscape xlarge mdpi screen and reads the clock width and a cached leaf bitmap.
 * The others pan with swipes first and then check that a wipe or a clock drag lands where the
 * finger is on the screen, not shifted by the pan. Leaves are switched off in those tests so they
 * do not cover the sampled pixels.
 */
package com.LannoNex;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void aLandscapeTabletDecodesAtHalfSize() throws Exception {
        WallpaperHost host = new WallpaperHost(1280, 800);
        host.settings().putBoolean("ClockOnOffPref", true).commit();
        host.start();
        assertEquals(300f, (float) ReflectionHelpers.getStaticField(Renderer.class, "watchW"), 0f);
        // Leaf bitmaps are cached by an integer key; the entry at 0 must be 40 wide.
        Map<Integer, Bitmap> leaves = ReflectionHelpers.getStaticField(Renderer.class, "_bitmapCache");
        assertEquals(40, leaves.get(0).getWidth());
        host.stop();
    }

    @Test
    public void afterAPanAWipeFollowsOnlyTheFinger() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        host.settings().putBoolean("DustOnOffPref", true).putBoolean("BalloonOnOffPref", false).commit();
        host.start();
        host.frames(130);
        // Two leftward swipes of 900 pixels at y 300 pan the background before the wipe.
        host.swipe(1000, 100, 300);
        host.swipe(1000, 100, 300);
        host.touch(ACTION_DOWN, 500, 1000);
        host.touch(ACTION_MOVE, 500, 1200);
        host.frames(1);
        host.touch(ACTION_UP, 500, 1200);
        host.frames(1);
        // All three points lie on the background's band; only the finger's path is wiped
        int overlaid = host.pixel(650, 600);
        assertTrue(WallpaperHost.near(overlaid, host.pixel(650, 1100)));
        assertFalse(WallpaperHost.near(overlaid, host.pixel(500, 1100)));
        host.stop();
    }

    @Test
    public void aClockGrabbedAfterAPanStaysUnderTheFinger() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        host.settings().putBoolean("ClockOnOffPref", true).putBoolean("BalloonOnOffPref", false).commit();
        host.start();
        // The swipe runs at y 1500, well below the dial, so it only pans.
        host.swipe(1000, 100, 1500);
        int face = host.pixel(690, 175);
        host.touch(ACTION_DOWN, 640, 150);
        host.touch(ACTION_MOVE, 650, 140);
        host.frames(1);
        // The dial's centre moved with the finger: 10 right and 10 up
        assertTrue(WallpaperHost.near(face, host.pixel(700, 165)));
        // The finger is lifted before stop so the grab ends.
        host.touch(ACTION_UP, 650, 140);
        host.stop();
    }
}
