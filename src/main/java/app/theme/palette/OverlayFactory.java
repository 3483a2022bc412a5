/*
 * Lazily builds the visualizer's flash overlay: invoke creates one FlashEffect and adds it to the
 * visualizer's registry of disposables, so it is released with the other resources.
 */
package app.theme.palette;

import effects.FlashEffect;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OverlayFactory extends Lambda<FlashEffect> implements Function0<FlashEffect> {
   public final Visualizer visualizer;

   public OverlayFactory(Visualizer visualizer) {
      super(0);
      this.visualizer = visualizer;
   }

   @Override
   public final FlashEffect invoke() {
      Visualizer visualizer = this.visualizer;
      FlashEffect effect = new FlashEffect();
      visualizer.registry.disposables.add(effect);
      return effect;
   }
}
