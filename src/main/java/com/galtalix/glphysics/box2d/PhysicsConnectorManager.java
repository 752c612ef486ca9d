/*
 * A list of connectors, each pairing a shape entity with a physics body, driven as one unit.
 * onUpdate and reset pass the call on to every connector, and the two finders look up a connector,
 * or its body, by the shape it holds.
 */
package com.galtalix.glphysics.box2d;

import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.interfaces.IUpdateable;
import com.badlogic.gdx.physics.box2d.Body;

import java.util.ArrayList;

public class PhysicsConnectorManager extends ArrayList<PhysicsConnector> implements IUpdateable {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = 412969510084261799L;

	// ===========================================================
	// Constructors
	// ===========================================================

	public PhysicsConnectorManager() {
		super();
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	public void onUpdate(float pSecondsElapsed) {
		// Walking from the end means a connector that removes itself from this list during its
		// update does not make the loop skip another.
		for(int i = this.size() - 1; i >= 0; i--) {
			this.get(i).onUpdate(pSecondsElapsed);
		}
	}

	public void reset() {
		for(int i = this.size() - 1; i >= 0; i--) {
			this.get(i).reset();
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public Body findBodyByShape(final Entity pShape) {
		for(int i = this.size() - 1; i >= 0; i--) {
			final PhysicsConnector physicsConnector = this.get(i);
			// Compares identity, not equals; searching from the end returns the last-added
			// connector when a shape appears twice.
			if(physicsConnector.mShape == pShape) {
				return physicsConnector.mBody;
			}
		}
		// Null when no connector holds the shape, including when the list is empty.
		return null;
	}

	public PhysicsConnector findPhysicsConnectorByShape(final Entity pShape) {
		for(int i = this.size() - 1; i >= 0; i--) {
			final PhysicsConnector physicsConnector = this.get(i);
			if(physicsConnector.mShape == pShape) {
				return physicsConnector;
			}
		}
		return null;
	}
}
