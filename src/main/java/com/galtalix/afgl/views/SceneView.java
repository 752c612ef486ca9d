/*
 * Base for one screen of the game: a scene sized to the game's width and height that owns its
 * touch areas, its animations and an optional progress sprite. Navigation calls are forwarded to
 * the SceneManager singleton, and texture and bitmap loading go to the owning game activity. The
 * lifecycle hooks are empty for subclasses to override. While the progress sprite is visible,
 * touches are dropped and back is consumed but does nothing.
 */
package com.galtalix.afgl.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.TouchHolder;
import com.galtalix.afgl.anime.Anime;
import com.galtalix.afgl.engine.Engine;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.ProgressorSprite;
import com.galtalix.afgl.entity.Scene;
import com.galtalix.afgl.helpers.SyncStorage;
import com.galtalix.afgl.helpers.Task;
import com.galtalix.afgl.interfaces.EntityClickListener;
import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.textures.TextureHolder;

import java.io.InputStream;

public abstract class SceneView extends Scene implements IActivity,
		ISceneManager {
	/**
	 * onTouch dispatches only to the areas registered here.
	 */
	private TouchHolder touchManager = new TouchHolder();
	/**
	 * stopAllAnimes stops each animation but leaves it in this storage.
	 */
	public SyncStorage<Anime> animes = new SyncStorage<Anime>();
	public BaseGameActivity context;
	/**
	 * When set and visible, Busy reports true, which blocks touch and back handling.
	 */
	private ProgressorSprite progressor;

	/**
	 * The size is read from Engine's game dimensions at construction time.
	 */
	public SceneView(BaseGameActivity context) {
		super(Engine.gameWidth, Engine.gameHeight);
		this.context = context;
	}

	public void addTouchArea(Entity area) {
		touchManager.addTouchArea(area);
	}

	public void addTouchAreas(Entity... areas) {
		touchManager.addTouchAreas(areas);
	}

	public void removeTouchAreas(Entity... areas) {
		touchManager.removeTouchAreas(areas);
	}

	public void removeTouchArea(Entity area) {
		touchManager.removeTouchArea(area);
	}

	@Deprecated
	public Texture loadTexture(String texName) {
		return context.loadTexture(texName);
	}

	@Deprecated
	public Texture ltx(String texName) {
		return context.loadTexture(texName);
	}

	/**
	 * Short, non-deprecated form that loads through the activity's native texture path.
	 */
	public Texture ltxn(String texName) {
		return context.loadTextureNative(texName);
	}

	@Deprecated
	public Texture loadTexture(int resourceId) {
		return context.loadTexture(resourceId);
	}

	@Deprecated
	public Texture ltx(int resourceId) {
		return context.loadTexture(resourceId);
	}

	public Texture ltxn(int resourceId) {
		return context.loadTextureNative(resourceId);
	}

	public void releaseTexture(String texName) {
		context.releaseTexture(texName);
	}

	public void releaseTexture(int resourceId) {
		context.releaseTexture(resourceId);
	}

	public void addAnime(Anime anime) {
		animes.add(anime);
	}

	public void stopAllAnimes() {
		for (int i = 0; i < animes.size(); i++) {
			Anime anime = animes.get(i);
			if (anime != null) {
				anime.stop();
			}
		}
	}

	public void addAnimes(Anime... anime) {
		for (Anime item : anime) {
			addAnime(item);
		}
	}

	public void addTask(Task task) {
		context.addTask(task);
	}

	public TouchHolder getTouchManager() {
		return touchManager;
	}

	/**
	 * For messages sending between scene instances
	 */
	public void sendMessage(Class<? extends SceneView> scene, Message msg) {
		SceneManager.getInstance().sendMessage(scene, msg);
	}

	/**
	 * Class-based starts look the scene up in the manager's container, so it must have been loaded
	 * first.
	 */
	public void startScene(Class<? extends SceneView> scene) {
		SceneManager.getInstance().startScene(scene, null);
	}

	public void startScene(SceneView scene) {
		SceneManager.getInstance().startScene(scene, null);
	}

	public void startScene(SceneView scene, Intent intent) {
		SceneManager.getInstance().startScene(scene, intent);
	}

	public void startScene(Class<? extends SceneView> scene, Intent intent) {
		SceneManager.getInstance().startScene(scene, intent);
	}

	public void startSceneNoHistory(Class<? extends SceneView> scene) {
		SceneManager.getInstance().startSceneNoHistory(scene);
	}

	public void startSceneNoHistory(Class<? extends SceneView> scene,
			Intent intent) {
		SceneManager.getInstance().startSceneNoHistory(scene, intent);
	}

	public void showDialogScene(Class<? extends SceneView> scene, Intent intent) {
		SceneManager.getInstance().showDialogScene(scene, intent);
	}

	public void showDialogScene(Class<? extends SceneView> scene) {
		SceneManager.getInstance().showDialogScene(scene);
	}

	public void showDialogScene(SceneView scene, Intent intent) {
		SceneManager.getInstance().showDialogScene(scene, intent);
	}

	public void showDialogScene(SceneView scene) {
		showDialogScene(scene, null);
	}

	public void dismissDialogScene() {
		SceneManager.getInstance().dismissDialogScene();
	}

	/**
	 * The ISceneManager pause is a no-op here; SceneManager pauses a scene through onPause.
	 */
	public void pause() {

	}

	public void onDestroy() {
	}

	/**
	 * Home and back are both routed to onBack; other keys return false and stay unconsumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return onBack();
		}
		return false;
	}

	/**
	 * Finishing a scene goes back in the shared history; the activity closes only when that
	 * history runs out.
	 */
	@Override
	public void finish() {
		SceneManager.getInstance().back();
	}

	/**
	 * Always reports the key as handled, even when Busy blocks the back step.
	 */
	public boolean onBack() {
		if (!Busy()) {
			finish();
		}
		return true;
	}

	/**
	 * SceneManager calls this on every start and every dialog show, so child coordinates are
	 * refreshed each time.
	 */
	public void onStart(Intent intent) {
		invalidateChildCoordinates();
	}

	public void onMessageReceive(Message msg) {

	}

	public void onTouch(MotionEvent event) {
		if (!Busy()) {
			getTouchManager().onTouch(event);
		}
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void resume() {
		onResume();
	}

	public void onResume() {
	}

	public void onEnter() {
	}

	public void onExit() {
	}

	public void setOnClickListeners(EntityClickListener listener,
			Entity... entities) {
		for (Entity entity : entities) {
			entity.setOnClickListener(listener);
		}
	}

	/**
	 * Each entity becomes a child of this scene, a touch area and a click target in one step.
	 */
	public void createButton(EntityClickListener listener, Entity... entities) {
		for (Entity entity : entities) {
			addChild(entity);
			addTouchArea(entity);
			entity.setOnClickListener(listener);
		}
	}

	/**
	 * Same as createButton, but each entity is attached under parent while its touch area still
	 * registers on this scene.
	 */
	public void createChildButton(EntityClickListener listener, Entity parent,
			Entity... entities) {
		for (Entity entity : entities) {
			parent.addChild(entity);
			addTouchArea(entity);
			entity.setOnClickListener(listener);
		}
	}

	public void onEditTextChanged(String text, int start) {
	}

	/**
	 * Also adds the sprite as a child; a second call adds another child, and only the newest
	 * sprite is tracked.
	 */
	public void SetProgressor(ProgressorSprite progressor) {
		this.progressor = progressor;
		addChild(this.progressor);
	}

	public void ShowProgressor() {
		if (progressor != null) {
			progressor.show();
		}
	}

	public void HideProgressor() {
		if (progressor != null) {
			progressor.hide();
		}
	}

	/**
	 * The visibility of the progress sprite is the only busy signal, so with no sprite set the
	 * scene is never busy.
	 */
	public boolean Busy() {
		if (progressor != null) {
			return progressor.isVisible();
		} else {
			return false;
		}

	}

	/**
	 * The texture count comes from the global TextureHolder, not from this scene.
	 */
	public String DebugInfo() {
		return "Sprites: " + this.getTotalChildCount() + " Areas:"
				+ touchManager.getCount() + " Textures:"
				+ TextureHolder.getInstance().GetCount();
	}

	
	public Texture loadTextureNative(String filename) {
		return context.loadTextureNative(filename);
	}
	public Texture loadTextureNative(InputStream stream, String filename) {
		return context.loadTextureNative(stream, filename);
	}
	public Texture loadTextureNative(int resourceId) {
		return context.loadTextureNative(resourceId);
	}
	public Texture loadTextureNative(Bitmap bitmap) {
		return context.loadTextureNative(bitmap);
	}
	public void releaseTexture(Texture texture) {
		context.releaseTexture(texture);
	}
	public Bitmap loadBitmap(String path) {
		return context.loadBitmap(path);
	}
	public Bitmap loadBitmapFromStream(InputStream stream, String cacheId) {
		return context.loadBitmapFromStream(stream, cacheId);
	}
	/**
	 * Removes every touch area; the entities stay children of the scene.
	 */
	public void clearTouchAreas() {
		touchManager.clear();
		
	}
}
