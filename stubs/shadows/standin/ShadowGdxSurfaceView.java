package standin;

import android.opengl.GLSurfaceView;

import com.badlogic.gdx.graphics.GL20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL thread of a GLSurfaceView, which needs EGL: the renderer is kept and
 * drawFrame runs it as that thread would, on a StandInGL: surface created and sized on the first
 * frame, then one onDrawFrame per call.
 */
@Implements(GLSurfaceView.class)
public class ShadowGdxSurfaceView extends ShadowSurfaceView {
   public final GL20 gl = StandInGL.create();
   private GLSurfaceView.Renderer renderer;
   private boolean surfaceCreated;

   @Implementation
   protected void setRenderer(GLSurfaceView.Renderer renderer) {
      this.renderer = renderer;
   }

   @Implementation
   protected void setRenderMode(int renderMode) {}

   @Implementation
   protected void requestRender() {}

   @Implementation
   protected void queueEvent(Runnable event) {
      // Runs the event at once on the calling thread, where GLSurfaceView queues it to run later
      // on its GL thread.
      event.run();
   }

   @Implementation
   protected void onPause() {}

   @Implementation
   protected void onResume() {}

   /** Runs one frame of the renderer on a surface of the given size. */
   public void drawFrame(int width, int height) {
      if (!surfaceCreated) {
         surfaceCreated = true;
         renderer.onSurfaceCreated((GL10) gl, null);
         renderer.onSurfaceChanged((GL10) gl, width, height);
      }
      renderer.onDrawFrame((GL10) gl);
   }
}
