/*
 * Creates frame buffers, trying RGBA8888 while the static flag is true and falling back to RGB565.
 * The first IllegalStateException from an RGBA8888 attempt clears the flag and is logged. Nothing
 * here sets the flag back, so later calls go straight to RGB565.
 */
package app.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

/** Makes frame buffers in RGBA8888, or in RGB565 from the first time the device refuses that. */
public final class FrameBufferGenerator {
   public static boolean frameBufferRgba8888Supported = true;

   public static FrameBuffer create(int width, int height, boolean depth) {
      if (frameBufferRgba8888Supported) {
         try {
            return new FrameBuffer(Pixmap.Format.RGBA8888, width, height, depth);
         } catch (IllegalStateException e) {
            frameBufferRgba8888Supported = false;
            Gdx.app.log("FrameBufferGenerator", "Could not create RGBA8888 FrameBuffer. Switching to RGB565.");
         }
      }
      return new FrameBuffer(Pixmap.Format.RGB565, width, height, depth);
   }
}
