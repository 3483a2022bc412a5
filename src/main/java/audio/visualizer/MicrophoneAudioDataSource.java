/*
 * Records mono 16-bit microphone audio at 44100 Hz on a background coroutine, gathers 1024
 * samples, windows and transforms them, and writes 511 log magnitudes into the shared
 * FrequencyMonitor arrays under its lock. startCapture must run first, since it allocates the
 * magnitude array and the transform that the capture loop uses. onBeatEnd launches the loop, while
 * pause and release cancel it; release also drops the transform. The loop polls its Job for
 * cancellation rather than suspending.
 */
package audio.visualizer;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.util.Logger;
import audio.FrequencyMonitor;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobImpl;
import kotlinx.coroutines.internal.ContextScope;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * Microphone data source: records with AudioRecord and computes the spectrum with JTransforms' FloatFFT_1D.
 */
public final class MicrophoneAudioDataSource extends FrequencyMonitor {
	/**
	 * Equals 1.333 / log10(46340.25 + 1), about 0.286, where 46340.25 is the length of the largest
	 * 16-bit sample pair.
	 */
	public static final float normalizationScale = 1.333F / (float) Math.log10((float) Math.sqrt((float) Math.pow(-32768.0F, 2) + (float) Math.pow(32767.0F, 2)) + 1.0F);
	public final ContextScope scope;

	public Job captureJob;
	public FloatFFT_1D fftConfig;

	public MicrophoneAudioDataSource() {
		super();
		CoroutineContext dispatcher = Dispatchers.getDefault();
		// Dispatchers.Default carries no Job, so a fresh one is added to give launched captures a
		// common parent.
		if (dispatcher.get(Job.Key) == null) {
			dispatcher = (dispatcher.plus((CoroutineContext)(new JobImpl((Job)null))));
		}
		this.scope = new ContextScope(dispatcher);
	}

	/**
	 * Reads interleaved real/imaginary pairs for bins 1 to 511. Bin 0 is skipped, so
	 * magnitudes[0..510] fill exactly the 511 slots that startCapture allocates. A silent bin gives
	 * log10(1) = 0.
	 */
	public static final void computeSpectrum(final MicrophoneAudioDataSource micSource , final float[] fftArray) {
		boolean isFalseSignal;
		synchronized (micSource.lock) {
			float totalMagnitudes = 0f;

			for (int i = 1; i < 512; i++) {
				// FFT output is scaled down by 1/1024
				final float real = fftArray[i * 2] * 0.0009765625F;
				final float imaginary = fftArray[i * 2 + 1] * 0.0009765625F;
				final float energy = real * real + imaginary * imaginary;
				totalMagnitudes += energy;
				float scale = normalizationScale;
				if (scale < 0.0F) {
					scale = 0.0F;
				} else if (scale > 1.0F) {
					scale = 1.0F;
				}
				micSource.magnitudes[i - 1] = (float) Math.log10(Math.sqrt(energy) + 1) * scale;
			}

			micSource.updateBands();

			Unit unit = Unit.INSTANCE;
			// enabled ends up true only when every bin in the frame had zero energy, and it is
			// written after the lock is released.
			isFalseSignal = totalMagnitudes == 0.0F;
		}

		micSource.enabled = isFalseSignal;
	}

	@Override
	public void pause() {
		final Job job = this.captureJob;
		if (job != null) {
			// Cancellation is cooperative: the capture loop notices it within five reads.
			job.cancel((CancellationException) null);
		}

		this.captureJob = null;
	}

	@Override
	public void release() {
		final Job job = this.captureJob;
		if (job != null) {
			job.cancel((CancellationException) null);
		}

		this.captureJob = null;
		// Dropping the transform makes a loop that is still running skip the FFT step;
		// startCapture creates a new one.
		this.fftConfig = null;
	}

	@SuppressLint({"MissingPermission"})
	@Override
	public void onBeatEnd() {

		@DebugMetadata(c = "com.tordevan.evtarel.audio.MicrophoneAudioDataSource$resume$1", f = "MicrophoneAudio.kt", l = {}, m = "invokeSuspend")
		final class CaptureCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
			Object coroutineScope;

			CaptureCoroutine(Continuation<? super CaptureCoroutine> continuation) {
				super(2, (Continuation) continuation);
			}

			@Override
			public final Continuation<Unit> create(Object value, Continuation<?> completion) {
				CaptureCoroutine coroutine = new CaptureCoroutine((Continuation) completion);
				// Keeps the scope handed over by launch so invokeSuspend can check that scope's
				// Job for cancellation.
				coroutine.coroutineScope = value;
				return (Continuation) coroutine;
			}

			@Override
			public final Object invoke(Object scope, Object continuation) {
				return ((CaptureCoroutine) (Object) this.create(scope, (Continuation<?>) continuation))
						.invokeSuspend(Unit.INSTANCE);
			}

			@Override
			public final Object invokeSuspend(Object result) {
				// The body never suspends, so it holds a default-dispatcher thread for the whole
				// recording.
				ResultKt.throwOnFailure(result);
				CoroutineScope launchScope = (CoroutineScope) this.coroutineScope;
				// Raw values 16 and 2 are CHANNEL_IN_MONO and ENCODING_PCM_16BIT, matching the
				// recorder built below.
				int minBufferSize = AudioRecord.getMinBufferSize(44100, 16, 2);

				// Up to three attempts: an uninitialized recorder is released by the finally block
				// and the next attempt begins, while a recorder that started recording ends the
				// loop once its capture stops.
				for (int i = 0; i < 3; i++) {
					@SuppressLint("MissingPermission") AudioRecord record = new AudioRecord(
							MediaRecorder.AudioSource.MIC,
							44100,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT,
							minBufferSize
					);

					try {
						if (record.getState() == AudioRecord.STATE_UNINITIALIZED) {
							Logger.warn("Failed to initialize AudioRecord. Attempt " + (i + 1) + " of 3.");
							continue;
						} else {
							var checkCancelEvery = 5;
							var recordLoopIndex = 0;
							record.startRecording();
							final short[] shortBuffer = new short[512];
							// Holds two 512-sample reads: the first read leaves 512 slots
							// remaining, and the second fills all 1024 and triggers one transform.
							final FloatBuffer inputBuffer = FloatBuffer.allocate(1024);
							final float[] windowedInput = new float[1024];
							final float[] fftOutput = new float[1026];
							int readOffset = 0;

							while (true) {
								final int readSize = record.read(shortBuffer, readOffset, shortBuffer.length - readOffset);
								// Negative error codes from read add nothing, so a partial or
								// failed read is continued at the same offset.
								readOffset += Math.max(readSize, 0);
								if (readOffset == shortBuffer.length) {
									for (int j = 0, length = shortBuffer.length; j < length; j++) {
										inputBuffer.put((float) shortBuffer[j]);
									}

									if (!inputBuffer.hasRemaining()) {
										final float[] raw = inputBuffer.array();

										// sin² (Hann) window over the buffered samples
										for (int j = 0, length = windowedInput.length; j < length; j++) {
											final float value = (float) Math.sin(j * 0.0030709608F);
											windowedInput[j] = value * value * raw[j];
										}

										// Actual FFT computation, in place: fftOutput[2k] and [2k+1] hold
										// bin k's real and imaginary parts for k = 1 to 511.
										final FloatFFT_1D config = fftConfig;
										if (config != null) {
											System.arraycopy(windowedInput, 0, fftOutput, 0, windowedInput.length);
											config.realForward(fftOutput);
										}

										computeSpectrum(
												MicrophoneAudioDataSource.this,
												fftOutput
										);
										((Buffer) inputBuffer).clear();
									}

									readOffset = 0;
								}

								++recordLoopIndex;
								recordLoopIndex %= checkCancelEvery;
								if (recordLoopIndex == 0) {
									final CoroutineContext coroutineContext = launchScope.getCoroutineContext();
									final Job job = coroutineContext.get(Job.Key);
									// A context with no Job counts as active, so the loop runs
									// until its Job stops being active.
									final boolean isActive = job != null ? job.isActive() : true;
									if (!isActive) {
										break;
									}
								}
							}

						}
					} finally {
						record.release();
					}

					break;
				}
				return Unit.INSTANCE;
			}
		}

		// Each call launches a new capture and replaces the stored Job with it.
		this.captureJob = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CaptureCoroutine(null));
	}

	@Override
	public void startCapture() {
		synchronized (this.lock) {
			// Sized to match the 511 bins that computeSpectrum writes, and allocated under the
			// same lock that readers take.
			this.magnitudes = new float[511];
			Unit unit = Unit.INSTANCE;
		}

		// A 1024-point real transform, one per windowed buffer.
		this.fftConfig = new FloatFFT_1D(512 * 2);
		this.configure(44100000, 0.1f, 10);
		// Launched last so the array and transform above exist before the first frame is
		// processed.
		this.onBeatEnd();
	}
}
