/*
 * Feeds FrequencyMonitor from Android's Visualizer effect on session 0, the output mix.
 * startCapture builds it at the largest capture size with FFT callbacks only, sizes magnitudes,
 * stores it and then enables it. Each FFT callback fills magnitudes and updates the bands under
 * the shared lock. After release the field is null, so pause and onBeatEnd do nothing.
 */
package audio.visualizer

import android.content.Context
import android.media.audiofx.Visualizer
import audio.FrequencyMonitor
import kotlin.math.hypot
import kotlin.math.log10

/**
 * Playback data source: android.media.audiofx.Visualizer on the output mix (session 0) hands in
 * the FFT of what the phone plays, scaled by AudioScaling. The hooks follow
 * MicrophoneAudioDataSource: startCapture sets up and starts, onBeatEnd resumes, pause pauses and
 * release frees the Visualizer.
 */
class PlaybackAudioDataSource(val context: Context) : FrequencyMonitor(), Visualizer.OnDataCaptureListener {
    var visualizer: Visualizer? = null

    /** fft[2k] and fft[2k+1] are bin k's real and imaginary parts; bins 1 until n/2 fill magnitudes. */
    override fun onFftDataCapture(visualizer: Visualizer, fft: ByteArray, samplingRate: Int) {
        var total = 0f
        synchronized(lock) {
            for (i in magnitudes.indices) {
                // Reading from bytes 2 and 3 skips bytes 0 and 1, which hold the DC and Nyquist
                // real parts. With capture size 1024 there are 511 magnitudes, and the last one
                // reads bytes 1022 and 1023.
                val magnitude = hypot(fft[2 * i + 2].toFloat(), fft[2 * i + 3].toFloat())
                total += magnitude
                // The +1 keeps silence at 0: a bin of (3, 4) has magnitude 5 and gives log10(6),
                // about 0.78, before scaling.
                magnitudes[i] = log10(magnitude + 1f) * AudioScaling.maxScaleFactor
            }
            updateBands()
        }
        // true only when every bin is zero, as with the microphone
        enabled = total == 0f
    }

    override fun onWaveFormDataCapture(visualizer: Visualizer, waveform: ByteArray, samplingRate: Int) {}

    override fun pause() {
        visualizer?.setEnabled(false)
    }

    override fun release() {
        visualizer?.release()
        visualizer = null
    }

    override fun onBeatEnd() {
        visualizer?.setEnabled(true)
    }

    override fun startCapture() {
        val visualizer = Visualizer(0)
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1])
        visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate(), false, true)
        synchronized(lock) {
            magnitudes = FloatArray(visualizer.captureSize / 2 - 1)
        }
        this.visualizer = visualizer
        configure(visualizer.samplingRate, 0.1f, 10)
        onBeatEnd()
    }
}
