/*
 * Paints six colors as a row of one-unit squares into a 6 by 2 off-screen buffer, whose color
 * texture getColorTexture exposes. The constructor builds the buffer, trying RGBA8888 first and
 * falling back to RGB565 on IllegalStateException while clearing the shared Gdx flag. It also
 * stores a projection from a six-wide view. render checks the color count, then runs one begin,
 * draw, end pass of the batch inside the buffer.
 */
package app.effects;

import android.opengl.GLES20;

import com.badlogic.gdx.math.Matrix4;
import com.tordevan.evtarel.core.Assets;

import app.mesh.FrameBuffer;
import batch.QuadBatch;
import graphics.BaseTexture;
import graphics.Color2;
import graphics.Pixmap;
import graphics.TextureRegionRef;
import graphics.Viewport;
import graphics.sprite.BaseSprite;
import graphics.sprite.RotatedSprite;
import kotlin.jvm.internal.Intrinsics;
import utils.Disposable;
import utils.Gdx;

public final class FrameBufferRenderer implements Disposable {
   public final FrameBuffer frameBuffer;
   public final Matrix4 projection;
   /**
    * render accepts exactly this many colors.
    */
   public final int colorCount = 6;

   public FrameBufferRenderer() {
      FrameBuffer buffer;
      created: {
         if(Gdx.frameBufferRgba8888Supported) {
            try {
               buffer = new FrameBuffer(Pixmap.Format.RGBA8888, 6, 2, false);
               break created;
            } catch (IllegalStateException e) {
               Gdx.frameBufferRgba8888Supported = false;
               Gdx.app.log("FrameBufferGenerator", "Could not create RGBA8888 FrameBuffer. Switching to RGB565.");
            }
         }

         buffer = new FrameBuffer(Pixmap.Format.RGB565, 6, 2, false);
      }

      this.frameBuffer = buffer;
      ((TextureRegionRef)this.frameBuffer.getColorBufferTexture()).setFilter(2, 2);
      // Setting the view's center at half its width and height puts its lower-left corner at 0, 0
      // for the six-wide view.
      Viewport camera = new Viewport(6, 1.0F);
      camera.position.set(camera.viewportWidth / 2.0F, camera.viewportHeight / 2.0F, 0.0F);
      camera.update();
      this.projection = camera.combined;
   }

   public final TextureRegionRef getColorTexture() {
      BaseTexture texture = this.frameBuffer.getColorBufferTexture();
      Intrinsics.checkNotNullExpressionValue(texture, "frameBuffer.colorBufferTexture");
      return (TextureRegionRef)texture;
   }

   public final void render(Assets assets, QuadBatch batch, Color2[] colors) {
      Intrinsics.checkNotNullParameter(assets, "assets");
      Intrinsics.checkNotNullParameter(batch, "batch");
      Intrinsics.checkNotNullParameter(colors, "colors");
      int length = colors.length;
      int count = this.colorCount;
      boolean matches = false;
      if(length == count) {
         matches = true;
      }

      // Starts are nested, buffer first and then batch, and closed in reverse order, so the batch
      // ends while the buffer is still active.
      if(matches) {
         this.frameBuffer.begin();
         Gdx.gl.getClass();
         GLES20.glClear(16384);
         batch.setShader(assets.sBasic);
         batch.prepareState();
         batch.setProjectionMatrix(this.projection);
         batch.begin();
         int index = 0;

         // One 1x1 quad per color, laid out left to right.
         for(int size = colors.length; index < size; ++index) {
            // Each pooled sprite gets the white region tinted by colors[index], placed at x =
            // index, y = 0 with size 1 by 1.
            BaseSprite sprite = (RotatedSprite)batch.obtain();
            sprite.setRegion(assets.nearestWhiteRectRegion);
            BaseSprite colored = (RotatedSprite)sprite.setColor(colors[index]);
            colored.x = (float)index;
            colored.y = 0.0F;
            colored.setTexSize(1.0F, 1.0F);
         }

         batch.end();
         batch.resetState();
         this.frameBuffer.end();
      } else {
         // A wrong count throws; for example, five colors give a message naming 6 supported and 5
         // supplied.
         StringBuilder message = androidx.activity.e_2.l("Incorrect number of colors. Supported: ");
         message.append(this.colorCount);
         message.append(", supplied: ");
         message.append(colors.length);
         message.append('.');
         throw new IllegalArgumentException(message.toString().toString());
      }
   }

   @Override
   public final void dispose() {
      this.frameBuffer.dispose();
   }
}
