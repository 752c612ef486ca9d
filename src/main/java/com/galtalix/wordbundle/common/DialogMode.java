/*
 * Shows a mode-picker dialog with two buttons whose ids the caller supplies, such as the MODE_
 * constants, plus a close sprite; the back key dismisses with STATUS_HOME.
 */
package com.galtalix.wordbundle.common;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.Sprite;

public class DialogMode extends BaseDialog {
	/**
	 * Mode values a caller can pass as firstMode or secondMode; each becomes the id of its button.
	 */
	public static final int MODE_CLASSIC = 10, MODE_CHALLENGE = 11, MODE_LINEAR = 12, MODE_ZIGZAG = 13;

	public DialogMode(BaseGameActivity context, String firstText, int firstMode, String secondText, int secondMode) {
		super(context);

		disableBgClick();

		/* Header */
		bg.addChild(createText(bg.getWidth() / 2, 100, "Select mode", 48));

		Sprite x = new Sprite(bg.getWidth() - 15, 15, ltxn("gfx/dlg/x.png"));
		x.setAlign(Align.RIGHT_TOP);
		bg.addChild(x);
		addTouchArea(x);
		x.setOnClickListener(this);

		createButtonSmall(140, 270, firstText, firstMode);
		createButtonSmall(350, 270, secondText, secondMode);
	}

	@Override
	public boolean onBack() {
		this.dismiss(STATUS_HOME);
		return true;
	}
}
