/*
 * Chooses an EGL configuration for a GLSurfaceView by querying every config that matches a fixed
 * spec and ranking those with a depth buffer of at least 16 bits. A config with the requested
 * color sizes plus one sample buffer or coverage-sampling buffer wins. Failing that, one with just
 * the requested color sizes is chosen, then an RGB 5-6-5 config with no alpha; null is returned
 * when none qualifies.
 */
package gl.config;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public final class ComponentConfigChooser implements GLSurfaceView.EGLConfigChooser
{
	public int redSize;
	public int greenSize;
	public int blueSize;
	public int alphaSize;
	public int depthSize;
	public final int[] configSpec;
	public int[] attribValue = new int[1];

	public ComponentConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize)
	{
		this.redSize = redSize;
		this.greenSize = greenSize;
		this.blueSize = blueSize;
		this.alphaSize = alphaSize;
		this.depthSize = depthSize;
		// Asks for at least 4 bits per color channel; EGL_RENDERABLE_TYPE value 4 is
		// EGL_OPENGL_ES2_BIT, limiting matches to configs usable with OpenGL ES 2.0.
		configSpec = new int[] {
				EGL10.EGL_RED_SIZE, 4,
				EGL10.EGL_GREEN_SIZE, 4,
				EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_RENDERABLE_TYPE, 4,
				EGL10.EGL_NONE};
	}

	public int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		// A failed query yields 0, so an unsupported attribute such as a coverage count never
		// satisfies a check that needs 1.
		return egl.eglGetConfigAttrib(display, config, attribute, attribValue) ? attribValue[0] : 0;
	}

	// Prefers a multisampled exact color match, then an exact color match, then RGB565.
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] numConfigHolder = new int[1];
		// The first call, with a null array, only counts matches so the second call can size its
		// array exactly.
		egl.eglChooseConfig(display, configSpec, null, 0, numConfigHolder);
		int numConfigs = numConfigHolder[0];
		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}
		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(display, configSpec, configs, numConfigs, numConfigHolder);
		EGLConfig bestMatch = null;
		EGLConfig r5g6b5Match = null;
		EGLConfig exactMatch = null;
		for (int i=0;i < numConfigs;i++){
			EGLConfig config = configs[i];
			int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
			int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
			if ((d >= 16) && (s >= 0)) {
				int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
				int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
				int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
				int a = getConfigAttrib(egl, display, config,EGL10.EGL_ALPHA_SIZE);
				if ((r5g6b5Match == null) && (r == 5) && (g == 6) && (b == 5) && (a == 0)) {
					r5g6b5Match = config;
				}
				if (exactMatch == null && r == redSize && g == greenSize && b == blueSize && a == alphaSize)
				{
					exactMatch = config;
					// With depthSize 0 the first exact color match ends the scan, so multisampled
					// configs after it are never examined.
					if (depthSize == 0){
						break;
					}
				}
				int sampleBuffers   = getConfigAttrib(egl, display, config, EGL10.EGL_SAMPLE_BUFFERS);
				int samples         = getConfigAttrib(egl, display, config, EGL10.EGL_SAMPLES);
				// depthSize acts here as the minimum sample count: with 8/8/8/0 colors and
				// depthSize 4, an RGB888 config with one sample buffer and 4 samples becomes
				// bestMatch.
				if (bestMatch == null && sampleBuffers == 1 && samples >= depthSize
						&& r == redSize && g == greenSize && b == blueSize && a == alphaSize) {
					bestMatch = config;
					// Skips the coverage check once this config has already been taken.
					continue;
				}

				// NVIDIA coverage sampling: EGL_COVERAGE_BUFFERS_NV and EGL_COVERAGE_SAMPLES_NV
				int coverageBuffers = getConfigAttrib(egl, display, config, 12512);
				int coverageSamples = getConfigAttrib(egl, display, config, 12513);

				if (bestMatch == null && coverageBuffers == 1 && coverageSamples >= depthSize
						&& r == redSize && g == greenSize && b == blueSize && a == alphaSize) {
					bestMatch = config;
				}

			}
		}
		return bestMatch != null ? bestMatch : (exactMatch != null ? exactMatch : r5g6b5Match);
	}
}
