/*
 * These tests run the whole wallpaper through WallpaperHost on a portrait screen and compare
 * screen pixels with art decoded from the app's resources. near() allows 8 per channel for decode
 * rounding. Renderer's static pan offset and clock position are read by reflection. The host
 * helper switches leaves off, so sampled pixels show only the background, clock or overlay, and it
 * applies extra settings given as key and value pairs. Each test starts the host, runs frames,
 * checks and stops it, and a settings change is seen on the next frame.
 */
package com.LannoNex;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.LannoNex.WallpaperHost.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;

/** The wallpaper as Android runs it, on a 1080x1920 portrait phone; leaves off unless said. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {
    private WallpaperHost host(String... settings) throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        android.content.SharedPreferences.Editor editor = host.settings().putBoolean("BalloonOnOffPref", false);
        // Settings come in pairs. A value of "true" is stored as a boolean and any other value as
        // a string, so this helper can switch a boolean setting on but not off.
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1].equals("true"))
                editor.putBoolean(settings[i], true);
            else
                editor.putString(settings[i], settings[i + 1]);
        }
        editor.commit();
        return host;
    }

    /** The colour of a background's art at (x, y) of its file. */
    private static int art(WallpaperHost host, int drawable, int x, int y) {
        // The art is decoded fresh, so (x, y) are in the art file's own pixels, not the screen's.
        return BitmapFactory.decodeResource(host.service.getResources(), drawable).getPixel(x, y);
    }

    private static float renderer(String field) {
        // The cast to float works only for float fields, such as TranslatePixel and watchY.
        return ReflectionHelpers.getStaticField(Renderer.class, field);
    }

    @Test
    public void framesAreDrawnOnlyWhileVisibleAndDestroyReleases() throws Exception {
        WallpaperHost host = host().start();
        // The screen is cleared to transparent, so any pixel a later frame draws shows as a
        // change.
        host.screen.eraseColor(Color.TRANSPARENT);
        host.frames(1);
        assertTrue(host.pixel(10, 10) != Color.TRANSPARENT);

        // Hiding removes the queued frame, so ten frames of idling draw nothing.
        host.engine.onVisibilityChanged(false);
        host.screen.eraseColor(Color.TRANSPARENT);
        host.frames(10);
        assertEquals(Color.TRANSPARENT, host.pixel(10, 10));

        // No frames are run here: showing the wallpaper draws a frame at once.
        host.engine.onVisibilityChanged(true);
        assertTrue(host.pixel(10, 10) != Color.TRANSPARENT);
        host.stop();
        // stop() ends with onDestroy, which calls Renderer's Destroy; the background's static
        // field is then empty.
        assertNull(ReflectionHelpers.getStaticField(Renderer.class, "back"));
    }

    @Test
    public void theChosenBackgroundIsFittedToPortraitAndLandscape() throws Exception {
        WallpaperHost host = host("BackgroundPref", "5").start();
        // The art's pixel (2000, 32) lies on its band, and (0, 0) shows the base colour.
        int base = art(host, R.drawable.back6, 0, 0);
        int band = art(host, R.drawable.back6, 2000, 32);
        // Half size across (the band at 700 to 1400), the screen's height down (480 to 1440)
        assertTrue(near(base, host.pixel(100, 960)));
        assertTrue(near(band, host.pixel(900, 960)));
        assertTrue(near(base, host.pixel(900, 1500)));
        host.stop();

        // Stretched to a landscape screen: the band at 622 to 1244 across
        WallpaperHost landscape = new WallpaperHost(1920, 1080).start();
        assertTrue(near(band, landscape.pixel(1200, 540)));
        assertTrue(near(base, landscape.pixel(1300, 540)));
        landscape.stop();
    }

    @Test
    public void aSwipePansTheBackgroundWithinItsEdges() throws Exception {
        WallpaperHost host = host().start();
        int base = art(host, R.drawable.back2, 0, 0);
        // Five swipes of 900 pixels leftwards, 4500 in all, still leave the pan at -1080: it stops
        // at the background's edge however far the finger goes.
        for (int i = 0; i < 5; i++)
            host.swipe(1000, 100, 960);
        host.frames(1);
        // Its right edge is at the screen's: the band now shows at the left
        assertEquals(-1080f, renderer("TranslatePixel"), 0f);
        assertFalse(near(base, host.pixel(100, 960)));

        for (int i = 0; i < 5; i++)
            host.swipe(100, 1000, 960);
        host.frames(1);
        assertEquals(0f, renderer("TranslatePixel"), 0f);
        assertTrue(near(base, host.pixel(100, 960)));
        host.stop();
    }

    @Test
    public void theClockShowsTheChosenFaceAndTheCurrentTime() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The clock reads UTC whatever the machine's zone is, and the zone is put back in finally
        // so other tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // Worked angles for 03:40:15, at 30° an hour and 6° a minute or second: 3.667 h gives
            // 110°, 40.25 min gives 241.5° and 15 s gives 90°. The second hand's point (760, 175)
            // is 70 to the right of the centre. The minute hand's point (628, 208) is (-62, 33)
            // from it, which is 70 at 241.5°.
            SystemClock.setCurrentTimeMillis(((3 * 60 + 40) * 60 + 15) * 1000L);
            WallpaperHost host = host("ClockOnOffPref", "true", "ClockPref", "2").start();
            // 03:40:15 about the dial's centre (690, 175): hour at 110°, minute at 241.5°,
            // second at 90°
            assertTrue(near(art(host, R.drawable.clock3, 300, 851), host.pixel(690, 135)));
            assertTrue(near(art(host, R.drawable.hourhand, 6, 20), host.pixel(732, 190)));
            assertTrue(near(art(host, R.drawable.minutehand, 5, 20), host.pixel(628, 208)));
            assertTrue(near(art(host, R.drawable.secondhand, 2, 20), host.pixel(760, 175)));
            host.stop();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aPulledClockBouncesAndSettlesBack() throws Exception {
        WallpaperHost host = host("ClockOnOffPref", "true").start();
        int face = art(host, R.drawable.clock1, 300, 851);
        // With the default face the dial's centre is at (730, 175).
        assertTrue(near(face, host.pixel(730, 175)));
        // Its lower half is pulled down as far as it goes: it hangs 10 above the top
        host.touch(ACTION_DOWN, 640, 150);
        host.touch(ACTION_MOVE, 640, 700);
        host.frames(1);
        // The face is now seen 240 lower than at rest.
        assertTrue(near(face, host.pixel(730, 415)));

        host.touch(ACTION_UP, 640, 700);
        float highest = 0;
        for (int i = 0; i < 100; i++) {
            host.frames(1);
            // highest keeps the smallest watchY seen after release. A value below -250 shows that
            // the bounce overshoots the rest height before ending exactly at -250.
            highest = Math.min(highest, renderer("watchY"));
        }
        assertTrue(highest < -250);
        assertEquals(-250f, renderer("watchY"), 0f);
        assertTrue(near(face, host.pixel(730, 175)));
        host.stop();
    }

    @Test
    public void theOverlayFadesInIsWipedByAFingerAndReloadsWhenShown() throws Exception {
        WallpaperHost host = host("DustOnOffPref", "true", "DustPref", "0").start();
        int base = art(host, R.drawable.back2, 0, 0);
        assertTrue(near(base, host.pixel(100, 1200)));
        // 130 frames is about 5.2 seconds, long enough for the overlay to fade in at the sampled
        // point.
        host.frames(130);
        int frost = host.pixel(100, 1200);
        assertFalse(near(base, frost));

        // A finger going from y 1000 to 1300 at x 100 wipes through y 1200. y 1600 lies below its
        // path and stays frosted.
        host.touch(ACTION_DOWN, 100, 1000);
        host.touch(ACTION_MOVE, 100, 1300);
        host.frames(1);
        host.touch(ACTION_UP, 100, 1300);
        host.frames(1);
        assertTrue(near(base, host.pixel(100, 1200)));
        assertTrue(near(frost, host.pixel(100, 1600)));

        // Hiding and showing reloads the overlay, so after another fade the wiped spot is frosted
        // again.
        host.engine.onVisibilityChanged(false);
        host.engine.onVisibilityChanged(true);
        host.frames(130);
        assertTrue(near(frost, host.pixel(100, 1200)));
        host.stop();
    }

    @Test
    public void aChangedSettingShowsInTheNextFrame() throws Exception {
        WallpaperHost host = host().start();
        // Background value 9 is checked against back10's art.
        host.settings().putString("BackgroundPref", "9").commit();
        host.frames(1);
        assertTrue(near(art(host, R.drawable.back10, 0, 0), host.pixel(100, 100)));
        host.stop();
    }
}
