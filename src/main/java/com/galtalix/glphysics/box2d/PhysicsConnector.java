package com.galtalix.glphysics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.interfaces.IUpdateable;

/**
 * Keeps an entity on its physics body: on each update the entity takes the body's position and
 * angle, converted from Box2D's metres and radians to the engine's units and degrees.
 */
public class PhysicsConnector implements IUpdateable {
	// ===========================================================
	// Constants
	// ===========================================================

	/** Engine units in one Box2D metre. */
	public static final float PIXEL_TO_METER_RATIO_DEFAULT = 32.0f;

	// ===========================================================
	// Fields
	// ===========================================================

	final Entity mShape;
	final Body mBody;

	// ===========================================================
	// Constructors
	// ===========================================================

	public PhysicsConnector(final Entity pShape, final Body pBody) {
		this.mShape = pShape;
		this.mBody = pBody;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	public void onUpdate(float pSecondsElapsed) {
		final Vector2 position = this.mBody.getPosition();
		// Metres to units at 32 a metre: a body at (2, 3.5) puts the entity at (64, 112).
		this.mShape.setXY(position.x * PIXEL_TO_METER_RATIO_DEFAULT, position.y * PIXEL_TO_METER_RATIO_DEFAULT);
		// Box2D works in radians, and the entity takes degrees.
		this.mShape.setRotation(MathConstants.RAD_TO_DEG * this.mBody.getAngle());
	}

	/**
	 * Nothing to reset: all the state lives in the body.
	 */
	public void reset() {
	}
}
