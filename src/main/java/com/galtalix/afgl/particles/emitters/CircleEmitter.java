package com.galtalix.afgl.particles.emitters;

import java.util.Random;

/**
 * Emits particles from random points of a circle, in the coordinates of the particle system's
 * parent.
 */
public class CircleEmitter {
	private static final Random random = new Random();
	private final float centerX;
	private final float centerY;
	private final float radius;

	public CircleEmitter(float centerX, float centerY, float radius) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
	}

	/**
	 * A random point inside the circle and the direction from the centre to it.
	 *
	 * @param out Receives x, y, and the unit direction dx, dy.
	 */
	public void emit(float[] out) {
		double angle = random.nextDouble() * Math.PI * 2;
		// The square root spreads points evenly over the area; without it they would crowd the
		// centre.
		float distance = (float) Math.sqrt(random.nextDouble()) * radius;
		// A unit vector, so ParticleSystem's step alone sets the speed.
		out[2] = (float) Math.cos(angle);
		out[3] = (float) Math.sin(angle);
		out[0] = centerX + out[2] * distance;
		out[1] = centerY + out[3] * distance;
	}
}
