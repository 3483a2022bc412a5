/*
 * Chains RetroGeoScreen's camera wobbles, so that each finished wobble starts the next one.
 */
package callbacks;

import anim.OpacityChangeListener;
import app.render.RetroGeoScreen;

/** When RetroGeo's camera wobble finishes, starts the next one. */
public final class ParamSink implements OpacityChangeListener {
   private final RetroGeoScreen owner;

   public ParamSink(RetroGeoScreen owner) {
      this.owner = owner;
   }

   @Override
   public void onOpacityChanged(Object value) {
      // Ignores the value passed in.
      owner.applyRandomWobble();
   }
}
