package standin;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.GLVersion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's EGL and display, which Robolectric lacks: libGDX's Android graphics
 * takes OpenGL ES 2.0 as present, uses the GL the surface view hands it (a StandInGL) as Gdx.gl
 * once its surface is created, sees frames 1/60 s apart, as on a 60 Hz display, and gets the
 * frame that its destroy waits for, as the GL thread would draw it.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
   @RealObject private AndroidGraphics graphics;

   @Implementation
   protected boolean checkGL20() {
      return true;
   }

   @Implementation
   protected float getDeltaTime() {
      return 1 / 60f;
   }

   @Implementation
   protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
      GL20 gl20 = (GL20) gl;
      ReflectionHelpers.setField(graphics, "gl20", gl20);
      ReflectionHelpers.setField(graphics, "glVersion", new GLVersion(Application.ApplicationType.Android,
            gl20.glGetString(GL20.GL_VERSION), "", ""));
      ReflectionHelpers.setField(graphics, "lastFrameTime", System.nanoTime());
      Gdx.gl = gl20;
      Gdx.gl20 = gl20;
   }

   @Implementation
   protected void destroy() {
      ReflectionHelpers.setField(graphics, "running", false);
      ReflectionHelpers.setField(graphics, "destroy", true);
      // The destroying frame runs here on the calling thread; the real destroy instead waits until
      // the GL thread has drawn that frame and cleared destroy.
      graphics.onDrawFrame(null);
   }
}
