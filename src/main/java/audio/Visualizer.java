/*
 * Contract for audio visualization data: lifecycle, per-frame update, and level, beat, frequency
 * and spectrum queries.
 */
package audio;

public interface Visualizer {
    void start();

    void stop();

    boolean isBeat();

    void reset();

    void flush();

    float getLevel();

    void update(float delta);

    float sample(float frequency);

    void release();
    
    boolean fillSpectrum(float[] spectrum);
}
