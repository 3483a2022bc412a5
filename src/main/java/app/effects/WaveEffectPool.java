/*
 * Pool of WaveEffects that share the renderer's tweenRunner and use its streamCount as step count;
 * construction obtains and frees five, so five instances start ready.
 */
package app.effects;

import com.badlogic.gdx.utils.Pool;

public final class WaveEffectPool extends Pool {
   public final WaveStreamRenderer config;

   public WaveEffectPool(WaveStreamRenderer renderer) {
      super();
      this.config = renderer;

      // Pre-fill the pool.
      for(int index = 0; index < 5; ++index) {
         this.free(this.obtain());
      }

   }

   @Override
   public final Object newObject() {
      WaveStreamRenderer renderer = this.config;
      return new WaveEffect(renderer.tweenRunner, renderer.streamCount);
   }
}
