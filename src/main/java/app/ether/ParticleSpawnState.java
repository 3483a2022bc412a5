/*
 * Mutable per-particle spawn record kept in an object pool, holding timing, velocity, scale,
 * rotation and opacity values.
 */
package app.ether;

import utils.ObjectPool;

public final class ParticleSpawnState implements ObjectPool.Resettable {
     public float elapsed;
     public float duration;
     public float velocityX;
     public float velocityY;
     public float opacity;
     public float tint;
     public float scaleX = 1f;
     public float scaleY = 1f;
     public float timeScale = 1f;
     public float angle;
     public float spin;
     public float alpha = 1f;
     public float life;

     @Override
     public void reset() {
          elapsed = 0f;
     }
}
