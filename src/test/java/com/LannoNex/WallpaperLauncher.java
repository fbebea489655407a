package com.LannoNex;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start: runs the live wallpaper on a 1080x1920 portrait phone for a few seconds and writes
 * target/wallpaper.png, then opens its settings screen and writes target/settings.png.
 * Run with: mvn -B test -Dtest=WallpaperLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperLauncher {
    @Test
    public void run() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920).start();
        // About 3 seconds of frames before the picture is taken.
        host.frames(75);
        save(host.screen, "target/wallpaper.png");
        host.stop();

        // setup() creates, starts and resumes the screen, so its window is laid out and has a
        // size.
        View window = Robolectric.buildActivity(WallpaperPreference.class).setup().get()
                .getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(shot));
        save(shot, "target/settings.png");
    }

    private static void save(Bitmap bitmap, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect. The relative path needs
            // target/ to exist.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
