/*
 * Builds two fixed sets of randomized particles, 600 far and 300 close, all drawn from one Random
 * in the constructor. Far and close particles differ only in their starting height range and
 * drift. The time and width fields are not set here and stay zero until assigned.
 */
package com.tordevan.evtarel.core.style.eqbars;

import com.badlogic.gdx.math.Vector3;

import java.util.Random;

public final class ParticleField {
    public Particle[] farParticles = new Particle[600];
    public Particle[] closeParticles = new Particle[300];

    public float farTime, farWidth, farHalfWidth, closeTime;
    public float closeWidth = 0f;
    public float closeHalfWidth = 0f;

    public ParticleField() {
        Random random = new Random();
        for (int i = 0; i < farParticles.length; i++) {
            // Far particles get a start y in [0.06, 1.0), both angles in [0, 2π), drift 0.02 ±
            // 0.01 and wobble 1.5 ± 0.75.
            farParticles[i] = new Particle(random.nextFloat(), 0.06f + 0.94f * random.nextFloat(),
                    random.nextFloat() * 2 * 3.1415927f, random.nextFloat() * 2 * 3.1415927f,
                    .02f + .02f * (2 * random.nextFloat() - 1) * .5f,
                    1.5f + 1.5f * (2 * random.nextFloat() - 1) * .5f);
        }
        for (int i = 0; i < closeParticles.length; i++) {
            // Close particles start slightly higher, y in [0.09, 1.0), and drift half as much,
            // 0.01 ± 0.005.
            closeParticles[i] = new Particle(random.nextFloat(), 0.09f + 0.90999997f * random.nextFloat(),
                    random.nextFloat() * 2 * 3.1415927f, random.nextFloat() * 2 * 3.1415927f,
                    .01f + .01f * (2 * random.nextFloat() - 1) * .5f,
                    1.5f + 1.5f * (2 * random.nextFloat() - 1) * .5f);
        }
    }

    public final class Particle {
        public Vector3 position = new Vector3();
        public com.badlogic.gdx.graphics.Color color = new com.badlogic.gdx.graphics.Color();

        public float baseY;
        public float fadePhase;
        public float wavePhase;
        public float speed;
        public float fadeFrequency;

        /**
         * The first argument becomes x, the second both y and baseY; the rest map by order:
         * baseAngle to fadePhase, spin to wavePhase, drift to speed and wobble to fadeFrequency.
         */
        public Particle(float fixedPos, float size, float baseAngle, float spin, float drift, float wobble) {
            this.position.set(fixedPos, size, 0);
            this.baseY = size;
            this.fadePhase = baseAngle;
            this.wavePhase = spin;
            this.speed = drift;
            this.fadeFrequency = wobble;
        }
    }
}
