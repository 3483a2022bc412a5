/*
 * Holds a current frame buffer and the one it replaced, both 256 by 256 and without depth.
 * current() throws until resize has created the first buffer. Creation tries RGBA8888 first; if
 * that throws IllegalStateException, it clears the static FrameBufferGenerator flag and uses
 * RGB565. Later creations that check the flag then go straight to RGB565. dispose releases
 * whichever buffers exist.
 */
package app.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Disposable;

public final class FrameBufferPair implements Disposable {
   public FrameBuffer frameBuffer;
   public FrameBuffer previousFrameBuffer;
   /**
    * Set false in the constructor, so no buffer gets a depth attachment.
    */
   public final boolean hasDepth;

   public FrameBufferPair(int size) {
      this.hasDepth = false;
   }

   /**
    * Throws IllegalArgumentException while frameBuffer is still null, that is, before the first
    * resize.
    */
   public final FrameBuffer current() {
      FrameBuffer buffer = this.frameBuffer;
      if(buffer == null) {
         throw new IllegalArgumentException("Cannot use FrameBufferPair without calling resize() at least once.".toString());
      } else {
         return buffer;
      }
   }

   // Buffers are always 256x256; the arguments are not used.
   public final void resize(int width, int height) {
      Pixmap.Format rgba8888 = Pixmap.Format.RGBA8888;
      Pixmap.Format rgb565 = Pixmap.Format.RGB565;
      FrameBuffer current = this.frameBuffer;
      // The first call creates the buffer; later calls act only when the current buffer is not 256
      // by 256.
      if(current == null) {
         boolean depth = this.hasDepth;
         FrameBuffer created;
         createFirst: {
            if(FrameBufferGenerator.frameBufferRgba8888Supported) {
               try {
                  created = new FrameBuffer(rgba8888, 256, 256, depth);
                  break createFirst;
               } catch (IllegalStateException e) {
                  FrameBufferGenerator.frameBufferRgba8888Supported = false;
                  Gdx.app.log("FrameBufferGenerator", "Could not create RGBA8888 FrameBuffer. Switching to RGB565.");
               }
            }

            created = new FrameBuffer(rgb565, 256, 256, depth);
         }

         this.frameBuffer = created;
      } else {
         if(current.getWidth() != 256 || current.getHeight() != 256) {
            FrameBuffer previous = this.previousFrameBuffer;
            boolean previousFits = previous != null && previous.getWidth() == 256 && previous.getHeight() == 256;
            if(previousFits) {
               this.previousFrameBuffer = current;
            } else {
               // The old previous buffer is disposed, the current one becomes previous, and a
               // fresh 256 by 256 buffer becomes current.
               if(previous != null) {
                  previous.dispose();
               }

               this.previousFrameBuffer = this.frameBuffer;
               boolean depth = this.hasDepth;
               FrameBuffer created;
               createNext: {
                  if(FrameBufferGenerator.frameBufferRgba8888Supported) {
                     try {
                        created = new FrameBuffer(rgba8888, 256, 256, depth);
                        break createNext;
                     } catch (IllegalStateException e) {
                        FrameBufferGenerator.frameBufferRgba8888Supported = false;
                        Gdx.app.log("FrameBufferGenerator", "Could not create RGBA8888 FrameBuffer. Switching to RGB565.");
                     }
                  }

                  created = new FrameBuffer(rgb565, 256, 256, depth);
               }

               this.frameBuffer = created;
            }
         }
      }
   }

   @Override
   public final void dispose() {
      // Each buffer is disposed only if it was created.
      FrameBuffer buffer = this.frameBuffer;
      if(buffer != null) {
         buffer.dispose();
      }

      buffer = this.previousFrameBuffer;
      if(buffer != null) {
         buffer.dispose();
      }

   }
}
