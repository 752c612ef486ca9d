package com.galtalix.wordbundle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.GameThread;
import com.galtalix.afgl.Render;
import com.galtalix.afgl.TaskThread;
import com.galtalix.afgl.TouchHolder;
import com.galtalix.afgl.audio.SoundEngine;
import com.galtalix.afgl.engine.Engine;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.MultilineTextSprite;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.afgl.helpers.SyncStorage;
import com.galtalix.afgl.stubs.PlainGL10;
import com.galtalix.afgl.views.SceneManager;
import com.galtalix.afgl.views.SceneView;
import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.ServerTestBase;
import com.galtalix.standin.GameServer;
import com.galtalix.wordbundle.menu.MenuScene;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import javax.microedition.khronos.opengles.GL10;

/**
 * Starts GameActivity as the program joins it, against the game server stand-in, holds its game
 * and task threads for the test to step, and waits through the logo to the menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	/**
	 * Each track gets a 60 s media info for its resource address, which the shadow media player
	 * needs before it can prepare the music.
	 */
	protected static final int[] MUSIC = { R.raw.bg, R.raw.bg_autumn_day, R.raw.bg_windswept, R.raw.bg_cattails,
			R.raw.bg_clear_air, R.raw.bg_summer_day, R.raw.bg_porch_swing_days };

	protected GameServer server;
	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;
	private final GL10 gl = PlainGL10.create();
	/**
	 * Whether this start's render has had its surface callbacks; a new activity brings a new
	 * render, so start clears it.
	 */
	private boolean surface;
	/**
	 * The down time of the gesture in progress, shared by its moves and its up as MotionEvent
	 * expects.
	 */
	private long downTime;
	/** The scene shown right after the start, and how long (real ms) it stayed before the menu. */
	protected SceneView firstScene;
	protected long logoMillis;

	@Before
	public void startApp() throws Exception {
		server = ServerTestBase.startServer();
		start();
	}

	/** A new start of the program: the activity is built and the logo waited through to the menu. */
	protected void start() throws Exception {
		newProcess();
		surface = false;
		// Real time, since the logo waits on background work that the held threads do not drive.
		long t = System.currentTimeMillis();
		Application app = RuntimeEnvironment.getApplication();
		for (int track : MUSIC) {
			Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + track);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		// Only create here, so the first scene can be read before start and resume move past it.
		controller = Robolectric.buildActivity(GameActivity.class).create();
		firstScene = scene();
		controller.start().postCreate(null).resume().visible();
		activity = controller.get();
		activity.onWindowFocusChanged(false);
		await(() -> scene() instanceof MenuScene);
		logoMillis = System.currentTimeMillis() - t;
		// A second of frames more on the menu before the test goes on.
		step(1000);
	}

	@After
	public void stopApp() throws Exception {
		// A test may have destroyed the activity already, as MenuTest does after back.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		// Null when no server library instance was made.
		if (AFServerLib.getInstance() != null) {
			AFServerLib.getInstance().close();
		}
		newProcess();
	}

	/** The singletons of a new process: no scenes, settings or sounds are left from an earlier start. */
	private static void newProcess() throws Exception {
		set(SceneManager.class, null, "instance", null);
		set(Settings.class, null, "instance", null);
		set(SoundEngine.class, null, "instance", null);
		// The static sound flags are reset too; a test that turns music off would leave it off for
		// the next start.
		SoundEngine.musicEnabled = true;
		SoundEngine.soundEnabled = true;
	}

	/** Runs the main looper, the held threads and frames, while the background work goes on (a minute at most). */
	protected void await(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each pass, and the wait ends after a minute of real
		// time.
		for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			step(16);
			// The sleep gives the real background threads time; the step alone only moves the held
			// ones.
			Thread.sleep(16);
		}
		// Checked once more so a timeout fails with its message.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Lets ms pass for the game and task threads and the main looper, a frame every 16 ms. */
	protected void step(long ms) {
		// ms is rounded up to whole 16 ms frames: step(100) runs 7 frames, 112 ms.
		for (long t = 0; t < ms; t += 16) {
			// Game thread, tasks and main looper move first, so the frame draws their result.
			tick(16);
			runTasks(16);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			frame();
		}
	}

	protected void frame() {
		Render render = get(BaseGameActivity.class, activity, "render");
		// The surface callbacks go once per start, before its first draw, with the display's size.
		if (!surface) {
			surface = true;
			render.onSurfaceCreated(gl, null);
			render.onSurfaceChanged(gl, activity.getResources().getDisplayMetrics().widthPixels,
					activity.getResources().getDisplayMetrics().heightPixels);
		}
		render.onDrawFrame(gl);
	}

	protected void tick(long ms) {
		((GameThread) get(BaseGameActivity.class, activity, "gameThread")).tick(ms);
	}

	protected void runTasks(long ms) {
		((TaskThread) get(BaseGameActivity.class, activity, "taskThread")).tick(ms);
	}

	/** A touch in game units through the activity's touch path; 16 ms of the main looper pass after it. */
	protected void touch(int action, float x, float y) {
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		// Game units are scaled to pixels by the engine's sprite ratios, so callers give the
		// positions the sprites report.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x * Engine.spriteRatioX,
				y * Engine.spriteRatioY, 0);
		activity.onTouch(get(BaseGameActivity.class, activity, "surface"), event);
		event.recycle();
		// Runs what the touch posted to the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * A touch down at the first point (x, y pairs), moves along each straight segment to the next
	 * point, at most 10 units a step, so that no letter cell is skipped, and the up at the last.
	 */
	protected void drag(float... p) {
		touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		for (int i = 2; i + 1 < p.length; i += 2) {
			// At most 10 units a move, and at least one: (200, 400) to (400, 400) is 200 units, 20
			// moves.
			int steps = Math.max(1, (int) Math.ceil(Math.hypot(p[i] - p[i - 2], p[i + 1] - p[i - 1]) / 10));
			for (int s = 1; s <= steps; s++) {
				touch(MotionEvent.ACTION_MOVE, p[i - 2] + (p[i] - p[i - 2]) * s / steps,
						p[i - 1] + (p[i + 1] - p[i - 1]) * s / steps);
			}
		}
		// With a single point this is a down and an up in place.
		touch(MotionEvent.ACTION_UP, p[p.length - 2], p[p.length - 1]);
	}

	protected void back() {
		activity.onBackPressed();
		// Runs everything the back press posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static SceneView scene() {
		return SceneManager.getInstance().getCurrentScene();
	}

	protected static SceneView dialog() {
		return get(SceneManager.class, SceneManager.getInstance(), "currentDialogScene");
	}

	/** The visible text sprites (TextSprite, MultilineTextSprite) under root, in drawing order. */
	public static List<Entity> texts(Entity root) {
		List<Entity> found = new ArrayList<>();
		// An invisible entity hides its whole subtree, visible children included.
		if (root != null && root.isVisible()) {
			if (root instanceof TextSprite || root instanceof MultilineTextSprite) {
				found.add(root);
			}
			for (int i = 0; i < root.getChildCount(); i++) {
				found.addAll(texts(root.getChild(i)));
			}
		}
		return found;
	}

	public static String text(Entity e) {
		// Any other entity type fails the cast; pass only what texts returns.
		return e instanceof TextSprite ? ((TextSprite) e).getText() : ((MultilineTextSprite) e).getText();
	}

	/**
	 * The visible text sprite showing text (or, for several lines, text as its first line), on the
	 * dialog if one is shown, else on the scene; or null.
	 */
	protected static Entity findText(String text) {
		// A shown dialog is searched alone; the scene's texts under it are not found.
		for (Entity e : texts(dialog() != null ? dialog() : scene())) {
			// A multiline text matches on its first line only.
			if (text.equals(text(e)) || text(e).startsWith(text + "\n")) {
				return e;
			}
		}
		return null;
	}

	/** Taps the middle of the visible text sprite showing text (a button's label taps the button). */
	protected void tapText(String text) {
		Entity e = findText(text);
		assertTrue("no text " + text, e != null);
		tap(e.getScreenRect().centerX(), e.getScreenRect().centerY());
	}

	/**
	 * What is on the screen: the scene and any dialog scene, with their visible texts and where they
	 * stand, then their controls (the visible, enabled touch areas, topmost last) with centre, size
	 * and text, or, for one without text, the names of its pictures.
	 */
	@SuppressWarnings("unchecked")
	public static String screen() {
		StringBuilder b = new StringBuilder();
		for (SceneView s : new SceneView[] { scene(), dialog() }) {
			if (s != null) {
				// Compared with the current scene, so a dialog is labelled as such.
				b.append(s == scene() ? "scene " : "dialog ").append(s.getClass().getSimpleName()).append('\n');
				for (Entity e : texts(s)) {
					b.append(String.format("  (%.0f, %.0f) %s%n", e.getScreenRect().centerX(), e.getScreenRect().centerY(),
							text(e).replace("\n", "\\n")));
				}
				// The touch areas the scene's touch manager holds, topmost last.
				List<Entity> areas = ((SyncStorage<Entity>) get(TouchHolder.class, get(SceneView.class, s, "touchManager"), "areas"))
						.getList();
				for (Entity e : areas) {
					if (e != null && e.isVisible() && e.isEnabled()) {
						List<String> texts = new ArrayList<>();
						List<String> pictures = new ArrayList<>();
						label(e, e, areas, texts, pictures);
						// Picture names stand in only when the control shows no text.
						texts = texts.isEmpty() ? pictures : texts;
						// Five labels print as "a / b / c / ... (5)".
						if (texts.size() > 3) {
							texts = List.of(texts.get(0), texts.get(1), texts.get(2), "... (" + texts.size() + ")");
						}
						RectF r = e.getScreenRect();
						b.append(String.format("  control (%.0f, %.0f) %.0fx%.0f %s%s%n", r.centerX(), r.centerY(), r.width(),
								r.height(), e.getClass().getSimpleName(), texts.isEmpty() ? "" : ": " + String.join(" / ", texts)));
					}
				}
			}
		}
		return b.toString();
	}

	/**
	 * The visible texts under the control area, and the names of its pictures (files without .png),
	 * leaving out the controls that stand on it.
	 */
	private static void label(Entity e, Entity area, List<Entity> areas, List<String> texts, List<String> pictures) {
		// A control lying on this one is listed on its own; the area itself is always walked.
		if (!e.isVisible() || e != area && areas.contains(e)) {
			return;
		}
		if (e instanceof TextSprite || e instanceof MultilineTextSprite) {
			texts.add(text(e).replace("\n", "\\n"));
		} else if (e instanceof Sprite && ((Sprite) e).getTexture() != null && ((Sprite) e).getTexture().name != null) {
			String name = ((Sprite) e).getTexture().name;
			// A texture "ui/play.png" is listed as "play".
			pictures.add(name.substring(name.lastIndexOf('/') + 1).replace(".png", ""));
		}
		for (int i = 0; i < e.getChildCount(); i++) {
			label(e.getChild(i), area, areas, texts, pictures);
		}
	}

	@SuppressWarnings("unchecked")
	protected static <T> T get(Class<?> type, Object owner, String name) {
		try {
			// Only a field declared on type itself is found, not an inherited one, so callers pass
			// the declaring class.
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			// Turned into a test failure, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	protected static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}
}
