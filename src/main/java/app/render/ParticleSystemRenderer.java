package app.render;

import app.mesh.ShaderProgram;

import base.Disposable;
import base.Pool;
import base.Recycler;

import graphics.SpriteBatch;
import graphics.TextureSet;

import java.util.Random;

import math.BlurParams;

import scene.Viewport;

public final class ParticleSystemRenderer implements Disposable {
    public static final int PARTICLE_COUNTS[] = { 5, 10 };

    public float time = 0;

    public SpriteBatch batch;
    public ParticlePoolFactory particleFactory;
    public Pool<Particle> particlePool;
    public Random random = new Random();
    public Viewport attributes = new Viewport();

    public static final class Particle implements Recycler.Recyclable {
        public TextureSet.TextureRef texture;
        public float age;
        public BlurParams position = new BlurParams();

        /**
         * Only the texture is cleared; age and position keep their old values, so a reused
         * particle must set them again.
         */
        @Override public final void reset() { texture = null; }
    }

    public static final class ParticlePoolFactory extends Recycler {
        @Override public final Object create() { return new Particle(); }
    }

    public ParticleSystemRenderer(ShaderProgram shaderProgram) {
        // Index 1 gives 10, so the pool and the batch hold the same number of particles; change
        // them together.
        final int maxParticleCount = PARTICLE_COUNTS[1];
        particlePool = new Pool<>(maxParticleCount, true);
        particleFactory = new ParticlePoolFactory();
        batch = new SpriteBatch(maxParticleCount, shaderProgram);
        batch.init();
        batch.setBlend(1, 771);
        final SpriteBatch spriteBatch = batch;
        spriteBatch.color.set(0.2f, 0.2f, 0.2f, 0.3f);
        // The packed colour is a separate copy, so it must be repacked after any change to color.
        spriteBatch.packedColor = spriteBatch.color.pack();
    }

    @Override public final void dispose() { batch.dispose(); }
}
