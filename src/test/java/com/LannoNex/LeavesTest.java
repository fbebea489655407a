/*
 * These tests drive the falling leaves through WallpaperHost and the real engine on a small
 * surface. They read Renderer's static leaf list and each leaf's private x and y by reflection.
 * Each test changes settings or puts a leaf at a known spot with newPoint, idles the main looper
 * for a few 40 ms frames, then checks where the leaf went against BalloonEffect's step, brush,
 * side and tilt rules. A setting takes effect only after a frame has run.
 */
package com.LannoNex;

import static android.view.MotionEvent.ACTION_DOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The falling leaves, through the engine on a small 360x640 surface; leaves decode at 40x40. */
@RunWith(RobolectricTestRunner.class)
public class LeavesTest {
    private static List<BalloonEffect> leaves() {
        // The list is read again on each call, because the tests fetch leaves anew after a setting
        // changes.
        return ReflectionHelpers.getStaticField(Renderer.class, "balloon_fall");
    }

    private static float x(BalloonEffect leaf) {
        return ReflectionHelpers.getField(leaf, "x");
    }

    private static float y(BalloonEffect leaf) {
        return ReflectionHelpers.getField(leaf, "y");
    }

    @Test
    public void theSettingsGiveThatManyLeavesOfThatSetOrNone() throws Exception {
        WallpaperHost host = new WallpaperHost(360, 640);
        host.settings().putInt("BalloonQuantityPreference", 5).putString("BalloonPref", "1").commit();
        host.start();
        assertEquals(5, leaves().size());
        for (BalloonEffect leaf : leaves()) {
            int colour = ((Bitmap) ReflectionHelpers.getField(leaf, "bitmap")).getPixel(0, 0);
            // Leaves of the chosen set must be greener than red at their first pixel.
            assertTrue(Color.green(colour) > Color.red(colour));
        }
        // Switched off, no leaf is drawn: the screen holds only the background's base colour
        host.settings().putBoolean("BalloonOnOffPref", false).commit();
        // One frame lets the renderer pick up the switched-off setting.
        host.frames(1);
        int base = host.pixel(0, 0);
        // Every tenth pixel across the surface must match the colour at (0, 0).
        for (int x = 0; x < 360; x += 10)
            for (int y = 0; y < 640; y += 10)
                assertEquals(base, host.pixel(x, y));
        host.stop();
    }

    @Test
    public void leavesTravelTheirDirectionAndComeBackAtTheEdgeTheyEnterFrom() throws Exception {
        WallpaperHost host = new WallpaperHost(360, 640).start();
        // These are unit steps along directions 0, 1 and 2: right, down and left. The dot product
        // with the leaf's move measures only the travel along the path, so the sway across it does
        // not count.
        float[][] steps = {{1, 0}, {0, 1}, {-1, 0}};
        for (int direction = 0; direction < 3; direction++) {
            host.settings().putString("DirectionPref", String.valueOf(direction)).commit();
            host.frames(1);
            BalloonEffect leaf = leaves().get(0);
            // newPoint also clears any brush push, so the next frame's move is the leaf's own
            // step.
            leaf.newPoint(160, 300);
            host.frames(1);
            float dx = x(leaf) - 160, dy = y(leaf) - 300;
            assertTrue(dx * steps[direction][0] + dy * steps[direction][1] >= 7);

            // Gone past the far edge, it comes back just outside the edge it enters from
            leaf.newPoint(direction == 0 ? 355 : direction == 1 ? 160 : -35, direction == 1 ? 635 : 300);
            host.frames(1);
            assertTrue(leaf.isActive());
            if (direction == 1)
                assertEquals(-40f, y(leaf), 0f);
            else
                assertEquals(direction == 0 ? -40f : 400f, x(leaf), 0f);
        }
        host.stop();
    }

    @Test
    public void aTouchBrushesAwayOnlyTheLeafUnderTheFinger() throws Exception {
        WallpaperHost host = new WallpaperHost(360, 640).start();
        BalloonEffect leaf = leaves().get(0);
        leaf.newPoint(100, 300);
        // The touch is 80 pixels from the leaf's centre at (120, 320), more than the leaf's size
        // of 40, so onDown leaves the push at 0.
        host.touch(ACTION_DOWN, 200, 320);
        host.frames(5);
        assertEquals(100, x(leaf), 10);

        leaf.newPoint(100, 300);
        // Here the touch lands exactly on the centre, so onDown takes dx = 1 and pushes right at
        // 24 a frame. The push slows by 0.9 each frame: 24 + 21.6 + 19.4 + 17.5 + 15.7 is about 98
        // pixels over five frames.
        host.touch(ACTION_DOWN, 120, 320);
        host.frames(5);
        assertTrue(x(leaf) > 160);
        host.stop();
    }

    @Test
    public void leavesOnScreenKeepsThemWithinTheSides() throws Exception {
        WallpaperHost host = new WallpaperHost(360, 640).start();
        for (boolean onScreen : new boolean[] {true, false}) {
            host.settings().putBoolean("leavesOnOffPref", onScreen).commit();
            host.frames(1);
            BalloonEffect leaf = leaves().get(0);
            // A brush to the left from a leaf at the left edge
            leaf.newPoint(10, 300);
            // The leaf's centre is at (30, 320), so the finger is 10 to its right and the push is
            // 24 pixels leftwards. With the setting on, x is held at 0; with it off, x lands at
            // about 10 - 24 = -14 after one frame.
            host.touch(ACTION_DOWN, 40, 320);
            host.frames(1);
            if (onScreen) {
                assertEquals(0f, x(leaf), 0f);
            } else {
                assertTrue(x(leaf) < 0);
                // Wholly out of the side, it is gone and comes back at the top
                host.frames(10);
                assertTrue(x(leaf) >= 0 && y(leaf) < 300);
            }
        }
        host.stop();
    }

    @Test
    public void theTiltMovesTheLeavesOnlyWhileTheAccelerometerIsOn() throws Exception {
        WallpaperHost host = new WallpaperHost(360, 640);
        SensorManager sensors = (SensorManager) host.service.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // An accelerometer is added before start so that it exists when the engine starts.
        shadowOf(sensors).addSensor(accelerometer);
        host.start();
        // The device tilted to the right: the leaves slide right
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {-19.6f, 0, 0}).build());
        BalloonEffect leaf = leaves().get(0);
        leaf.newPoint(150, 300);
        host.frames(5);
        assertTrue(x(leaf) > 185);

        host.settings().putBoolean("AccelerometerOnOffPref", false).commit();
        host.frames(1);
        // The leaf is fetched again after the setting change.
        leaf = leaves().get(0);
        leaf.newPoint(150, 300);
        host.frames(5);
        assertFalse(x(leaf) > 160);
        host.stop();
    }
}
