/*
 * Reads the minimum and then the maximum particle count from the configuration through the builder
 * when this component is initialized.
 */
package app.particle;

import base.Builder;
import base.Options;

import particles.ParticleComponent;

/**
 * Reads minParticleCount and maxParticleCount from the configuration.
 */
public abstract class ParticleCountInitializer extends ParticleComponent {
	public ParticleCountInitializer() {
		super();
	}

	/**
	 * Final, so subclasses cannot change these two lookups.
	 */
	@Override
	public final void initialize(final Builder builder, Options configuration) {
		builder.get(int.class, null, configuration.getInt("minParticleCount")).intValue();
		builder.get(int.class, null, configuration.getInt("maxParticleCount")).intValue();
	}
}
