/*
 * Keeps a registry of loaded scenes keyed by simple class name, plus a back stack, and switches
 * the scene shown on the game activity. A switch calls onExit on the old scene, then onStart
 * (except when resuming), onResume and onEnter on the new one, hands it to the activity, updates
 * the menu, and calls onStop on the old scene. Input goes to the dialog scene while one is shown,
 * otherwise to the current scene. initialize must run before any switch, dialog or back call.
 */
package com.galtalix.afgl.views;

import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.BaseMenuActivity;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Stack;

public class SceneManager {
	private static SceneManager instance;
	/**
	 * Keyed by getSimpleName, so loading another scene with the same simple class name replaces
	 * the earlier entry.
	 */
	private HashMap<String, SceneView> container = new HashMap<String, SceneView>();

	/**
	 * Back history: startScene and resumeScene push, back pops, and the same scene may appear more
	 * than once.
	 */
	private Stack<SceneView> scenes = new Stack<SceneView>();
	private SceneView currentScene = null;
	/**
	 * Non-null while a dialog is shown; it takes input ahead of currentScene.
	 */
	private SceneView currentDialogScene = null;
	private BaseGameActivity activity;
	private BaseMenuActivity menu;
	private Class<? extends SceneView>  menuClass;

	public void initialize(BaseGameActivity activity) {
		this.activity = activity;
	}

	public void loadScene(SceneView scene) {
		scene.invalidateChildCoordinates();
		container.put(scene.getClass().getSimpleName(), scene);
	}

	/**
	 * Recycles the loaded instance if there is one, then drops the entry.
	 */
	public void unloadScene(Class<? extends SceneView> scene) {
		SceneView s = container.get(scene.getSimpleName());
		if (s != null) {
			s.recycle();
		}
		if (scene != null)
			container.remove(scene.getSimpleName());
	}

	public void unloadScene(SceneView scene) {
		scene.recycle();
		container.remove(scene.getClass().getSimpleName());
	}

	/**
	 * Created on first call; it still needs initialize before scenes can be switched.
	 */
	public static SceneManager getInstance() {
		if (instance == null) {
			instance = new SceneManager();
		}
		return instance;
	}

	/**
	 * Example: stack [A, B] with B shown pops B, pops A and resumes A, which pushes A again,
	 * leaving [A]. With only [B], the second pop throws and the activity finishes. A popped scene
	 * comes back only if its class is in the container.
	 */
	public void back() {
		try {
			if (!scenes.empty()) {
				if (scenes.lastElement() == activity.getScene()) {
					scenes.pop();
				}
				SceneView sv = scenes.pop();
				if (sv != null) {
					resumeScene(sv.getClass());
				}
			}
		} catch (EmptyStackException e) {
			activity.finish();
		}
	}

	/**
	 * Dialog first, then the current scene; with neither, the event is dropped.
	 */
	public void onTouch(MotionEvent event) {
		if (currentDialogScene != null) {
			currentDialogScene.onTouch(event);
		} else if (currentScene != null)
			currentScene.onTouch(event);
	}

	public void onEditTextChanged(String text, int start) {
		if (currentDialogScene != null) {
			currentDialogScene.onEditTextChanged(text, start);
		} else if (currentScene != null) {
			currentScene.onEditTextChanged(text, start);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (currentDialogScene != null) {
			return currentDialogScene.onKeyDown(keyCode, event);
		} else if (currentScene != null)
			return currentScene.onKeyDown(keyCode, event);
		else {
			return false;
		}
	}

	/**
	 * Unlike startScene, this skips onStart and has no check for the current scene, so resuming
	 * the current scene pushes it again.
	 */
	public void resumeScene(Class<? extends SceneView> scene) {
		SceneView sv = container.get(scene.getSimpleName());
		SceneView oldScene = currentScene;
		if (sv != null) {
			scenes.push(sv);
			if (oldScene != null) {
				oldScene.onExit();
			}
			sv.onResume();
			sv.onEnter();
			activity.setScene(sv);
			currentScene = sv;
			// The old scene is stopped only after the new one is shown and current.
			if (oldScene != null) {
				oldScene.onStop();
			}

			checkCustomerService();
		}
	}

	/**
	 * Starting the scene that is already current changes nothing, so it is not pushed twice in a
	 * row.
	 */
	public void startScene(Class<? extends SceneView> scene, Intent intent) {
		SceneView sv = container.get(scene.getSimpleName());
		// A scene class not loaded changes nothing.
		if (sv != null && sv != currentScene) {
			scenes.push(sv);

			SceneView oldScene = currentScene;
			if (oldScene != null) {
				oldScene.onExit();
			}
			if (sv != null) {
				sv.invalidateChildCoordinates();
				sv.onStart(intent);
				sv.onResume();
				sv.onEnter();
				activity.setScene(sv);
				currentScene = sv;
			}

			if (oldScene != null) {
				oldScene.onStop();
			}

			// Must follow the currentScene assignment, because it reads currentScene.
			checkCustomerService();
		}
	}

	/**
	 * Same sequence as the class overload, for an instance that need not be in the container.
	 */
	public void startScene(SceneView scene, Intent intent) {
		if (scene != null && scene != currentScene) {
			scenes.push(scene);

			SceneView oldScene = currentScene;
			if (oldScene != null) {
				oldScene.onExit();
			}
			if (scene != null) {
				scene.invalidateChildCoordinates();
				scene.onStart(intent);
				scene.onResume();
				scene.onEnter();
				activity.setScene(scene);
				currentScene = scene;
			}

			if (oldScene != null) {
				oldScene.onStop();
			}

			checkCustomerService();
		}
	}

	public void startSceneNoHistory(Class<? extends SceneView> scene) {
		startSceneNoHistory(scene, null);
	}

	/**
	 * The stack is left alone, so back returns to the scene that was current before this one.
	 */
	public void startSceneNoHistory(Class<? extends SceneView> scene,
			Intent intent) {
		SceneView sv = container.get(scene.getSimpleName());
		if (sv != null && sv != currentScene) {
			SceneView oldScene = currentScene;
			if (oldScene != null) {
				oldScene.onExit();
			}
			sv.invalidateChildCoordinates();
			sv.onStart(intent);
			sv.onResume();
			sv.onEnter();
			activity.setScene(sv);
			currentScene = sv;
			// Here the menu update runs before the old scene's onStop, unlike in startScene.
			checkCustomerService();
			if (oldScene != null) {
				oldScene.onStop();
			}
		}
	}

	public void pause() {
		if (currentScene != null) {
			currentScene.onPause();
		}
	}

	public void resume() {
		if (currentScene != null) {
			currentScene.onResume();
		}
	}

	/**
	 * Clears only the dialog; the current scene and the back stack are untouched.
	 */
	public void dismissDialogScene() {
		activity.dismissDialog();
		currentDialogScene = null;
	}

	public void showDialogScene(Class<? extends SceneView> scene) {
		showDialogScene(scene, null);
	}

	/**
	 * The dialog is not pushed and does not replace currentScene; onStart runs on every show.
	 */
	public void showDialogScene(Class<? extends SceneView> scene, Intent intent) {
		SceneView sv = container.get(scene.getSimpleName());
		if (sv != null) {
			sv.onStart(intent);
			activity.showDialog(sv);
			currentDialogScene = sv;
		}
	}

	public void showDialogScene(SceneView scene) {
		showDialogScene(scene, null);
	}

	public void showDialogScene(SceneView scene, Intent intent) {
		if (scene != null) {
			scene.onStart(intent);
			activity.showDialog(scene);
			currentDialogScene = scene;
		}
	}

	public SceneView getScene(Class<? extends SceneView> scene) {
		return container.get(scene.getSimpleName());
	}

	public SceneView getCurrentScene() {
		return currentScene;
	}

	/**
	 * Passing a null menu turns off the menu update in checkCustomerService.
	 */
	public void setMenu(BaseMenuActivity menu, Class<? extends SceneView>  menuClass) {
		this.menu = menu;
		this.menuClass =menuClass;
		if (menu != null) {
			menu.setMenuScene(menuClass);
		}
	}

	public BaseMenuActivity getMenu() {
		return menu;
	}

	/**
	 * Needs a current scene. The menu's customer-service control is visible only while the current
	 * scene's class is exactly menuClass; subclasses do not match.
	 */
	public void checkCustomerService() {
		if (menu != null) {
			menu.setCustomerServiceVisible(
					currentScene.getClass() == menuClass, 300);
		}
		currentScene.up();

	}

	public void sendMessage(Class<? extends SceneView>  scene,
			Message msg) {
		SceneView sv = container.get(scene.getSimpleName());
		if (sv != null) {
			sv.onMessageReceive(msg);
		}
	}

	/**
	 * Walks the whole back stack, so a scene pushed several times is invalidated several times.
	 */
	public void invalidate() {
		for (SceneView item : scenes) {
			item.invalidateChildCoordinates();
		}
	}

	/**
	 * Without a dialog, this relies on a current scene being set.
	 */
	public void keyboardOnBack() {
		if (currentDialogScene != null) {
			currentDialogScene.onBack();
		} else {
			getCurrentScene().onBack();
		}
	}

}
