/*
 * Shows a layout in a full-screen dialog without a title, over a half-transparent black window
 * background; the no-title request comes before setContentView, as Android requires.
 */
package com.galtalix.common_utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialog extends Dialog {

	public BaseDialog(final Context context, final int layout_id) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable( new ColorDrawable( 0x80000000) );
		
		setContentView(layout_id);
	}

}
