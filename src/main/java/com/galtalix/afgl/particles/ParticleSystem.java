package com.galtalix.afgl.particles;

import com.galtalix.afgl.Render;
import com.galtalix.afgl.engine.Engine;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.particles.emitters.CircleEmitter;

import javax.microedition.khronos.opengles.GL10;

/**
 * Emits its particles, copies of the prototype sprite's look, evenly over its duration; each
 * flies outward from the emitter for one duration. When the last has flown it reports FINISHED.
 * Its alpha fades them all. Updated on the game thread once started.
 */
public class ParticleSystem extends Entity {
	public enum ParticleSystemEvent {
		FINISHED
	}

	/** Flight distance over a particle's life, in radii of the emitter's circle. */
	private static final float SPEED = 1.5f;

	private final CircleEmitter emitter;
	private final Sprite prototype;
	/** x, y, dx, dy and age in ms of each particle; age -1 = not emitted yet. */
	private final float[][] particles;
	private long duration = 1000;
	private long elapsed;
	private boolean running;
	private IParticleEventListener listener;

	public ParticleSystem(int count, CircleEmitter emitter, Sprite prototype) {
		this.emitter = emitter;
		this.prototype = prototype;
		// Five floats per particle, laid out as above. A count of 0 just waits out its time and
		// then finishes.
		particles = new float[count][5];
		invalidateCoordinates();
	}

	public void setEventListener(IParticleEventListener listener) {
		this.listener = listener;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void start() {
		for (float[] particle : particles) {
			// Age -1 marks every particle as not emitted, so calling start again restarts the
			// system.
			particle[4] = -1;
		}
		elapsed = 0;
		running = true;
		setModifabled(true);
	}

	@Override
	public void onModify(long millisec) {
		super.onModify(millisec);
		if (!running) {
			return;
		}
		elapsed += millisec;
		// Over one duration a particle moves 1.5 prototype widths: width 20, duration 1000 and a
		// 16 ms tick give 0.48 per tick. The max keeps a zero duration from dividing by zero.
		float step = prototype.getWidth() * SPEED * millisec / Math.max(1, duration);
		for (int i = 0; i < particles.length; i++) {
			float[] p = particles[i];
			// Particle i leaves at i/count of the duration: 4 particles over 1000 ms leave at 0,
			// 250, 500 and 750. A particle does not move in the tick it is emitted.
			if (p[4] < 0 && elapsed >= duration * i / particles.length) {
				emitter.emit(p);
				p[4] = 0;
			} else if (p[4] >= 0) {
				p[0] += p[2] * step;
				p[1] += p[3] * step;
				p[4] += millisec;
			}
		}
		// The last particle leaves before one duration and flies for one, so all are done by twice
		// the duration.
		if (elapsed >= duration * 2) {
			running = false;
			if (listener != null) {
				listener.onParticleSystemEvent(ParticleSystemEvent.FINISHED);
			}
		}
	}

	@Override
	public void onDraw(GL10 gl) {
		if (!visible || !running) {
			return;
		}
		Render.push(gl, this, pivotX, pivotY);
		colorGL(gl);
		float w = prototype.getWidth();
		float h = prototype.getHeight();
		for (float[] p : particles) {
			// Particles past their duration stay in the array but are no longer drawn.
			if (p[4] >= 0 && p[4] < duration) {
				gl.glPushMatrix();
				// Each particle is centred on its point in screen units. The matrix push and pop
				// keep the translations from adding up.
				gl.glTranslatef((p[0] - w / 2) * Engine.spriteRatioX, (p[1] - h / 2) * Engine.spriteRatioY, 0);
				Render.quad(gl, prototype.getTexture(), w, h);
				gl.glPopMatrix();
			}
		}
		Render.pop(gl, this);
	}
}
