package wallpaper;

/** The wallpaper that a LiveWallpaperListener hears about. */
public interface LiveWallpaper {
}
