package com.galtalix.afgl;

import static org.junit.Assert.assertEquals;

import com.galtalix.afgl.helpers.Task;
import com.galtalix.afgl.views.SceneView;

import org.junit.Test;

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
}
