/*
 * Shows a settings dialog with sound and music checkboxes backed by Settings, plus Reset stats and
 * Close buttons with ids 1 and 2. onStart loads the stored flags into the checkboxes and hides the
 * shelf. Any checkbox change writes both flags back and plays a click, and Reset stats opens
 * DialogResetStats on top.
 */
package com.galtalix.wordbundle.common;

import android.content.Intent;
import android.graphics.Color;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.entity.CheckBoxSprite;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.interfaces.CheckedChangedListener;
import com.galtalix.wordbundle.Fonts;
import com.galtalix.wordbundle.Settings;
import com.galtalix.wordbundle.SoundPlayer;

public class DialogSettings extends BaseDialog implements CheckedChangedListener {
	CheckBoxSprite cbSound, cbMusic;

	public DialogSettings(BaseGameActivity context) {
		super(context);

		disableBgClick();

		bg.updateTexture(ltxn("gfx/dlg/d3-panel.png"));

		cbSound = makeCb(360, 85, -175, "SOUND FX");
		cbMusic = makeCb(360, 155, -200, "MUSIC");

		bg.addChilds(cbSound, cbMusic);

		createButtonSmall(140, 280, "Reset stats", 1);
		createButtonSmall(350, 280, "Close", 2);
	}

	/**
	 * The negative xoffset puts the label to the left of the box, and setTextClickable lets a tap
	 * on the label work as well.
	 */
	private CheckBoxSprite makeCb(float x, float y, int xoffset, String text) {
		CheckBoxSprite cb = new CheckBoxSprite(x, y, ltxn("gfx/dlg/radio-off.png"), ltxn("gfx/dlg/radio-on.png"),
				Fonts.arialBold, text, 28, Color.parseColor("#fbd205"));

		addTouchArea(cb);
		cb.setTextClickable(this, true);
		cb.setTextXOffset(xoffset);
		cb.setTextYOffset(-1);
		cb.setOnCheckedChangedListener(this);

		return cb;
	}

	@Override
	public void onStart(Intent intent) {
		super.onStart(intent);

		cbSound.setChecked(Settings.getInstance().isSoundEnabled());
		cbMusic.setChecked(Settings.getInstance().isMusicEnabled());

		hideShelf();
	}

	@Override
	public void dismissDialogScene() {
		super.dismissDialogScene();

		showShelf();
	}

	@Override
	public void onClick(Entity entity) {
		super.onClick(entity);

		// Id 1 is Reset stats; every other id gets only the base handling.
		if (entity.getId() == 1) {
			this.showDialogScene(new DialogResetStats(context));
		}
	}

	@Override
	public void onCheckedChanged(Entity entity, boolean isChecked) {
		// Both flags are saved on each change, whichever box fired it.
		Settings.getInstance().setMusic(cbMusic.isChecked());
		Settings.getInstance().setSound(cbSound.isChecked());

		SoundPlayer.playClick();
	}
}
