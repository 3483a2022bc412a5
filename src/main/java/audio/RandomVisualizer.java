/*
 * Generates visualizer data from timers, noise and random numbers, with no audio input. update
 * advances the shared time and timers, refreshes 16 random spectrum levels and rearms the beat
 * timer; getLevel, sample and fillSpectrum then read that state. isBeat always returns false, and
 * the lifecycle methods do nothing.
 */
package audio;

import com.badlogic.gdx.math.MathUtils;

import java.util.Random;

import noise.NoiseGenerator;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class RandomVisualizer implements Visualizer {
    public float decayTimer;
    public float time;
    public float updateTimer;
    public final Random random = new Random();

    public final BeatPattern[] patterns =
            new BeatPattern[]{
                    new BeatPattern(true, true, true, true),
                    new BeatPattern(true, true, true, true),
                    new BeatPattern(true, false, true, false),
                    new BeatPattern(false, true, false, true),
                    new BeatPattern(false, false, true, false)
            };

    public final float[] levels = new float[16];
    
    // Three noise octaves at 4, 8 and 16 with weights 1, 0.5 and 0.25 are divided by their total
    // of 1.75 and scaled by 0.4. A cosine pulse raised to the 6th power is added; it reaches 1
    // every 0.5 s. The sum is then scaled by 0.6.
    @Override
    public float getLevel() {
        // 12.566371 is 4π
        var scale = (float) Math.pow(MathUtils.cos(time * 12.566371F) * .5f + .5f, 6f);
        var weight = .5f;
        var sum = noise.sample(time, 4f);
        var total = 1f;
        // Two more octaves, each with half the weight of the one before
        for (var octave = 2; octave <= 3; octave++) {
            sum += noise.sample(time, 4f / weight) * weight;
            total += weight;
            weight /= 2f;
        }
        return (sum / total * .4f + scale) * .6f;
    }
    
    @Override public void flush() {
    
    }
    
    // Returns 0 except right after an update in which decayTimer ran out, about once per 0.5 s;
    // then the band's pattern decides whether to return a random level in [0.65, 1).
    @Override
    public float sample(float frequency) {
        var level = 0f;
        if (decayTimer < 0f) {
            // Bands start at 1, so patterns[0] is never picked. At 800 Hz, band 2 beats on steps 0
            // and 2, and at time 1.3 s the step is (int)2.6 % 4 = 2, which beats.
            var band = frequency < 400f ? 1 : frequency < 1200f ? 2 : frequency < 4000f ? 3 : 4;
            var pattern = patterns[band];
            // Each band's pattern has a flag for each of the four 0.5 s beats that make a bar.
            var step = (int) (time * 2f) % 4;
            var shouldBeat = step == 0 ? pattern.first
                    : step == 1 ? pattern.second
                    : step == 2 ? pattern.third
                    : pattern.fourth;
            if (shouldBeat) level = random.nextFloat() * 0.35000002F + .65f;
        }
        return level;
    }
    
    // Value type over four beat flags; equals and hashCode use all four, so
    // (true,false,true,false) hashes to 29822.
    public static final class BeatPattern {
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof BeatPattern)) {
                return false;
            } else {
                RandomVisualizer.BeatPattern other = (RandomVisualizer.BeatPattern) o;
                if (this.first != other.first) {
                    return false;
                } else if (this.second != other.second) {
                    return false;
                } else if (this.third != other.third) {
                    return false;
                } else {
                    return this.fourth == other.fourth;
                }
            }
        }

        public final int hashCode() {
            int result = first ? 1 : 0;
            result = result * 31 + (second ? 1 : 0);
            result = result * 31 + (third ? 1 : 0);
            return result * 31 + (fourth ? 1 : 0);
        }

        public String toString() {
            return "Beat(first=" + first + ", second=" + second + ", third=" + third + ", fourth=" + fourth + ')';
        }

        public BeatPattern(boolean first, boolean second, boolean third, boolean fourth) {
            this.first = first;
            this.second = second;
            this.third = third;
            this.fourth = fourth;
        }

        public final boolean first;
        public final boolean second;
        public final boolean third;
        public final boolean fourth;
    }

    public static final float[] baseLevels = new float[]{
            .5f,.5f,.67f,.7f,.67f,.6f,.5f,.5f,.5f,.4f,.3f,.3f,.4f,.5f,.4f,.5f};

    @Override
    public void update(float delta) {
        updateTimer -= delta;
        // At most one refresh per call; adding 1/15 s rather than resetting keeps the leftover
        // time, so refreshes average 15 per second.
        if (updateTimer < 0f) {
            for (int i = 0; i < levels.length; i++) {
                // One time in four a level drops to a random value below its base; otherwise it
                // lands within ±0.3 of it. The bases run from 0.3 to 0.7, so every level stays in
                // [0, 1).
                levels[i] = random.nextFloat() <= .25f ?
                        random.nextFloat() * baseLevels[i] :
                        random.nextFloat() * 2.0F * 0.3F - 0.3F + baseLevels[i];
            }
            updateTimer += 0.06666667F;
        }
        
        while (decayTimer < 0) decayTimer += .25f * (1f / .5f);
        // The loop above rearms decayTimer with 0.5 s once it is negative, so subtracting delta
        // here lets it dip below zero for one frame per 0.5 s.
        decayTimer -= delta;
        // 384 s holds whole 2 s bars and whole 0.5 s pulses, so the beat steps and the getLevel
        // cosine continue across the wrap.
        time = (time + delta) % 384;
    }
    
    @Override
    public boolean isBeat() {
        return false;
    }
    
    @Override
    public boolean fillSpectrum(float[] spectrum) {
        if (spectrum.length == levels.length) {
            System.arraycopy(levels, 0, spectrum, 0, levels.length);
        } else {
            // Resample the levels linearly onto the requested length
            for (int i = 0; i < spectrum.length; i++) {
                // For a 31-entry spectrum, i = 1 maps to 0.5, halfway between levels 0 and 1, and
                // i = 30 maps to 15, where next is clamped to the last level.
                float position = Math.min((float) i / (spectrum.length - 1), 1.0F) * (levels.length - 1);
                int index = (int) position;
                int next = index < levels.length - 1 ? index + 1 : index;
                float current = levels[index];
                spectrum[i] = MathUtils.lerp(current, levels[next], position % 1.0F);
            }
        }
        return true;
    }
    
    @Override
    public void reset() {
    
    }
    
    @Override
    public void start() {
    
    }
    
    @Override
    public void stop() {
    
    }
    
    @Override
    public void release() {
    
    }
    
    public final NoiseGenerator noise = new NoiseGenerator(256, 0L);
}
