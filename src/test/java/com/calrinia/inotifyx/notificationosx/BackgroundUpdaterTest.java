/*
 * Runs BackgroundUpdater on a half-black, half-white wallpaper. It checks that ten images are
 * written, their paths recorded in Hawk, the backup flag cleared and one local UPDATE_BACKGROUND
 * broadcast sent. With no wallpaper set, the backup flag is set, no paths are stored and the
 * broadcast is still sent. Native graphics mode gives real bitmap pixels and real file encoding
 * and decoding.
 */
package com.calrinia.inotifyx.notificationosx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundUpdaterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Actions received on the local broadcast manager. The receiver registered before each test
     * fills it.
     */
    private final List<String> sent = new ArrayList<>();

    @Before
    public void listen() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, new IntentFilter("UPDATE_BACKGROUND"));
    }

    @Test
    public void wallpaperGivesTheTenBackgrounds() throws Exception {
        // Left half black, right half white.
        Bitmap wallpaper = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        // Paints x 0 to 199 black over the white fill, so the left half is black and the right
        // half white.
        new Canvas(wallpaper).drawRect(0, 0, 200, 800, black);
        WallpaperManager.getInstance(app).setBitmap(wallpaper);
        new BackgroundUpdater().updateBackground(app);
        // Runs posted work, including the broadcast, which LocalBroadcastManager delivers on the
        // main looper.
        Host.idle(0);

        assertEquals("[UPDATE_BACKGROUND]", sent.toString());
        assertEquals(false, Hawk.get("useBackupBG"));
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // Sizes follow the device in either orientation: portrait images are as wide as the short
        // side, and landscape images as wide as the long side.
        int shortSide = Math.min(screen.widthPixels, screen.heightPixels);
        int longSide = Math.max(screen.widthPixels, screen.heightPixels);
        for (String key : new String[]{"portBgNotifyArea", "landBgNotifyArea", "blurPortBgNotifyArea",
                "blurLandBgNotifyArea", "portBgStatusbar", "landBgStatusbar", "blurPortBgStatusbar",
                "blurLandBgStatusbar", "blurPortBgStatusbar2", "blurLandBgStatusbar2"}) {
            Bitmap image = BitmapFactory.decodeFile(Hawk.get(key));
            // "ort" matches both the "port" and "Port" keys, and no landscape key contains it.
            boolean port = key.contains("ort");
            assertEquals(key, port ? shortSide : longSide, image.getWidth());
            // Status bar images are 24 dp tall, for example 72 px at density 3. Notification area
            // images fill the screen in their orientation, for example 1080x1920 in portrait and
            // 1920x1080 in landscape.
            assertEquals(key, key.contains("Statusbar") ? (int) (24 * screen.density) : port ? longSide : shortSide,
                    image.getHeight());
        }
        Bitmap port = BitmapFactory.decodeFile(Hawk.get("portBgNotifyArea"));
        // Pixel x 2 lies in the black half and width minus 3 in the white half, so the image keeps
        // the wallpaper's left-to-right layout. The thresholds leave room for scaling at the
        // edges.
        assertTrue(Color.red(port.getPixel(2, 10)) < 40);
        assertTrue(Color.red(port.getPixel(port.getWidth() - 3, 10)) > 215);
        // Exactly ten files are in files/background, one per key, so no extra file is left behind.
        assertEquals(10, new File(app.getFilesDir(), "background").listFiles().length);
    }

    @Test
    public void noReadableWallpaperUsesBackup() {
        // No wallpaper was set, so the updater finds nothing readable.
        new BackgroundUpdater().updateBackground(app);
        Host.idle(0);
        assertEquals("[UPDATE_BACKGROUND]", sent.toString());
        assertEquals(true, Hawk.get("useBackupBG"));
        assertNull(Hawk.get("portBgNotifyArea"));
    }
}
