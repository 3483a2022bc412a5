/*
 * A Visualizer whose output is fixed by two public fields that a test sets between frames; its
 * lifecycle methods do nothing, and fillSpectrum always reports success.
 */
package audio;

import java.util.Arrays;

/**
 * Audio at a test's level: one band of the spectrum and every sample at it, the other bands
 * silent; silent as the sources flag it (isBeat) while the level is 0.
 */
public final class FixedLevels implements Visualizer {
   /**
    * An index into the array passed to fillSpectrum; it must lie within that array's length.
    */
   public int band;
   public float level;

   @Override
   public boolean fillSpectrum(float[] spectrum) {
      // Every band is cleared on each call, so a previously chosen band does not linger after band
      // changes.
      Arrays.fill(spectrum, 0f);
      spectrum[band] = level;
      return true;
   }

   @Override public boolean isBeat() { return level == 0f; }
   @Override public float sample(float frequency) { return level; }
   @Override public float getLevel() { return level; }
   @Override public void start() {}
   @Override public void stop() {}
   @Override public void reset() {}
   @Override public void flush() {}
   @Override public void update(float delta) {}
   @Override public void release() {}
}
