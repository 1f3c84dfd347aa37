package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class, which
 * the SDK 35 runtime lacks; without it WallpaperManager can't be loaded in the tests.
 */
public final class WallpaperDescription {
}
