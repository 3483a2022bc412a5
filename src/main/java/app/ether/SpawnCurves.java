/*
 * Holds the curves, fixed gravity and drag, lifetime and particle storage for one spawner:
 * ParticleSpawnState objects come from particlePool and live in activeParticles, while progress
 * and currentCurve track the position along a curve, starting from xCurve.
 */
package app.ether;

import curves.Curve;
import curves.FloatCurve;
import graphics.RangesKt;
import utils.ObjectList;
import utils.ObjectPool;

public final class SpawnCurves {
     public final Curve<Float> xCurve;
     public final Curve<Float> yCurve;
     public final float gravity;
     public final float drag;
     public final float lifeSpan;
     public final Curve<Float> angleCurve;
     public final Curve<Float> scaleCurve;
     public final Curve<Float> opacityCurve;
     public final Curve<Float> spinCurve;
     /**
      * The factory passed in serves directly as this pool, so it must be an ObjectPool of
      * ParticleSpawnState.
      */
     public final ObjectPool<ParticleSpawnState> particlePool;
     public final ObjectList<ParticleSpawnState> activeParticles;
     public Curve<Float> currentCurve;
     public float progress;
     public float accumulator;

     public SpawnCurves(FloatCurve xCurve, FloatCurve yCurve, FloatCurve angleCurve, FloatCurve scaleCurve, FloatCurve opacityCurve, FloatCurve spinCurve, float lifeSpan, EnvParticleFactory particlePool) {
          this.xCurve = xCurve;
          this.yCurve = yCurve;
          // Gravity 1.2 and drag 8 are fixed here; no argument sets them.
          this.gravity = 1.2f;
          this.drag = 8f;
          this.lifeSpan = lifeSpan;
          this.angleCurve = angleCurve;
          this.scaleCurve = scaleCurve;
          this.opacityCurve = opacityCurve;
          this.spinCurve = spinCurve;
          this.particlePool = particlePool;
          this.activeParticles = new ObjectList<>();

          this.progress = RangesKt.startValue(xCurve);
          this.currentCurve = xCurve;
     }
}
