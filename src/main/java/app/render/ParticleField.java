package app.render;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import com.badlogic.gdx.utils.Disposable;

import batching.Batch;

import com.badlogic.gdx.graphics.Camera;


/** Holds a fixed set of sparks and draws them through one batch. */
public final class ParticleField implements Disposable {
	public final Spark[] sparks;
	public final Batch<Spark> spriteBatch;

	public ParticleField() {
		// Fixed at 300; the array never grows or shrinks.
		sparks = new Spark[300];
		for (int i = 0; i < 300; i++)
			sparks[i] = new Spark();

		// 1200 is 4 × 300 sparks; keep the ratio if the spark count changes.
		spriteBatch = new Batch<>(1200, 0, Spark.class);
	}

	/**
	 * Draws all sparks with the given camera and shader.
	 */
	public final void draw(final Camera camera, final ShaderProgram shader) {
		spriteBatch.setProjection(camera.combined);
		spriteBatch.setShader(shader);
		spriteBatch.begin();

		spriteBatch.requireShader();
		for (final Spark spark : sparks)
			spriteBatch.draw(spark);

		spriteBatch.end();
		// Cleared after end so the batch keeps no reference to the caller's shader.
		spriteBatch.setShader(null);
	}

	@Override public final void dispose() { spriteBatch.dispose(); }
}
