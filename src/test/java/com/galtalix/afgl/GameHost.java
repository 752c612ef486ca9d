package com.galtalix.afgl;

import android.view.MotionEvent;

import com.galtalix.afgl.engine.Engine;
import com.galtalix.afgl.entity.Scene;
import com.galtalix.afgl.stubs.PlainGL10;

import javax.microedition.khronos.opengles.GL10;

/**
 * A small game activity as a game writes one: a 600x1024 engine, scenes loaded by the test. It
 * drives frames through its Render with the GL stand-in and steps its threads by hand.
 */
public class GameHost extends BaseGameActivity {
	private final GL10 gl = PlainGL10.create();
	private boolean surface;

	@Override
	public Engine onLoadEngine() {
		// 600 x 1024 game units; frame() sizes the surface to 320 x 470 pixels, so the sprite
		// ratios differ from 1.
		return new Engine(600, 1024);
	}

	@Override
	public Scene onLoadScene() {
		// No scene of its own; each test loads the scenes it needs.
		return null;
	}

	/** Stops the threads' own clocks so the test steps them. */
	public void holdThreads() {
		onWindowFocusChanged(false);
	}

	public void frame() {
		// The surface is created and sized once, before the first draw, as the renderer expects.
		if (!surface) {
			surface = true;
			render.onSurfaceCreated(gl, null);
			render.onSurfaceChanged(gl, 320, 470);
		}
		render.onDrawFrame(gl);
	}

	public void tick(long ms) {
		gameThread.tick(ms);
	}

	public void runTasks(long ms) {
		taskThread.tick(ms);
	}

	/** A touch at a point in game units, sent to the surface in screen pixels. */
	public void touch(int action, float x, float y) {
		// Game units are multiplied by the sprite ratios, so the engine's conversion back lands on
		// the given point.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x * Engine.spriteRatioX, y * Engine.spriteRatioY, 0);
		onTouch(surface(), event);
		event.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// A down and an up at the same point make a click.
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public android.opengl.GLSurfaceView surface() {
		return super.surface;
	}
}
