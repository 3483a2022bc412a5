/*
 * Bundles the curves, lifetime range and particle storage for one emitter: ParticleMotionState
 * objects come from particlePool and sit in activeParticles while live, and progress tracks a
 * position along the curves.
 */
package app.ether;

import curves.Curve;
import curves.FloatCurve;
import graphics.RangesKt;
import utils.ObjectList;
import utils.ObjectPool;

public final class EmitterCurves {
     public final Curve<Float> xCurve;
     public final Curve<Float> yCurve;
     public final float spawnRate;
     public final float minLife;
     public final float maxLife;
     public final Curve<Float> angleCurve;
     public final Curve<Float> scaleCurve;
     public final Curve<Float> opacityCurve;
     public final Curve<Float> spinCurve;
     public final Curve<Float> driftCurve;
     /**
      * The factory passed to the constructor serves directly as this pool, so it must be an
      * ObjectPool of ParticleMotionState.
      */
     public final ObjectPool<ParticleMotionState> particlePool;
     public final ObjectList<ParticleMotionState> activeParticles;
     public float progress;

     public EmitterCurves(FloatCurve xCurve, FloatCurve yCurve, FloatCurve angleCurve, FloatCurve scaleCurve, FloatCurve opacityCurve, FloatCurve spinCurve, FloatCurve driftCurve, float minLife, float maxLife, FlowParticleFactory particlePool) {
          this.xCurve = xCurve;
          this.yCurve = yCurve;
          // Fixed at 8; no constructor argument sets it.
          this.spawnRate = 8f;
          this.minLife = minLife;
          this.maxLife = maxLife;
          this.angleCurve = angleCurve;
          this.scaleCurve = scaleCurve;
          this.opacityCurve = opacityCurve;
          this.spinCurve = spinCurve;
          this.driftCurve = driftCurve;
          this.particlePool = particlePool;
          this.activeParticles = new ObjectList<>();

          // Starts from the scale curve's start value, not the x curve's as SpawnCurves does.
          this.progress = RangesKt.startValue(scaleCurve);
     }
}
