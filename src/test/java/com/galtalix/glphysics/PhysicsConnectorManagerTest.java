/*
 * Checks that the connector manager copies Box2D body state onto entities. Each world step is
 * followed by onUpdate. The entity's position must then equal the body's position times
 * PIXEL_TO_METER_RATIO_DEFAULT, and its rotation the body angle times RAD_TO_DEG. The second test
 * checks that lookups by entity return the newest connector and compare entities by identity.
 */
package com.galtalix.glphysics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.World;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.primitives.GLRect;
import com.galtalix.glphysics.box2d.MathConstants;
import com.galtalix.glphysics.box2d.PhysicsConnector;
import com.galtalix.glphysics.box2d.PhysicsConnectorManager;

import org.junit.BeforeClass;
import org.junit.Test;

/** In a package of its own, as a game's: it creates the manager as a game does. */
public class PhysicsConnectorManagerTest {

	@BeforeClass
	public static void loadBox2D() {
		// Loads the native Box2D library once, before any World is created.
		Box2D.init();
	}

	/**
	 * A dynamic circle of radius 0.5 and density 1; spin sets the starting angular velocity that
	 * later shows up as rotation.
	 */
	private static Body body(World world, float x, float y, float spin) {
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.DynamicBody;
		def.position.set(x, y);
		def.angularVelocity = spin;
		Body body = world.createBody(def);
		CircleShape shape = new CircleShape();
		shape.setRadius(0.5f);
		body.createFixture(shape, 1f);
		shape.dispose();
		return body;
	}

	@Test
	public void fallingBodiesMoveTheirEntitiesOnEachUpdate() {
		// Gravity is positive y, so every step moves the bodies to larger y, which the loop
		// checks.
		World world = new World(new Vector2(0, 9.8f), true);
		PhysicsConnectorManager manager = new PhysicsConnectorManager();
		Entity first = new GLRect(0, 0, 10, 10, 0);
		Entity second = new GLRect(0, 0, 10, 10, 0);
		Body firstBody = body(world, 2, 1, 0);
		Body secondBody = body(world, 6, 3, 1);
		manager.add(new PhysicsConnector(first, firstBody));
		manager.add(new PhysicsConnector(second, secondBody));

		// Starts at 0; the first body begins at y 1, so its entity's y is already positive after
		// the first update.
		float lastY = 0;
		for (int i = 0; i < 30; i++) {
			// Each step is 1/60 s with 6 velocity and 2 position iterations; 30 steps simulate
			// half a second.
			world.step(1 / 60f, 6, 2);
			// onUpdate comes after step, so each copy sees the position the step just produced.
			manager.onUpdate(1 / 60f);
			assertTrue(first.getY() > lastY);
			lastY = first.getY();
		}
		float ratio = PhysicsConnector.PIXEL_TO_METER_RATIO_DEFAULT;
		assertEquals(firstBody.getPosition().x * ratio, first.getX(), 0.001f);
		assertEquals(firstBody.getPosition().y * ratio, first.getY(), 0.001f);
		assertEquals(secondBody.getPosition().y * ratio, second.getY(), 0.001f);
		assertEquals(secondBody.getAngle() * MathConstants.RAD_TO_DEG, second.getRotation(), 0.001f);
		// A spin of 1 rad/s is positive, so the copied rotation must be positive too.
		assertTrue(second.getRotation() > 0);
		// Frees the native memory that backs the world and its bodies.
		world.dispose();
	}

	@Test
	public void findsTheLastConnectorAddedForAnEntityByIdentity() {
		World world = new World(new Vector2(0, 9.8f), true);
		PhysicsConnectorManager manager = new PhysicsConnectorManager();
		Entity shape = new GLRect(0, 0, 10, 10, 0);
		PhysicsConnector older = new PhysicsConnector(shape, body(world, 0, 0, 0));
		Body newerBody = body(world, 1, 0, 0);
		PhysicsConnector newer = new PhysicsConnector(shape, newerBody);
		manager.add(older);
		manager.add(newer);

		// Both connectors use the same entity, and the one added later is found.
		assertSame(newer, manager.findPhysicsConnectorByShape(shape));
		assertSame(newerBody, manager.findBodyByShape(shape));
		// A second rectangle with the same values is still a different object, so neither lookup
		// finds it.
		Entity twin = new GLRect(0, 0, 10, 10, 0);
		assertNull(manager.findPhysicsConnectorByShape(twin));
		assertNull(manager.findBodyByShape(twin));
		world.dispose();
	}
}
