/*
 * Draws a thick sine-shaped band as a strip of quads and animates a single value alongside it. The
 * constructor samples steps + 1 points along the band and makes one ColoredQuad per gap between
 * neighbours. draw sets each sample's x and its upper and lower y, then shapes each quad from two
 * neighbouring samples. It then starts a timeline that, after the delay, tweens tweenValues from 0
 * toward targetValue. reset runs when the effect returns to a pool and kills unfinished tweens on
 * tweenValues.
 */
package app.effects;

import accessors.ValueAccessor;
import data.ZoneData;
import com.badlogic.gdx.graphics.Color;
import kotlin.jvm.internal.Intrinsics;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import tween.BaseTween;
import tween.Easing;
import tween.Timeline;
import tween.Tween;
import tween.TweenManager;
import com.badlogic.gdx.utils.Pool;

public final class WaveEffect implements Pool.Poolable {
   public float fadeAlpha;
   public float amplitude;
   public final TweenManager tweenRunner;
   public final ZoneData tweenValues;
   public final WaveEffect.WaveStep[] waveSteps;
   public final ColoredQuad[] quads;
   public final int steps;

   public WaveEffect(TweenManager tweenRunner, int steps) {
      Intrinsics.checkNotNullParameter(tweenRunner, "tweenRunner");
      this.tweenRunner = tweenRunner;
      this.steps = steps;
      // There is one more sample than quads, so quad i spans samples i and i + 1.
      WaveEffect.WaveStep[] stepArray = new WaveEffect.WaveStep[steps + 1];
      int index = 0;

      // Steps fade in over the first and out over the last fifth of the wave.
      for(int count = stepArray.length; index < count; ++index) {
         float progress = (float)index / (float)this.steps;
         float alpha;
         // With 10 steps, sample 1 (progress 0.1) gets alpha 0.5, samples 0 and 10 get 0, and
         // samples 2 through 8 get 1.
         if(progress < 0.2F) {
            alpha = progress / 0.2F;
         } else if(progress > 0.8F) {
            alpha = (1.0F - progress) / 0.2F;
         } else {
            alpha = 1.0F;
         }

         stepArray[index] = new WaveEffect.WaveStep(progress, alpha);
      }

      this.waveSteps = stepArray;
      ColoredQuad[] quadArray = new ColoredQuad[this.steps];
      index = 0;

      for(int count = quadArray.length; index < count; ++index) {
         quadArray[index] = new ColoredQuad();
      }

      this.quads = quadArray;
      this.tweenValues = new ZoneData();
      this.fadeAlpha = 1.0F;
   }

   public final void draw(TextureRegion region, float width, float targetValue, float wavelength, float waveHeight, float phase, float thickness, float delay, Color color, float amplitude, float fadeAlpha, float yOffset) {
      Intrinsics.checkNotNullParameter(color, "color");
      this.amplitude = amplitude;
      this.fadeAlpha = fadeAlpha;
      float halfThickness = thickness / (float)2;
      WaveEffect.WaveStep[] stepArray = this.waveSteps;
      int quadIndex = 0;
      int stepCount = stepArray.length;

      for(int stepIndex = 0; stepIndex < stepCount; ++stepIndex) {
         WaveEffect.WaveStep step = stepArray[stepIndex];
         // Samples span the width centered on 0, so width 100 runs x from -50 to 50. The
         // centerline is sin(2π / wavelength · x + phase) · waveHeight + yOffset. With wavelength
         // 100, x 25 and phase 0, it sits waveHeight above yOffset, and the band extends half the
         // thickness each way.
         float xOffset = (step.progress - 0.5F) * width;
         float center = MathUtils.sin(MathUtils.PI2 / wavelength * xOffset + phase) * waveHeight + yOffset;
         step.xOffset = xOffset;
         step.yUpper = center + halfThickness;
         step.yLower = center - halfThickness;
      }

      float packedColor = color.toFloatBits();

      for(int quadCount = this.quads.length; quadIndex < quadCount; ++quadIndex) {
         ColoredQuad quad = this.quads[quadIndex];
         quad.setRegion(region);
         WaveEffect.WaveStep[] currentSteps = this.waveSteps;
         float x = currentSteps[quadIndex].xOffset;
         float lower = currentSteps[quadIndex].yLower;
         float upper = currentSteps[quadIndex].yUpper;
         int nextIndex = quadIndex + 1;
         float nextX = currentSteps[nextIndex].xOffset;
         float nextUpper = currentSteps[nextIndex].yUpper;
         float nextLower = currentSteps[nextIndex].yLower;
         // Corners run lower-left, upper-left, upper-right, lower-right, the same order as
         // ColoredQuad's default square. All four vertex colors get one packed color.
         quad.x0 = x;
         quad.y0 = lower;
         quad.x1 = x;
         quad.y1 = upper;
         quad.x2 = nextX;
         quad.y2 = nextUpper;
         quad.x3 = nextX;
         quad.y3 = nextLower;
         quad.color = packedColor;
         quad.colorR = packedColor;
         quad.colorG = packedColor;
         quad.colorB = packedColor;
      }

      // The value restarts at 0 on every draw, so each call animates afresh.
      this.tweenValues.value = 0.0F;
      Timeline timeline = Timeline.createSequence();
      if(timeline.initialized) {
         timeline.reinitialize();
      } else {
         timeline.state = 1;
      }

      timeline.delay(delay);
      // Tween on tweenValues with duration 2.0, eased SMOOTH toward targetValue, run by the shared
      // tweenRunner.
      Tween tween = Tween.to(this.tweenValues, 2.0F);
      timeline.push(tween);
      tween.target(targetValue, Easing.SMOOTH);
      timeline.start(this.tweenRunner);
   }

   @Override
   public final void reset() {
      TweenManager runner = this.tweenRunner;
      ZoneData target = this.tweenValues;
      // Iteration is bracketed by begin and end on the tween list. Only tweens still running are
      // told to drop tweenValues as a ValueAccessor target.
      BaseTween[] tweens = runner.tweens.begin();
      int size = runner.tweens.size;

      for(int index = 0; index < size; ++index) {
         BaseTween tween = tweens[index];
         if(!tween.finished && !tween.killed) {
            tween.killTarget(ValueAccessor.class, target, (Object)null);
         }
      }

      runner.tweens.end();
   }

   public static final class WaveStep {
      /**
       * xOffset, yUpper and yLower are rewritten by every draw; progress and alpha are fixed at
       * construction.
       */
      public float xOffset;
      public float progress;
      public float yTop;
      public float yUpper;
      public float yLower;
      public float alpha;

      public WaveStep(float progress, float alpha) {
         this.progress = progress;
         this.alpha = alpha;
      }
   }
}
