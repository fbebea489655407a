/*
 * The engine drives a Renderer from the main looper at a fixed pace. onSurfaceChanged creates the
 * Renderer once, with the surface size and the preview flag, and later calls re-run its init. From
 * then on, drawFrame locks the holder's canvas, lets the renderer draw, posts the canvas and
 * queues itself again. The visible flag, the holder and the renderer are shared by the callbacks:
 * drawFrame does nothing until all three are set. Hiding, losing the surface or being destroyed
 * removes the queued frame, so the loop stays stopped until the wallpaper is shown again.
 */
package com.LannoNex;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The live wallpaper that Android binds when the user picks it: its engine creates Renderer for
 * the surface and draws about 25 frames a second while the wallpaper is visible.
 */
public class LiveWallpaperService extends WallpaperService
{
    /**
     * This is the delay between frames. BalloonEffect steps its sway by the same 40 ms, so a leaf
     * sways at its set period only while frames keep this pace.
     */
    private static final int FRAME_MS = 40;

    @Override
    public Engine onCreateEngine()
    {
        return new LeafEngine();
    }

    class LeafEngine extends Engine
    {
        /**
         * The handler is bound to the main looper, so every frame runs on that thread, and the
         * tests advance frames by idling that looper.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * A single Runnable instance is kept so that removeCallbacks can find and cancel the
         * queued frame.
         */
        private final Runnable drawFrame = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };
        private Renderer renderer;
        private SurfaceHolder holder;
        private boolean visible;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder)
        {
            super.onCreate(surfaceHolder);
            // Without this call the engine gets no touch events, and the renderer's brush, pan,
            // wipe and clock drag never happen.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
        {
            super.onSurfaceChanged(surfaceHolder, format, width, height);
            holder = surfaceHolder;
            // The renderer is built only on the first surface change; later changes reuse it and
            // call init() on it.
            if (renderer == null)
                renderer = new Renderer(LiveWallpaperService.this, width, height, isPreview());
            else
                renderer.init();
            // Drawing at once fills the new surface, and if the wallpaper is visible this also
            // starts the frame loop.
            drawFrame();
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            this.visible = visible;
            if (visible) {
                // This call is static and is made before the first frame after showing. The tests
                // see the overlay start fading in again after the wallpaper is hidden and shown.
                Renderer.onVisible();
                drawFrame();
            } else {
                handler.removeCallbacks(drawFrame);
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event)
        {
            if (renderer != null)
                renderer.onTouch(event);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder)
        {
            super.onSurfaceDestroyed(surfaceHolder);
            visible = false;
            handler.removeCallbacks(drawFrame);
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            visible = false;
            handler.removeCallbacks(drawFrame);
            if (renderer != null)
                renderer.Destroy();
        }

        private void drawFrame()
        {
            // Clearing any queued frame first keeps a direct call, such as from
            // onVisibilityChanged, from leaving two loops posting side by side.
            handler.removeCallbacks(drawFrame);
            // Returning here without reposting ends the loop until a later direct call.
            if (!visible || holder == null || renderer == null)
                return;
            Canvas c = holder.lockCanvas();
            // lockCanvas can return null; that frame is skipped, but the next one is still queued.
            if (c != null) {
                try {
                    renderer.onDraw(c);
                } finally {
                    // Unlocking in finally keeps the surface from being left locked if the
                    // renderer throws.
                    holder.unlockCanvasAndPost(c);
                }
            }
            handler.postDelayed(drawFrame, FRAME_MS);
        }
    }
}
