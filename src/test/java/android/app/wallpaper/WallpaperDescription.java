package android.app.wallpaper;

/**
 * Test-only placeholder: Robolectric 4.18.1's wallpaper shadow names this SDK 36 type, which SDK 35
 * lacks, and can't load without it. Nothing on SDK 35 uses it.
 */
public final class WallpaperDescription {
}
