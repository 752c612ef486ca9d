/*
 * Modal dialog that edits the player's nick name. onStart hides the shelf, fills the field from
 * Settings and raises the soft keyboard, and dismissDialogScene hides the keyboard and shows the
 * shelf again. OK stores the text through Settings; when that call returns false, a toast appears
 * and the dialog stays open. Cancel, any other clicked entity and Back all close it with
 * STATUS_CANCEL.
 */
package com.galtalix.wordbundle.common;

import android.content.Intent;
import android.widget.Toast;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.entity.EditSprite;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.wordbundle.Fonts;
import com.galtalix.wordbundle.Settings;

public class DialogUserName extends BaseDialog {

	private EditSprite edit;

	public DialogUserName(BaseGameActivity act) {
		super(act);

		// Tapping outside does not close the dialog; only its buttons or Back do.
		disableBgClick();

		TextSprite ts = createText(300, 400, "Enter your nick name", 32);

		edit = new EditSprite(act,
				ltxn("gfx/dlg/edit.png"), ltxn("gfx/dlg/cursor.png"), 300, 500);
		edit.setFont(Fonts.mono);
		addTouchArea(edit);

		addChilds(ts, edit);

		createButtonSmall(140, 280, "OK", STATUS_OK);
		createButtonSmall(350, 280, "Cancel", STATUS_CANCEL);
	}

	@Override
	public void onStart(Intent intent) {
		super.onStart(intent);
		hideShelf();
		edit.setText(Settings.getInstance().getNickName());
		context.showKeyboard();
	}

	@Override
	public void dismissDialogScene() {
		super.dismissDialogScene();
		context.hideKeyboard();
		showShelf();
	}

	@Override
	public boolean onBack() {
		dismiss(STATUS_CANCEL);
		return true;
	}

	@Override
	public void onClick(Entity entity) {
		if (entity.getId() == STATUS_OK) {
			if (!Settings.getInstance().setNickName(edit.getText())) {
				Toast.makeText(context, "Enter another name", Toast.LENGTH_SHORT)
						.show();
			} else {
				dismiss(STATUS_OK);
			}
		} else {
			dismiss(STATUS_CANCEL);
		}
	}

	@Override
	public void onEditTextChanged(String text, int length) {
		// Text longer than 20 characters is not passed on, so the field keeps its previous
		// content.
		if (text.length() <= 20)
			edit.onEditTextChanged(text, length);
	}

}
