/*
 * Checks scene tasks stepped by game.runTasks, and the cancel path of BaseActivity.doAsync.
 */
package com.galtalix.afgl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.galtalix.afgl.helpers.Task;
import com.galtalix.afgl.views.SceneView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TaskThreadTest extends EngineTest {

	public static class Loading extends SceneView {
		int built;

		public Loading(BaseGameActivity context) {
			super(context);
		}
	}

	public static class Play extends Loading {
		public Play(BaseGameActivity context) {
			super(context);
		}
	}

	@Test
	public void tasksRunAfterTheirDelayAsOftenAsTheirCount() {
		Loading loading = new Loading(game);
		Play play = new Play(game);
		game.loadScene(loading);
		game.loadScene(play);
		loading.startScene(Loading.class);
		// Worked: delay 100, count 3. After 60 ms the task is still waiting, and at 120 ms it runs
		// once, keeping 20. The next two 100 ms steps run it twice more, and the third step leaves
		// built at 3.
		loading.addTask(new Task(100, 3) {
			@Override
			public void run() {
				loading.built++;
			}
		});
		game.runTasks(60);
		assertEquals(0, loading.built);
		// a change of scene keeps the pending task
		loading.startScene(Play.class);
		game.runTasks(60);
		assertEquals(1, loading.built);
		game.runTasks(100);
		game.runTasks(100);
		game.runTasks(100);
		assertEquals(3, loading.built);
	}

	@Test
	public void aCancelledProgressTaskReportsOnlyTheCancel() throws Exception {
		StringBuilder log = new StringBuilder();
		CountDownLatch loading = new CountDownLatch(1);
		BaseActivity.doAsync(game, "Loading", "Please wait", () -> {
			// The work blocks on the latch, so the task is still running when its dialog is
			// cancelled.
			loading.await(5, TimeUnit.SECONDS);
			return "loaded";
		}, result -> log.append(result), e -> log.append(e.getClass().getSimpleName()), true);
		// Back on the progress dialog while the task runs
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// The work is released only after the cancel has been processed on the main looper.
		loading.countDown();
		// the serial executor runs this once the task has handed its result to the main looper
		CountDownLatch ended = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
		ended.await(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the error callback ran, with CancelledException; the "loaded" result never reached
		// the success callback.
		assertEquals("CancelledException", log.toString());
	}
}
