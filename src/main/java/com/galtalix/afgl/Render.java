package com.galtalix.afgl;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.galtalix.afgl.engine.Engine;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Scene;
import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.textures.TextureHolder;
import com.galtalix.afgl.transitions.BaseTransition;
import com.galtalix.afgl.views.SceneManager;
import com.galtalix.afgl.views.SceneView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the current scene, the scene it replaces while their transition runs, and the dialog
 * scene on top. The projection is in pixels with y down, so entities draw at their drawX/drawY.
 */
public class Render implements GLSurfaceView.Renderer {
	/**
	 * One pair of direct buffers is refilled by every quad. They hold 8 floats of 4 bytes each, in
	 * native order, so quads must be drawn one at a time on one thread.
	 */
	private static final FloatBuffer vertices = buffer();
	private static final FloatBuffer coordinates = buffer();

	private final BaseGameActivity activity;
	private Scene scene;
	private Scene outScene;
	private BaseTransition transition;
	private long switchTime;
	private volatile SceneView dialogScene;
	private volatile boolean locked;

	public Render(BaseGameActivity activity) {
		this.activity = activity;
	}

	/**
	 * Shows the scene; the one shown before stays drawn until the transition reports done.
	 */
	public synchronized void setScene(Scene scene, BaseTransition transition) {
		// Setting the shown scene again keeps any running transition instead of restarting it.
		if (scene == this.scene) {
			return;
		}
		// A scene still going out when another arrives stops being drawn at once.
		outScene = this.scene;
		this.scene = scene;
		this.transition = transition;
		switchTime = SystemClock.uptimeMillis();
	}

	public void setDialogScene(SceneView dialogScene) {
		this.dialogScene = dialogScene;
	}

	/**
	 * While locked no frame is drawn.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		activity.onGLCreated(gl);
		activity.onLoadResources(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top at 0 and bottom at height makes y run downward, as in screen and touch coordinates.
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// the pixel ratios may have changed with the size; the scenes belong to the UI thread
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SceneManager.getInstance().invalidate();
			}
		});
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// While locked nothing is cleared or drawn.
		if (locked) {
			return;
		}
		Scene in;
		Scene out;
		synchronized (this) {
			in = scene;
			out = outScene;
			// The old scene is dropped once the transition reports done, or at once when there is
			// no transition. The test runs under the lock so setScene cannot swap the scenes in
			// the middle of it.
			if (out != null && (transition == null
					|| transition.modify(SystemClock.uptimeMillis() - switchTime, in, out))) {
				outScene = out = null;
			}
		}
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glLoadIdentity();
		// Out first, then in, then the dialog, so each later one covers the earlier.
		if (out != null) {
			out.onDraw(gl);
		}
		if (in != null) {
			in.onDraw(gl);
		}
		SceneView dialog = dialogScene;
		if (dialog != null) {
			dialog.onDraw(gl);
		}
	}

	/**
	 * Saves the matrix and moves to the entity's top-left, turned by its rotation about its
	 * pivot.
	 */
	public static void push(GL10 gl, Entity entity, float pivotX, float pivotY) {
		gl.glPushMatrix();
		gl.glTranslatef(entity.getDrawX(), entity.getDrawY(), 0);
		// Without rotation the pivot does not matter, so the extra translations are skipped.
		if (entity.getRotation() != 0) {
			// The pivot is a fraction of the box. For example, 0.5 on a width of 100 at ratio 1.8
			// is 90 pixels.
			float px = entity.getWidth() * Engine.spriteRatioX * pivotX;
			float py = entity.getHeight() * Engine.spriteRatioY * pivotY;
			gl.glTranslatef(px, py, 0);
			gl.glRotatef(entity.getRotation(), 0, 0, 1);
			gl.glTranslatef(-px, -py, 0);
		}
	}

	/**
	 * Draws the children in the entity's scale and restores the matrix.
	 */
	public static void pop(GL10 gl, Entity entity) {
		// The scale is applied only now, after the entity's own quads, so it affects the children
		// alone.
		gl.glScalef(entity.getScaleX(), entity.getScaleY(), 1);
		entity.drawChilds(gl);
		gl.glPopMatrix();
	}

	/**
	 * Draws a quad at the current origin, width x height logical units, with the texture's image
	 * or, without a texture, in the current colour.
	 */
	public static void quad(GL10 gl, Texture texture, float width, float height) {
		float w = width * Engine.spriteRatioX;
		float h = height * Engine.spriteRatioY;
		// Strip order is top-left, top-right, bottom-left, bottom-right, in pixels.
		quad(gl, texture, new float[]{0, 0, w, 0, 0, h, w, h}, texture != null ? texture.uv : null);
	}

	/**
	 * Draws a triangle strip of four pixel vertices, textured with the given coordinates if a
	 * texture is given.
	 */
	public static void quad(GL10 gl, Texture texture, float[] points, float[] uv) {
		vertices.position(0);
		vertices.put(points).position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		if (texture != null) {
			// A texture that cannot be bound leaves this quad undrawn.
			if (!TextureHolder.getInstance().bind(gl, texture)) {
				return;
			}
			coordinates.position(0);
			// A null uv falls back to the texture's own coordinates.
			coordinates.put(uv != null ? uv : texture.uv).position(0);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordinates);
		} else {
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	private static FloatBuffer buffer() {
		// 8 floats of 4 bytes: the four x, y pairs of one quad.
		return ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
}
