/*
 * Runs at most six particles that each move along a progress value, spawning one every 0.55
 * seconds and recycling any that pass 1. After each update the live particles' progress and size
 * are copied into the fixed-length angles and sizes arrays, one slot per possible particle. The
 * constructor pre-runs 61 frames of 1/60 s so the system starts about one second in.
 */
package app.ether;

import geometry.ColorPalette;
import utils.ObjectList;

import java.util.Iterator;

public final class ParticleSystem {
     public final int maxParticles;
     public final ParticlePool particlePool;
     public final float[] angles;
     public final float[] sizes;
     public float timer;
     public final ObjectList<Particle> particles;

     public ParticleSystem() {
          this.maxParticles = 6;
          this.particlePool = new ParticlePool();
          this.angles = new float[this.maxParticles];
          this.sizes = new float[this.maxParticles];
          this.particles = new ObjectList<>(this.maxParticles, true);

          for (int i = 0; i < 61; ++i) {
               this.update(0.016666668f);
          }

     }

     public final void update(float deltaTime) {
          this.timer -= deltaTime;
          Particle particle;
          // Timer counts down and each spawn adds 0.55 s, so a large delta can spawn several at
          // once, capped by maxParticles. Example: the first call takes 0 to about -0.0167, spawns
          // one, and leaves the timer near 0.533.
          while (this.timer <= 0.0f && this.particles.size < this.maxParticles) {
               particle = (Particle) this.particlePool.obtain();
               particle.size = ColorPalette.random() * 0.35f + 0.15f;
               particle.speed = ColorPalette.random() * 0.4f + 0.4f;
               // Starting at minus its size places the particle wholly before the 0 edge.
               particle.progress = -particle.size;
               this.particles.add(particle);
               this.timer += 0.55f;
          }

          Iterator it = this.particles.iterator();

          while (it.hasNext()) {
               particle = (Particle) it.next();
               particle.progress += particle.speed * deltaTime;
               if (particle.progress > 1.0f) {
                    it.remove();
                    this.particlePool.free(particle);
               }
          }

          for (int i = 0, n = this.maxParticles; i < n; ++i) {
               if (this.particles.size > i) {
                    this.angles[i] = this.particles.get(i).progress;
                    this.sizes[i] = this.particles.get(i).size;
               } else {
                    // Empty slots get progress 1.1, past the 1.0 removal point, so they read as
                    // finished particles.
                    this.angles[i] = 1.1f;
                    this.sizes[i] = 0.1f;
               }
          }
     }

     public static final class Particle {
          public float progress;
          public float speed;
          public float size;
     }
}
