/*
 * Supplies a fresh float array of segments + 1 entries, one per column of the owning WaveMesh,
 * each time it is invoked.
 */
package app.ether;

import functions.Callback;
import runtime.EtherScaleKey;

public final class WaveSamplePool extends EtherScaleKey<float[]> implements Callback<float[]> {
     public final WaveMesh owner;

     public WaveSamplePool(WaveMesh owner) {
          super(0);
          this.owner = owner;
     }

     @Override
     public final float[] invoke() {
          return new float[owner.segments + 1];
     }
}
