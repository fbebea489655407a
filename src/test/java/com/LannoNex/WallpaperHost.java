package com.LannoNex;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import sun.misc.Unsafe;

/**
 * Plays the system's part for the live wallpaper under Robolectric: builds the real service, gives
 * its engine what attach() would give it, and hands it a SurfaceHolder backed by a Bitmap.
 */
final class WallpaperHost {
    final LiveWallpaperService service;
    final WallpaperService.Engine engine;
    final Bitmap screen;
    private final SurfaceHolder holder;

    WallpaperHost(int width, int height) throws Exception {
        // Renderer keeps its state in statics, which Robolectric keeps from test to test: start
        // the pan, the tilt and the clock's bounce as a new process would
        ReflectionHelpers.setStaticField(Renderer.class, "TranslatePixel", 0f);
        ReflectionHelpers.setStaticField(Renderer.class, "ax", 0.0);
        ReflectionHelpers.setStaticField(Renderer.class, "ay", 0.0);
        ReflectionHelpers.setStaticField(Renderer.class, "speedY", 0f);
        ReflectionHelpers.setStaticField(Renderer.class, "decrese", 10f);
        service = Robolectric.buildService(LiveWallpaperService.class).create().get();
        engine = service.onCreateEngine();
        // attach() hands the engine its IWallpaperEngineWrapper, where isPreview() reads; its
        // constructor asks for WallpaperManager, which Robolectric 4.18.1 cannot load on SDK 35,
        // so it is made without one: not a preview
        Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        // allocateInstance makes the object without running any constructor, so all its fields
        // keep their defaults.
        Object wrapper = ((Unsafe) unsafe.get(null)).allocateInstance(
                Class.forName(WallpaperService.class.getName() + "$IWallpaperEngineWrapper"));
        // The name must match the platform's private field.
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
        screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // lockCanvas gives a new Canvas over screen each time, and every other call returns null.
        // Only methods that return objects or void may be used, since a null for a primitive
        // throws. unlockCanvasAndPost does nothing, so screen keeps the last frame.
        holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(screen) : null);
    }

    SharedPreferences.Editor settings() {
        // This is the file Renderer reads, so edits reach the running wallpaper.
        return service.getSharedPreferences(Renderer.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
    }

    /** Creates the surface and shows the wallpaper, as Android does once it is picked. */
    WallpaperHost start() {
        // The same order Android uses. onSurfaceChanged builds the renderer, and becoming visible
        // draws the first frame.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, screen.getWidth(), screen.getHeight());
        engine.onVisibilityChanged(true);
        return this;
    }

    /** Lets the main looper run for about that many frames. */
    void frames(int count) {
        // drawFrame posts itself every 40 ms, so idling 40·count ms runs about count frames.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(40L * count));
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        engine.onTouchEvent(event);
        // The engine must not keep the event past this call.
        event.recycle();
    }

    /** A finger that goes down at x0, moves in steps to x1 and lifts, at height y. */
    void swipe(int x0, int x1, int y) {
        // Eleven points: a down, then ten moves. From 1000 to 100 each step is 90 pixels.
        for (int i = 0; i <= 10; i++)
            touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10f, y);
        touch(MotionEvent.ACTION_UP, x1, y);
    }

    int pixel(int x, int y) {
        return screen.getPixel(x, y);
    }

    /** Whether two colours match within the rounding of a 16-bit decode. */
    static boolean near(int a, int b) {
        // Shifts 0, 8 and 16 compare blue, green and red, each within 8. Alpha is not compared.
        for (int shift = 0; shift < 24; shift += 8)
            if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 8)
                return false;
        return true;
    }

    void stop() {
        // Hidden, surface gone, then destroyed, which lets Renderer release its bitmaps.
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
    }
}
