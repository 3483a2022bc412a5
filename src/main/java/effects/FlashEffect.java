/*
 * Holds the timing, colour and GL resources of one full-screen flash, which is drawn through its
 * own BlendPass.
 */
package effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

import post.BlendPass;

/**
 * A full-screen flash of one colour: shown at full strength while hold runs, then faded out over
 * duration as elapsed advances. The Visualizer drives it each frame and builds its shader on the
 * first frame that shows it.
 */
public final class FlashEffect implements Disposable {
   public float elapsed;
   public float duration;
   public float hold;
   public final Color color = new Color(Color.WHITE);
   /**
    * Null until the Visualizer builds it, which is why dispose checks for null.
    */
   public ShaderProgram shader;
   public int uniformLocation;
   public final BlendPass blendPass = new BlendPass();

   public FlashEffect() {
      // Blending uses BlendPass's default source-alpha factors, so the flash mixes over the scene
      // by its alpha instead of replacing it.
      blendPass.blending = true;
   }

   @Override
   public void dispose() {
      if (shader != null) {
         shader.dispose();
      }
      blendPass.dispose();
   }
}
