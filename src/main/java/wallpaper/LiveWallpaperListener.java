/*
 * Four callbacks: three hand over the wallpaper instance, and onStateChanged carries only an int
 * state code.
 */
package wallpaper;

/**
 * Hears a wallpaper's attach, update and detach, and its state changes; state 2 is a double tap
 * on the visualizer.
 */
public interface LiveWallpaperListener {
    void onWallpaperUpdated(LiveWallpaper liveWallpaper);

    void onWallpaperAttached(LiveWallpaper liveWallpaper);

    void onWallpaperDetached(LiveWallpaper liveWallpaper);

    void onStateChanged(int newState);
}
