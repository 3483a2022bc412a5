/*
 * Sets up pooled 2D particles drawn through a SpriteBatch that uses the given shader. A pool hands
 * out Particle objects, an ordered Array holds the active ones, and both the array and the batch
 * are sized for the upper bound of COUNT_RANGE.
 */
package app.render;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Random;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;

public final class ParticleSystemRenderer implements Disposable {
    /**
     * Index 0 is the lower count and index 1 the upper; only the upper bound, 10, is used for
     * sizing.
     */
    public static final int COUNT_RANGE[] = { 5, 10 };

    public float timer = 0;

    public SpriteBatch batch;
    public ParticlePoolFactory pool;
    public Array<Particle> active;
    public Random random = new Random();
    public OrthographicCamera camera = new OrthographicCamera();

    public static final class Particle implements Pool.Poolable {
        public TextureRegion region;
        public float rotation;
        public Vector2 position = new Vector2();

        /**
         * Only the region is cleared; rotation and position keep their old values, so whoever
         * obtains a particle from the pool sets them.
         */
        @Override public final void reset() { region = null; }
    }

    public static final class ParticlePoolFactory extends Pool<Particle> {
        @Override protected final Particle newObject() { return new Particle(); }
    }

    public ParticleSystemRenderer(ShaderProgram shaderProgram) {
        final int maxParticleCount = COUNT_RANGE[1];
        active = new Array<>(true, maxParticleCount);
        pool = new ParticlePoolFactory();
        batch = new SpriteBatch(maxParticleCount, shaderProgram);
        // Premultiplied-alpha blending: the source color is added as is and the destination is
        // scaled by one minus the source alpha.
        batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        final SpriteBatch spriteBatch = batch;
        // The tint applies to every sprite drawn until it is changed: dark gray at 0.3 alpha.
        spriteBatch.setColor(0.2f, 0.2f, 0.2f, 0.3f);
    }

    @Override public final void dispose() { batch.dispose(); }
}
