/*
 * Mutable per-particle motion record that is reused through an object pool.
 */
package app.ether;

import utils.ObjectPool;

public final class ParticleMotionState implements ObjectPool.Resettable {
     public float posX;
     public float posY;
     public float alpha = 1f;
     public float time;
     public float lifeSpan = 1f;
     public float scaleY = 1f;
     public float scaleX = 1f;
     public float opacity = 1f;
     public float gravity;
     public float rotation = 1f;
     public float tint = 1f;
     public float drag;

     @Override
     public void reset() {
          time = 0f;
     }
}
