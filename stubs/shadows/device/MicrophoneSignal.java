package device;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Stand-in microphone: before each Robolectric run the AudioRecords read GeneratedSignal as 16-bit
 * PCM, in one stream (one microphone) paced like a real recorder (registered in META-INF/services).
 */
public final class MicrophoneSignal implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long position;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (GeneratedSignal.sample(position++) * Short.MAX_VALUE);
                }
                try {
                    // Sleeps and fills the full size even for non-blocking reads, unlike
                    // AudioRecord, whose non-blocking read returns at once with what is buffered.
                    Thread.sleep(size * 1000L / GeneratedSignal.SAMPLE_RATE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }
}
