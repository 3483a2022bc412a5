/*
 * Hosts a libGDX ApplicationListener in a Robolectric AndroidApplication and lets a test draw
 * frames on demand through the shadow of its GL view.
 */
package standin;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/** A libGDX activity under Robolectric whose frames run on the GPU stand-in, 720x1280. */
public final class LibGdxView {
   public final AndroidApplication app;
   private final ShadowGdxSurfaceView view;

   public LibGdxView(ApplicationListener listener) {
      ActivityController<AndroidApplication> activity = Robolectric.buildActivity(AndroidApplication.class).create();
      app = activity.get();
      AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
      config.disableAudio = true;
      // initialize runs after create() and before start(), the point where a libGDX activity would
      // call it from its own onCreate; audio is turned off in the config.
      app.initialize(listener, config);
      activity.start().resume().visible();
      view = Shadow.extract(((AndroidGraphics) app.getGraphics()).getView());
   }

   public void frames(int count) {
      for (int i = 0; i < count; i++) {
         // Each frame is drawn synchronously at the fixed 720x1280 size; nothing runs between
         // calls.
         view.drawFrame(720, 1280);
      }
   }
}
