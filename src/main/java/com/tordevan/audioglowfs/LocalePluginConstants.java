/*
 * Holds one static helper that maps a size in dp to a bucket from 0 to 3.
 */
package com.tordevan.audioglowfs;

/**
 * Constants for use with the Locale Plugin API.
 */
public final class LocalePluginConstants {
    
    /**
     * Maps a value to a bucket: 0 up to 9, 1 up to 19, 2 up to 29, 3 above.
     */
    public static int getSizeBucket(int desiredSizeInDp){
        // Bounds are inclusive: 9 gives 0, 10 gives 1, 30 gives 3, and negative values give 0.
        if (desiredSizeInDp <= 9){
            return 0;
        } else if (desiredSizeInDp <= 19){
            return 1;
        } else if (desiredSizeInDp <= 29){
            return 2;
        } else {
            return 3;
        }
    }
    
}
