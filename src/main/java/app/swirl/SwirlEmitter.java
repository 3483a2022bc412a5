package app.swirl;

import com.tordevan.evtarel.core.Assets;

import e2.f_2;
import e2.l_2;

import j2.x;

import graphics.Maths;

import vectors.VectorRandom;

/**
 * Spawns swirl particles in a horizontal row across the display and, while each swirl fades in,
 * emits sparks along its loop. Each new swirl is placed from a cursor that advances by the mean of
 * the previous and current step, minus a random sway, and wraps back by the display width once it
 * passes the right edge.
 */
public final class SwirlEmitter {

    public final Assets assets;
    public final x<SwirlParticle> swirlPool;
    public final x<SparkParticle> sparkPool;

    /** Base horizontal step between consecutive swirls. */
    public final float baseDrift = 6f;
    /**
     * In update, this is multiplied by ampMultiplier and added to baseDrift to form each step.
     */
    public final float spread;
    /**
     * A random fraction of step × scaleMultiplier is subtracted from the cursor at each spawn.
     */
    public final v5.c<Float> swayAmount;
    /** Y for each new swirl particle. */
    public final v5.c<Float> yPosition;
    /** Seconds between successive swirl particle spawns. */
    public final v5.c<Float> spawnInterval;
    /** Seconds to fade a swirl particle in. */
    public final v5.c<Float> fadeInDuration;
    public final v5.c<Float> fadeOutSpan;
    /** Swirl rotations at spawn, in degrees. */
    public final v5.c<Float> rotationX;
    public final v5.c<Float> rotationY;
    public final v5.c<Float> rotationZ;
    public final v5.c<Float> spinSpeed;
    public final v5.c<Float> initialRotation;
    /** Spacing between sparks along a swirl's loop. */
    public final v5.c<Float> sparkSpawnInterval;
    /** Spark speed per unit of swirl height. */
    public final v5.c<Float> sparkSpeedPerSize;
    /** Spark lifetime in seconds. */
    public final v5.c<Float> sparkAge;
    /** Random deflection of each spark's direction, in degrees. */
    public final v5.c<Float> sparkAngle;
    /** Drag applied to spark speed. */
    public final float sparkDrag;
    /** Live swirls. */
    public final j2.a_2<SwirlParticle> activeSwirls;
    /** Live sparks. */
    public final j2.a_2<SparkParticle> activeSparks;
    /**
     * Horizontal cursor for the next swirl. It starts at half of initialCursor and after each
     * spawn is kept at or below displayWidth / 2.
     */
    public float lastOffset;
    /** Step used for the previously spawned swirl. */
    public float previousStep;
    /**
     * Seconds until the next spawn. It can go negative, and that overshoot carries into the next
     * interval.
     */
    public float spawnTimer;

    public SwirlEmitter(
            Assets assets,
            SwirlEffect.SpritePool swirlPool,
            SwirlEffect.ParticlePool sparkPool,
            float initialCursor,
            float spread,
            v5.a_2 swayAmount,
            v5.a_2 fadeInDuration,
            v5.a_2 fadeOutSpan,
            v5.a_2 yPosition,
            v5.a_2 rotationX,
            v5.a_2 rotationY,
            v5.a_2 rotationZ,
            v5.a_2 spinSpeed,
            v5.a_2 initialRotation,
            v5.a_2 spawnInterval,
            v5.c particleSpawnInterval,
            v5.c particleSpeedPerSize,
            v5.c particleAge,
            v5.c particleAngleDegrees,
            float particleDrag
    ) {
        this.assets = assets;
        this.swirlPool = swirlPool;
        this.sparkPool = sparkPool;
        this.spread = spread;
        this.swayAmount = swayAmount;

        this.fadeInDuration = fadeInDuration;
        this.fadeOutSpan = fadeOutSpan;
        this.yPosition = yPosition;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.rotationZ = rotationZ;
        this.spinSpeed = spinSpeed;
        this.initialRotation = initialRotation;
        this.spawnInterval = spawnInterval;
        this.sparkSpawnInterval = particleSpawnInterval;
        this.sparkSpeedPerSize = particleSpeedPerSize;
        this.sparkAge = particleAge;
        this.sparkAngle = particleAngleDegrees;
        this.sparkDrag = particleDrag;

        // The first swirl waits one random interval instead of appearing immediately.
        spawnTimer = Maths.randomIn(spawnInterval);
        lastOffset = initialCursor / 2f;

        activeSwirls = new j2.a_2<>();
        activeSparks = new j2.a_2<>(1000, true);
    }

    /**
     * Advances every live particle by {@code deltaTime} and spawns new swirls at the rate defined by
     * {@link #spawnInterval}. {@code ampMultiplier} scales the spread of each step;
     * {@code scaleMultiplier} scales the whole step.
     */
    public final void update(float deltaTime, float displayWidth, float ampMultiplier, float scaleMultiplier) {

        // Advance live swirls and emit sparks from each; expired ones go back to the pool.
        j2.a_2<SwirlParticle> aliveSwirls = activeSwirls;
        // Compaction happens in place: survivors move to the front in their original order, and
        // expired swirls go back to the pool.
        x<SwirlParticle> releasePool = swirlPool;
        int aliveSwirlsSize = aliveSwirls.f;
        int survivors = 0;

        for (int i = 0; i < aliveSwirlsSize; i++) {
            SwirlParticle particle = (SwirlParticle) aliveSwirls.e[i];
            // Sparks emitted here are appended before the spark loop reads its size, so they are
            // stepped in this same frame.
            boolean expired = updateSwirl(deltaTime,
                    activeSparks, sparkPool,
                    sparkSpawnInterval, sparkSpeedPerSize, sparkAngle, sparkAge,
                    particle
            );

            if (!expired) {
                if (survivors != i) {
                    aliveSwirls.e[survivors] = particle;
                }
                survivors++;
            } else if (releasePool != null) {
                releasePool.a(particle);
            }
        }
        if (survivors < aliveSwirls.f) {
            aliveSwirls.l(survivors);
        }

        // Step live sparks.
        j2.a_2<SparkParticle> aliveSparks = activeSparks;
        x<SparkParticle> sparkRelease = sparkPool;
        int aliveSparksSize = aliveSparks.f;

        survivors = 0;
        for (int i = 0; i < aliveSparksSize; i++) {
            SparkParticle spark = (SparkParticle) aliveSparks.e[i];
            float size = spark.size;
            // size acts as speed and decays by size² × sparkDrag × deltaTime, floored at 0. For
            // example, size 2, drag 0.5 and dt 0.1 give 1.8 and a move of 0.18.
            float step = (spark.size = Math.max(0f, size - size * size * sparkDrag * deltaTime)) * deltaTime;
            l_2 direction = spark.direction;
            spark.positionX = direction.e * step + spark.positionX;
            spark.positionY = direction.f * step + spark.positionY;
            spark.positionZ = direction.g * step + spark.positionZ;

            spark.age += deltaTime;
            // A spark expires at age ≥ lifetime, whereas a swirl expires only at age > lifetime.
            if (spark.age >= spark.lifetime) {
                if (sparkRelease != null) {
                    sparkRelease.a(spark);
                }
            } else {
                if (survivors != i) {
                    aliveSparks.e[survivors] = spark;
                }
                survivors++;
            }
        }
        if (survivors < aliveSparks.f) {
            aliveSparks.l(survivors);
        }

        // Spawn new swirls.
        spawnTimer -= deltaTime;
        // A loop, so one long frame can spawn several swirls. Each pass adds a fresh interval to
        // the remainder: -0.3 plus 0.5 gives 0.2.
        while (spawnTimer < 0f) {
            spawnTimer = Maths.randomIn(spawnInterval) + spawnTimer;

            SwirlParticle particle = swirlPool.d();

            activeSwirls.a(particle);
            particle.fadeInDuration = Maths.randomIn(fadeInDuration);
            particle.fadeOutSpan = Maths.randomIn(fadeOutSpan);

            // Example: spread 10, amp 0.5, baseDrift 6 and scale 2 give (5 + 6) × 2 = 22.
            float step = (spread * ampMultiplier + baseDrift) * scaleMultiplier;
            // The cursor advances by the mean of the previous and current step, minus the sway.
            // For example, previousStep 20, step 22, sway 0.1 and scale 2 give +21 − 4.4 = +16.6.
            lastOffset = (previousStep + step) / 2f + lastOffset - Maths.randomIn(swayAmount) * step * scaleMultiplier;
            // This wraps only at the right edge and only by whole widths. displayWidth must be
            // positive or the loop never ends.
            while (lastOffset > displayWidth / 2f)
                lastOffset -= displayWidth;

            float y = Maths.randomIn(yPosition);
            particle.x = lastOffset;
            particle.y = y;
            particle.z = 0f;

            // The sign of width matters: spawnSpark uses it to choose the loop direction, and
            // spawnRate uses its absolute value.
            particle.setSize(f_2.j() * step, step);
            // Recorded only after use, so the next spawn averages the two steps.
            previousStep = step;
            particle.setRegion(assets.swirlLoopSdfRegion);
            // The axis is reset first and then rotated about three axes in a fixed order.
            // Reordering these calls changes the result.
            particle.orientation.i(1f, 0f, 0f);
            particle.orientation.f(l_2.j, Maths.randomIn(rotationX));
            particle.orientation.f(l_2.h, Maths.randomIn(rotationY));
            particle.orientation.f(l_2.i, Maths.randomIn(rotationZ));
            particle.rotationAngle = Maths.randomIn(initialRotation) * f_2.j();
            particle.spinSpeed = Maths.randomIn(spinSpeed) * f_2.j();
            particle.age = 0f;

            float fadeIn = particle.fadeInDuration;
            // Because fadeIn is counted twice, lifetime = hold + 2 × fadeIn + fadeOutSpan.
            particle.fadeOutStart = particle.holdDuration + fadeIn;
            particle.fadeOutDuration = fadeIn + particle.fadeOutSpan;
            particle.lifetime = particle.fadeOutStart + particle.fadeOutDuration;
            // fadeOutSpan must be non-zero, or this ratio becomes infinite.
            particle.fadeRatio = fadeIn / particle.fadeOutSpan;
            particle.emittedFraction = 0f;

            // Loop circumference: the radius is |width| times the same factor spawnSpark uses,
            // then multiplied by 2π. Spark spacing is divided by it.
            particle.spawnRate = Math.abs(particle.width) * 0.4609375f * 6.2831855f;
        }
    }

    /**
     * Advances one swirl, updates its fade and rotation, and emits sparks along its loop while it
     * fades in. Returns true once the swirl has outlived its lifetime.
     */
    private boolean updateSwirl(
            float deltaTime,

            j2.a_2<SparkParticle> particles,
            x<SparkParticle> sparkPool,

            v5.c<Float> spawnInterval,
            v5.c<Float> speedPerSize,
            v5.c<Float> angleDegrees,
            v5.c<Float> age,

            SwirlParticle swirl
    ) {
        // Age is stored even on the frame where the swirl expires.
        float elapsed = swirl.age + deltaTime;
        swirl.age = elapsed;
        if (elapsed > swirl.lifetime) {
            return true;
        }

        // 0..1 while fading in, 1 while holding, 1..2 while fading out.
        float fadeIn = swirl.fadeInDuration;
        // Example: fade-in 0.4, fadeOutStart 0.45 and fadeOutDuration 0.8 at elapsed 0.85 give 0.5
        // + 1 = 1.5.
        float progress;
        if (elapsed < fadeIn) {
            progress = elapsed / fadeIn;
        } else {
            float fadeOutStart = swirl.fadeOutStart;
            progress = elapsed < fadeOutStart ? 1f : (elapsed - fadeOutStart) / swirl.fadeOutDuration + 1f;
        }
        swirl.fadeProgress = progress;
        swirl.setColor(1f, 1f, 1f, swirl.alpha);

        float rotationAngle = swirl.rotationAngle = swirl.spinSpeed * deltaTime + swirl.rotationAngle;
        l_2 axis = swirl.orientation;
        // Converts degrees to radians.
        swirl.rotation.c(axis.e, axis.f, axis.g, rotationAngle * 0.017453292f);

        // Sparks are emitted only during fade-in, up to a target fraction derived from the fade-in
        // fraction through e2.d_2.e.
        if (swirl.age < swirl.fadeInDuration) {
            float target = e2.d_2.e.a(swirl.age / swirl.fadeInDuration);

            // Each call advances emittedFraction, so spawnInterval must yield positive values and
            // spawnRate must be finite, or this loop never ends.
            while (swirl.emittedFraction < target) {
                spawnSpark(
                        swirl, particles,
                        sparkPool,
                        spawnInterval, speedPerSize, angleDegrees, age
                );
            }
        }
        return false;
    }

    private static void spawnSpark(SwirlParticle a, j2.a_2<SparkParticle> particles, x<SparkParticle> pool, v5.c<Float> spawnInterval, v5.c<Float> speedPerSize, v5.c<Float> angle, v5.c<Float> age) {
        // A negative width reverses the direction around the loop.
        float signum = Math.signum(a.width);
        // Point on the swirl's loop at the current fraction, moved into world space.
        l_2 ringPoint = SwirlScratch.tempVector;
        // This uses shared scratch objects, so it must not run on two threads at once.
        ringPoint.i(a.width * 0.4609375f, 0f, 0f);
        l_2 loopAxis = l_2.j;
        // Example: emittedFraction 0.25 gives a quarter turn, with the sign taken from width.
        float loopAngle = a.emittedFraction * 6.2831855f * signum;
        ringPoint.g(loopAxis, loopAngle);
        a.rotation.d(ringPoint);
        ringPoint.i(ringPoint.e + a.x, ringPoint.f + a.y, ringPoint.g + a.z);

        SparkParticle particle = pool.d();
        particles.a(particle);
        particle.positionX = ringPoint.e;
        particle.positionY = ringPoint.f;
        particle.positionZ = ringPoint.g;

        // Direction along the loop at that point.
        l_2 direction = particle.direction;
        // Rotated by the same loop angle and swirl rotation as the point, so the direction follows
        // the point around the loop.
        direction.i(0f, 1f, 0f);
        direction.g(loopAxis, loopAngle);
        a.rotation.d(particle.direction);

        // Deflect the direction by a random angle about a random axis.
        e2.i_2 deflection = SwirlScratch.tempQuaternion;
        l_2 randomAxis = SwirlScratch.tempAxis;
        VectorRandom.randomize(randomAxis);
        float deflectionDegrees = Maths.randomFrom(angle, false);
        deflection.c(randomAxis.e, randomAxis.f, randomAxis.g, deflectionDegrees * 0.017453292f);
        deflection.d(particle.direction);

        // This is the spark's initial speed, proportional to swirl height. update() then decays it
        // with drag.
        particle.size = Maths.randomIn(speedPerSize) * a.height;
        particle.lifetime = Maths.randomIn(age);
        // Per-particle phase so sparks don't all flicker in unison.
        particle.phase = f_2.h() * 6.2831855f;

        // Example: interval 5 with spawnRate 50 advances the fraction by 0.1, giving about ten
        // sparks per full loop.
        a.emittedFraction = Maths.randomIn(spawnInterval) / a.spawnRate + a.emittedFraction;
    }
}
