/*
 * Iterates the snapshot that begin returns, so removing a tween mid-loop does not disturb the
 * loop. Tweens added during the loop, such as by a finish callback, wait until the next frame.
 */
package tween;

import com.badlogic.gdx.utils.SnapshotArray;

/** Updates the running tweens and drops them once finished or killed. */
public final class TweenManager {
   public final SnapshotArray<BaseTween> tweens = new SnapshotArray<>(true, 16, BaseTween.class);

   public void update(float delta) {
      BaseTween[] running = tweens.begin();
      for (int i = 0, n = tweens.size; i < n; i++) {
         BaseTween tween = running[i];
         if (!tween.killed && !tween.finished) {
            tween.update(delta);
         }
         if (tween.killed || tween.finished) {
            tweens.removeValue(tween, true);
         }
      }
      tweens.end();
   }
}
