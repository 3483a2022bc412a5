package com.tordevan.evtarel.core.style.eqbars;

import e2.l_2;

import java.util.Random;

public final class ParticleField {
    public Particle[] farParticles = new Particle[600];
    public Particle[] nearParticles = new Particle[300];

    public float offsetX, offsetY, scaleX, scaleY;
    public float angle = 0f;
    public float elapsed = 0f;

    public ParticleField() {
        Random random = new Random();
        for (int i = 0; i < farParticles.length; i++) {
            // Far particles get a size from 0.06 to 1.0, a drift from 0.01 to 0.03 and a wobble
            // from 0.75 to 2.25. Both angles span a full turn in radians.
            farParticles[i] = new Particle(random.nextFloat(), 0.06f + 0.94f * random.nextFloat(),
                    random.nextFloat() * 2 * 3.1415927f, random.nextFloat() * 2 * 3.1415927f,
                    .02f + .02f * (2 * random.nextFloat() - 1) * .5f,
                    1.5f + 1.5f * (2 * random.nextFloat() - 1) * .5f);
        }
        for (int i = 0; i < nearParticles.length; i++) {
            // Near particles are half as many and drift half as fast, from 0.005 to 0.015. Their
            // size starts at 0.09 instead of 0.06.
            nearParticles[i] = new Particle(random.nextFloat(), 0.09f + 0.90999997f * random.nextFloat(),
                    random.nextFloat() * 2 * 3.1415927f, random.nextFloat() * 2 * 3.1415927f,
                    .01f + .01f * (2 * random.nextFloat() - 1) * .5f,
                    1.5f + 1.5f * (2 * random.nextFloat() - 1) * .5f);
        }
    }

    public final class Particle {
        public l_2 position = new l_2();
        public p1.b_2 color = new p1.b_2();

        public float size;
        public float baseAngle;
        public float spin;
        public float drift;
        public float wobble;

        public Particle(float fixedPos, float size, float baseAngle, float spin, float drift, float wobble) {
            this.position.i(fixedPos, size, 0);
            this.size = size;
            this.baseAngle = baseAngle;
            this.spin = spin;
            this.drift = drift;
            this.wobble = wobble;
        }
    }
}
