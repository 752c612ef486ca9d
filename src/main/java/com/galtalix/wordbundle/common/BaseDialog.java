/*
 * Base for modal dialog scenes: a dimmed full-screen backdrop under a panel sprite, plus helpers
 * that build text and buttons. A button's id doubles as the dismiss status. A click on a button or
 * the backdrop reaches onClick, which plays a click sound and calls dismiss with that id. dismiss
 * closes the dialog scene and then tells the OnDismissListener. The back key only closes the
 * scene, so the listener is not told.
 */
package com.galtalix.wordbundle.common;

import android.graphics.Color;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.BaseMenuActivity;
import com.galtalix.afgl.engine.Engine;
import com.galtalix.afgl.entity.ButtonTextSprite;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.afgl.entity.primitives.GLRect;
import com.galtalix.afgl.entity.widgets.ButtonDownTextSprite;
import com.galtalix.afgl.interfaces.EntityClickListener;
import com.galtalix.afgl.views.SceneView;
import com.galtalix.wordbundle.Fonts;
import com.galtalix.wordbundle.SoundPlayer;

public class BaseDialog extends SceneView implements EntityClickListener {

	public interface OnDismissListener {
		void onDismiss(BaseDialog dialog, int status);
	}

	public static final int TEXT_COLOR = Color.parseColor("#f6c804");
	public static final int BTN_TEXT_COLOR = Color.parseColor("#702f13");

	public static final int STATUS_OK = 1;
	public static final int STATUS_CANCEL = 2;
	public static final int STATUS_HOME = 3;

	private OnDismissListener listener;
	protected Sprite bg;

	/**
	 * Semi-transparent black rect covering the whole game area, centred at 300, 512.
	 */
	protected GLRect bgRect = new GLRect(300, 512, Engine.gameWidth, Engine.gameHeight, 0xaa000000);

	public BaseDialog(BaseGameActivity context) {
		super(context);
		// fill bg
		bgRect.setId(0);
		addTouchArea(bgRect);
		bgRect.setOnClickListener(this);
		addChild(bgRect);

		// bg panel
		bg = new Sprite(300, 512, ltxn("gfx/dlg/d2-panel.png"));
		addTouchArea(bg);
		addChild(bg);
	}

	protected void disableBgClick() {
		// The backdrop stays a touch area, but taps on it no longer dismiss.
		bgRect.setOnClickListener(null);
	}

	protected TextSprite addText(float x, float y, int size, String text) {
		TextSprite t = new TextSprite(Fonts.agBold, text, size, 0xffffffff, x, y);
		t.setStroke(1, 5, 0xff000000);
		addChild(t);
		return t;
	}

	public void setOnDismissListener(OnDismissListener l) {
		listener = l;
	}

	// dismiss and notify listener
	protected void dismiss(int status) {
		// The listener runs after the scene is closed, with the id of whatever was clicked.
		dismissDialogScene();
		if (listener != null)
			listener.onDismiss(this, status);
	}

	// handles button click
	@Override
	public void onClick(Entity entity) {
		SoundPlayer.playClick();
		dismiss(entity.getId());
	}

	// handles back key
	@Override
	public boolean onBack() {
		// Closes without calling the listener; subclasses that need a status override this.
		dismissDialogScene();
		return true;
	}

	// --------------------- helper methods ------------------

	protected void createButton(String tex, float x, float y, String text, int id) {
		// Buttons are children of the panel, so x and y are relative to it.
		ButtonDownTextSprite btn = new ButtonDownTextSprite(x, y, ltxn(tex), Fonts.agBold, text, 28, 0xffffffff, 2);
		btn.setId(id);
		addTouchArea(btn);
		btn.setOnClickListener(this);
		btn.setScale(0.8f);
		btn.setTextStroke(1, 3, 0xff000000);
		btn.setTextOffset(25, -1);
		bg.addChild(btn);
	}

	protected void createButtonSmall(float x, float y, String text, int id) {
		ButtonTextSprite btn = new ButtonTextSprite(x, y, ltxn("gfx/dlg/button-d1.png"), ltxn("gfx/dlg/button-d1-p.png"),
				Fonts.arialBold, text, 28, BTN_TEXT_COLOR);
		btn.setId(id);
		addTouchArea(btn);
		bg.addChild(btn);
		btn.setTextOffset(0, -3);
		btn.setOnClickListener(this);
	}

	/**
	 * Only builds the text; the caller must add it to a parent.
	 */
	protected TextSprite createText(float x, float y, String text, int size) {
		TextSprite t = new TextSprite(Fonts.arialBold, text, size, TEXT_COLOR, x, y);
		t.setShadow(1, 1, 1, 0xff000000);
		return t;
	}

	/**
	 * Requires the dialog's context to be a BaseMenuActivity.
	 */
	protected void hideShelf() {
		((BaseMenuActivity)context).hideShelf();
	}

	protected void showShelf() {
		((BaseMenuActivity)context).showShelf();
	}
}
