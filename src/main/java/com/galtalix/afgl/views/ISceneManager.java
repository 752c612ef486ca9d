/*
 * Navigation operations a scene exposes: starting scenes by instance or by class with an optional
 * Intent, showing and dismissing a dialog scene, and finishing. SceneView implements each by
 * delegating to the SceneManager singleton.
 */
package com.galtalix.afgl.views;

import android.content.Intent;

public interface ISceneManager {

	public void pause();

	public void resume();

	public void showDialogScene(SceneView scene);

	public void dismissDialogScene();
	
	public void showDialogScene(SceneView scene, Intent intent);

	public void showDialogScene(Class<? extends SceneView> scene, Intent intent);

	public void showDialogScene(Class<? extends SceneView> scene);

	public void finish();

	/**
	 * No-history variants show a scene without pushing it onto the back stack.
	 */
	public void startSceneNoHistory(Class<? extends SceneView> scene, Intent intent);

	public void startSceneNoHistory(Class<? extends SceneView> scene);

	public void startScene(SceneView scene, Intent intent);

	public void startScene(SceneView scene);

	public void startScene(Class<? extends SceneView> scene);

	public void startScene(Class<? extends SceneView> scene, Intent intent);
}
