/*
 * Declares the lifecycle, input and text callbacks a scene receives; SceneManager forwards touch,
 * key and edit-text events to it and calls start, resume, enter, exit and stop when it switches
 * scenes.
 */
package com.galtalix.afgl.views;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface IActivity {
	public void onDestroy();

	public boolean onKeyDown(int keyCode, KeyEvent event);

	public boolean onBack();

	public void onStart(Intent intent);

	public void onTouch(MotionEvent event);

	public void onEnter();
	
	public void onExit();

	public void onResume();

	public void onPause();

	public void onStop();

	public void onEditTextChanged(String text, int start);

}
