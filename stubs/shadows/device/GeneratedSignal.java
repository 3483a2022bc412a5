package device;

/**
 * Stand-in for the sound that the microphone hears and the phone plays (devices that Robolectric
 * lacks): one generated sine tone, read by MicrophoneSignal and ShadowOutputMix. A test sets its
 * frequency and amplitude; amplitude 0 is silence.
 */
public final class GeneratedSignal {
    public static final int SAMPLE_RATE = 44100;
    public static volatile float frequency = 440f;
    public static volatile float amplitude = 0.5f;

    /** Sample n of the signal, in -1..1. */
    public static float sample(long n) {
        return (float) (amplitude * Math.sin(2.0 * Math.PI * frequency * n / SAMPLE_RATE));
    }
}
