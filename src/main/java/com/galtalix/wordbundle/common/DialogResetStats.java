/*
 * Asks the user to confirm a stats reset: OK clears the stored statistics through Settings.reset,
 * and Cancel only closes the dialog.
 */
package com.galtalix.wordbundle.common;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.wordbundle.Settings;

public class DialogResetStats extends BaseDialog {
	public DialogResetStats(BaseGameActivity context) {
		super(context);

		disableBgClick();

		addChild(createText(300, 450, "Reset statistics?", 40));
		
		createButtonSmall(140, 280, "OK", STATUS_OK);
		createButtonSmall(350, 280, "Cancel", STATUS_CANCEL);
	}
	
	@Override
	protected void dismiss(int status) {
		super.dismiss(status);
		
		// The reset runs after the base dismiss, and only for STATUS_OK.
		if (status == STATUS_OK) { // reset
			Settings.getInstance().reset();
		}
	}
}
