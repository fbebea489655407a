package com.LannoNex;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * One falling leaf. Each frame it travels along its direction (0 rightwards, 1 downwards,
 * 2 leftwards) by the size of its speed, sways across that path, turns, and is pushed by the tilt
 * and by a finger that brushed it. Once it is wholly past the edge it travels towards it is no
 * longer active, and Renderer puts it back at the edge it enters from with newPoint.
 */
public class BalloonEffect
{
    // Frames come about 25 times a second
    private static final int FRAME_MS = 40;
    // The sway moves a leaf at most swayWidth / 400 pixels a frame across its path
    private static final float SWAY_PART = 400f;
    // Pixels a frame that one m/s² of tilt pushes a leaf
    private static final float TILT = 0.5f;
    // A brush starts at this many pixels a frame and slows by a tenth each frame
    private static final float BRUSH = 24f;
    private static final float BRUSH_SLOWING = 0.9f;

    private Bitmap bitmap;
    private final int width, height;
    private final int screenW, screenH;
    private float x, y;
    private final int speed;
    private final int swayWidth;
    private final int swayPeriod;
    private final int direction;
    private final boolean leavesOnScreen;
    private boolean active = true;
    private double swayPhase;
    private float angle;
    private float pushX, pushY;

    /**
     * swayWidth is the width that the sway is a part of (Renderer passes the screen width), and
     * swayPeriod the milliseconds of one sway to and fro.
     */
    public BalloonEffect(Bitmap bitmap, int screenW, int screenH, int x, int y, int speed,
                         int swayWidth, int swayPeriod, int direction, boolean leavesOnScreen)
    {
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        this.screenW = screenW;
        this.screenH = screenH;
        this.x = x;
        this.y = y;
        this.speed = speed;
        this.swayWidth = swayWidth;
        this.swayPeriod = swayPeriod;
        this.direction = direction;
        this.leavesOnScreen = leavesOnScreen;
        // Leaves that start apart sway out of step
        swayPhase = x;
    }

    /** One frame's step; ax and ay are the accelerometer's x and y in m/s², or 0 with tilt off. */
    public void moving1(double ax, double ay)
    {
        // Precondition: swayPeriod > 0. Each frame adds 2π·40/swayPeriod; with 2000 that is about
        // 0.126 rad, so one sway takes 50 frames.
        swayPhase += 2 * Math.PI * FRAME_MS / swayPeriod;
        // With a swayWidth of 1080 the leaf moves at most 1080 / 400 = 2.7 pixels a frame across
        // its path.
        float sway = (float) Math.sin(swayPhase) * swayWidth / SWAY_PART;
        // Only the size of speed sets the step, and the direction gives its sign. The sign of
        // speed only sets which way the leaf turns.
        float step = Math.abs(speed);
        if (direction == 1) {
            y += step;
            x += sway;
        } else {
            x += (direction == 0) ? step : -step;
            y += sway;
        }
        // The tilt pushes the leaf towards the lower side of the device
        x -= ax * TILT;
        // Held upright the accelerometer reads an ay of about 9.8, which moves the leaf 4.9 pixels
        // a frame downwards. An ax of −19.6 moves it 9.8 pixels a frame to the right.
        y += ay * TILT;
        x += pushX;
        y += pushY;
        // Each frame keeps 0.9 of the brush, so a brush carries a leaf at most 24 / 0.1 = 240
        // pixels in all. After 5 frames it has carried it about 98.
        pushX *= BRUSH_SLOWING;
        pushY *= BRUSH_SLOWING;
        // The angle is in degrees. A speed of −10 turns the leaf −5° a frame.
        angle += speed / 2f;

        // Only the cross axis is clamped, and this runs before the checks below. A clamped leaf
        // therefore never counts as past a side. If the screen is narrower than the leaf, the leaf
        // rests at 0.
        if (leavesOnScreen) {
            // Keep the leaf between the sides of its path
            if (direction == 1)
                x = Math.max(0, Math.min(x, screenW - width));
            else
                y = Math.max(0, Math.min(y, screenH - height));
        }
        // Gone once wholly past the edge it travels towards, or past a side it drifted out of
        boolean pastSide = (direction == 1) ? (x + width <= 0 || x >= screenW)
                : (y + height <= 0 || y >= screenH);
        // Only the far edge counts here. A leaf placed just outside the edge it enters from (such
        // as x or y = −40) stays active.
        boolean pastEnd = (direction == 0) ? x >= screenW
                : (direction == 1) ? y >= screenH : x + width <= 0;
        if (pastSide || pastEnd)
            active = false;
    }

    /** rotation is RotationPref: 0 no turn, 1 turning flat, 2 turning in 3D. */
    public void doDraw(Camera camera, Matrix matrix, Canvas canvas, Paint paint, int rotation)
    {
        // Rotation 0 would otherwise draw with whatever the matrix passed in already held.
        matrix.reset();
        if (rotation == 1) {
            matrix.setRotate(angle, width / 2f, height / 2f);
        } else if (rotation == 2) {
            // save and restore leave the camera as it came in, so turns do not add up across
            // leaves and frames.
            camera.save();
            camera.rotateY(angle);
            camera.getMatrix(matrix);
            camera.restore();
            // Moving the centre to the origin before the turn and back after it makes the 3D turn
            // pivot on the bitmap's centre, not its top-left corner.
            matrix.preTranslate(-width / 2f, -height / 2f);
            matrix.postTranslate(width / 2f, height / 2f);
        }
        // post applies the position after the turn, in screen pixels.
        matrix.postTranslate(x, y);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    public boolean isActive()
    {
        return active;
    }

    public void newPoint(int x, int y)
    {
        this.x = x;
        this.y = y;
        // A brush from the last pass does not carry into the new one. The angle and the sway phase
        // carry on.
        pushX = 0;
        pushY = 0;
        active = true;
    }

    /** A touch within a leaf's size of its centre brushes the leaf away from the finger. */
    public void onDown(int touchX, int touchY)
    {
        float dx = x + width / 2f - touchX;
        float dy = y + height / 2f - touchY;
        float distance = (float) Math.hypot(dx, dy);
        // For a 40x40 leaf, a touch more than 40 pixels from its centre is ignored.
        if (distance > Math.max(width, height))
            return;
        // A touch on the very centre gives no direction, and 0/0 would give NaN. Such a leaf is
        // pushed rightwards instead.
        if (distance == 0) {
            dx = 1;
            distance = 1;
        }
        // A new brush replaces any earlier push rather than adding to it.
        pushX = dx / distance * BRUSH;
        pushY = dy / distance * BRUSH;
    }

    /** Lets go of the bitmap without recycling it: Renderer's cache shares and recycles those. */
    public void cleanUp()
    {
        // doDraw must not be called after this.
        bitmap = null;
    }
}
