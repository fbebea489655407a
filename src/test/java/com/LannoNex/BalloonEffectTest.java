package com.LannoNex;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BalloonEffectTest {
    @Test
    public void eachRotationModeTurnsTheLeafItsWay() {
        Bitmap art = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.RED);
        for (int mode = 0; mode < 3; mode++) {
            // A speed of −10 turns the leaf 9 × −5° = −45°. newPoint moves the leaf back but keeps
            // its angle.
            BalloonEffect leaf = new BalloonEffect(art, 200, 200, 80, 80, -10, 200, 2000, 1, true);
            for (int frame = 0; frame < 9; frame++)
                leaf.moving1(0, 0);
            // Turned by 45°, back at (80, 80)
            leaf.newPoint(80, 80);
            Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            leaf.doDraw(new Camera(), new Matrix(), new Canvas(screen), new Paint(), mode);
            assertEquals(Color.RED, screen.getPixel(100, 100));
            // Turned flat, a corner of the square stands out left of its side. Robolectric's
            // Camera does nothing, so the 3D turn shows here only as not turning flat.
            assertEquals(mode == 1, screen.getPixel(75, 100) == Color.RED);
            if (mode != 2)
                assertEquals(mode == 0, screen.getPixel(81, 81) == Color.RED);
        }
    }
}
