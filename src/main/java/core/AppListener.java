/*
 * Besides the per-frame update, these callbacks report lifecycle and visibility changes. Dispose,
 * inherited from Disposable, frees whatever the implementation holds.
 */
package core;

import com.badlogic.gdx.utils.Disposable;

/**
 * The contract between the frame driver and the scenes: the Visualizer implements it, and so does
 * every scene through BaseRenderer. update runs once per frame with the horizontal offset and the
 * pseudo-scrolling offset.
 */
public interface AppListener extends Disposable {
   void create();

   void resize(int width, int height);

   void update(float offset, float pseudoOffset);

   void onPause();

   void onResume();

   /** After a settings change. */
   void reset();

   void onIdle();

   void onHide();
}
