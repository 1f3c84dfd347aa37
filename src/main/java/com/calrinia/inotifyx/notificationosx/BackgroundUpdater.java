/*
 * All the work is one static synchronized method reached from both update and updateBackground, so
 * runs from several threads queue and never write the same files at once. It reads the wallpaper,
 * crops it to both orientations of the real display size, blurs each crop and cuts strips from the
 * results. Each of the ten JPEGs is saved and its path stored under a Hawk key named like the
 * file. Only after every save succeeds is useBackupBG cleared and the files of earlier runs
 * deleted.
 */
package com.calrinia.inotifyx.notificationosx;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes the panel and status bar backgrounds from the current wallpaper: the full screen and its
 * top 24dp status bar strip, portrait and landscape, plain and blurred ("...2" is the blurred
 * strip dimmed to 70% for the Today page). The JPEG files go to files/background and their paths
 * to the Hawk keys the views load with Glide. Without a readable wallpaper, useBackupBG is set and
 * the keys are left alone, so the bundled backgrounds show.
 */
public class BackgroundUpdater {

    private static final String TAG = "BackgroundUpdater";

    // Nothing has to be prepared on the main thread; kept for the caller's pre/do/post order.
    public void beforeUpdate() {
        Log.e(TAG, "beforeUpdate");
    }

    /**
     * Makes the images without a broadcast: the splash runs it before the overlay windows are
     * built, and they read the keys when they are built. Safe off the main thread.
     */
    public void update(Context context) {
        makeBackgrounds(context);
    }

    // update runs on its own thread and nothing waits for it, so there is nothing to hand back.
    public void afterUpdate() {
        Log.e(TAG, "afterUpdate");
    }

    /**
     * Ends with "UPDATE_BACKGROUND" in every case: ShowNotifyService rebuilds its views on it and
     * only then handles the next wallpaper change.
     */
    public void updateBackground(Context context) {
        makeBackgrounds(context);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UPDATE_BACKGROUND"));
    }

    private static synchronized void makeBackgrounds(Context context) {
        // A null result covers both a missing wallpaper and any read error; either way the last
        // good paths stay in Hawk.
        Bitmap wallpaper = readWallpaper(context);
        if (wallpaper == null) {
            Hawk.put("useBackupBG", true);
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        // Short and long sides give the portrait size (short x long) and the landscape one (long x
        // short) whatever the current rotation.
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        // 24dp in pixels, truncated; for example density 2.75 gives 66.
        int stripHeight = (int) (24 * metrics.density);

        File dir = new File(context.getFilesDir(), "background");
        dir.mkdirs();
        // A new name each time, because Glide caches images by their path.
        String suffix = "_" + System.currentTimeMillis() + ".jpg";
        try {
            Bitmap port = centerCrop(wallpaper, shortSide, longSide);
            Bitmap land = centerCrop(wallpaper, longSide, shortSide);
            // The blurred strips are cut from these crops, so each strip matches the top rows of
            // its blurred panel image exactly.
            Bitmap blurPort = blur(port);
            Bitmap blurLand = blur(land);
            save(dir, suffix, "portBgNotifyArea", port);
            save(dir, suffix, "landBgNotifyArea", land);
            save(dir, suffix, "blurPortBgNotifyArea", blurPort);
            save(dir, suffix, "blurLandBgNotifyArea", blurLand);
            save(dir, suffix, "portBgStatusbar", strip(port, stripHeight));
            save(dir, suffix, "landBgStatusbar", strip(land, stripHeight));
            save(dir, suffix, "blurPortBgStatusbar", strip(blurPort, stripHeight));
            save(dir, suffix, "blurLandBgStatusbar", strip(blurLand, stripHeight));
            save(dir, suffix, "blurPortBgStatusbar2", dim(strip(blurPort, stripHeight)));
            save(dir, suffix, "blurLandBgStatusbar2", dim(strip(blurLand, stripHeight)));
        } catch (IOException e) {
            Log.e(TAG, "makeBackgrounds: " + e.getMessage());
            Hawk.put("useBackupBG", true);
            return;
        }
        Hawk.put("useBackupBG", false);
        // The images of earlier wallpapers are no longer referenced.
        for (File file : dir.listFiles()) {
            // The suffix holds this run's millisecond time, so only the files of this run survive.
            if (!file.getName().endsWith(suffix)) file.delete();
        }
    }

    /**
     * getDrawable gives the image wallpaper, or the system default; the wallpaper file is read
     * when it gives nothing. Reading may throw (e.g. SecurityException without storage access).
     */
    private static Bitmap readWallpaper(Context context) {
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            Drawable drawable = wallpaperManager.getDrawable();
            // A drawable that is not a BitmapDrawable makes the cast throw ClassCastException,
            // which the catch below turns into null.
            if (drawable != null) return ((BitmapDrawable) drawable).getBitmap();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // getWallpaperFile and FLAG_SYSTEM exist from API 24 (N); older versions fall
                // through to null.
                ParcelFileDescriptor file = wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_SYSTEM);
                if (file != null) {
                    InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(file);
                    // decodeStream returns null for data it cannot decode, which makeBackgrounds
                    // treats as no wallpaper.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    return bitmap;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "readWallpaper: " + e.getMessage());
        }
        return null;
    }

    private static void save(File dir, String suffix, String key, Bitmap bitmap) throws IOException {
        File file = new File(dir, key + suffix);
        FileOutputStream out = new FileOutputStream(file);
        // JPEG stores no alpha, so any transparency is lost; quality is 90 of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The key is written only after the file is closed, so this run never hands out a path to
        // a half-written file.
        Hawk.put(key, file.getAbsolutePath());
    }

    private static Bitmap centerCrop(Bitmap src, int width, int height) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The larger scale fills the target with no gaps and crops the overflow. For a 1080x1920
        // source into 1920x1080: max(1.778, 0.5625) = 1.778, so the source becomes 1920x3413 and
        // is shifted up by about 1167 to center it.
        float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - src.getWidth() * scale) / 2f, (height - src.getHeight() * scale) / 2f);
        new Canvas(out).drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private static Bitmap strip(Bitmap src, int height) {
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), Math.min(height, src.getHeight()));
    }

    private static Bitmap dim(Bitmap src) {
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        // Alpha 0x4D is 77 of 255, so about 30% black is drawn over the image.
        new Canvas(out).drawColor(0x4D000000);
        return out;
    }

    /**
     * Three box blur passes each way (close to a gaussian) on an eighth-size copy, scaled back up.
     */
    private static Bitmap blur(Bitmap src) {
        // Eighth size, at least 1x1; a 1080x1920 crop is blurred at 135x240, so radius 4 there
        // spreads over about 32 pixels of the full image.
        int w = Math.max(1, src.getWidth() / 8);
        int h = Math.max(1, src.getHeight() / 8);
        // The copy is mutable and ARGB_8888, which setPixels and the packed int channels read
        // below need.
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            // The first call blurs rows and leaves the array transposed (h x w); the second, given
            // h and w swapped, blurs the former columns and transposes back, so each pass ends in
            // the w x h layout.
            pixels = boxBlurRows(pixels, w, h, 4);
            pixels = boxBlurRows(pixels, h, w, 4);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return Bitmap.createScaledBitmap(small, src.getWidth(), src.getHeight(), true);
    }

    /**
     * Averages each pixel of a w x h image with r neighbours on both sides of its row (edges
     * repeated) and writes the result transposed (h x w), so a second call blurs the columns.
     */
    private static int[] boxBlurRows(int[] in, int w, int h, int r) {
        int[] out = new int[w * h];
        // Window width: r on each side plus the pixel itself, 9 for r = 4.
        int n = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, green = 0, blue = 0;
            // Primes the window for x = 0; indices below 0 read pixel 0, so the left edge counts r
            // + 1 times.
            for (int i = -r; i <= r; i++) {
                int c = in[row + Math.min(Math.max(i, 0), w - 1)];
                // The unsigned shift keeps alpha positive; a signed one would make alpha above 127
                // negative.
                a += c >>> 24;
                red += (c >> 16) & 0xFF;
                green += (c >> 8) & 0xFF;
                blue += c & 0xFF;
            }
            for (int x = 0; x < w; x++) {
                // Each channel sum is divided by n with truncation and repacked; writing to x * h
                // + y is the transpose.
                out[x * h + y] = ((a / n) << 24) | ((red / n) << 16) | ((green / n) << 8) | (blue / n);
                // Slides the window one step: it adds the pixel entering on the right (x + r + 1,
                // clamped to the last) and removes the one leaving on the left (x - r, clamped to
                // 0), so a row costs O(w) for any r.
                int add = in[row + Math.min(x + r + 1, w - 1)];
                int sub = in[row + Math.max(x - r, 0)];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xFF) - ((sub >> 16) & 0xFF);
                green += ((add >> 8) & 0xFF) - ((sub >> 8) & 0xFF);
                blue += (add & 0xFF) - (sub & 0xFF);
            }
        }
        return out;
    }
}
