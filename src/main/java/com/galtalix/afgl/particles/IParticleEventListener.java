package com.galtalix.afgl.particles;

/**
 * Events of a particle system.
 */
public interface IParticleEventListener {
	/**
	 * Called from onModify on the game thread, once per start when the system finishes.
	 */
	public void onParticleSystemEvent(ParticleSystem.ParticleSystemEvent event);
}
