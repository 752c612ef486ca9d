package com.galtalix.common_utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;

public class DialogUtils {

	/**
	 * Create dialog with dimmed background and center part with layout.
	 * @param context - context.
	 * @param layout_id - layout for center part. 
	 * @param view_id - view that will catch clicks on itself.
	 * @param canceledOnTouchOutside - should be closed if was touching on background.
	 * @param background_id - view whose touch closes the dialog.
	 * @return Dialog
	 */
	public static Dialog createDialog(final Context context, 
						final int layout_id,
						final int view_id,
						final boolean canceledOnTouchOutside,
						final int background_id) {
		final Dialog dlg = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// This must come before setContentView, or the feature request throws.
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dlg.getWindow().setBackgroundDrawable( new ColorDrawable( 0x80000000) );
		dlg.setContentView(layout_id);
		
		// Both views get the same listener, which always consumes the touch. Touches on view_id
		// therefore never reach the background, and only an ACTION_DOWN on background_id
		// dismisses.
		if (canceledOnTouchOutside) {
			OnTouchListener touchListener = new OnTouchListener() { 
				public boolean onTouch(View view, MotionEvent event) { 
					if ( (view.getId() == background_id) &&  
						(event.getAction() == MotionEvent.ACTION_DOWN) ) {
						dlg.dismiss();
					}
					return true; 
				} 
			};
			// Both ids must exist in layout_id, or findViewById returns null and this throws.
			dlg.findViewById(background_id).setOnTouchListener(touchListener);
			dlg.findViewById(view_id).setOnTouchListener(touchListener);
		}
		
		return dlg;
	}
	
	/**
	 * Create dialog with dimmed background and content in center part, which has size depends on dialog layout.
	 * @param context - context.
	 * @param layout_id - layout for center part. 
	 * @return Dialog
	 */
	public static Dialog createDialog(final Context context, final int layout_id) {
		final Dialog dlg = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dlg.getWindow().setBackgroundDrawable( new ColorDrawable( 0x80000000) );
		dlg.setContentView(layout_id);
		
		return dlg;
	}
	
	/**
	 * Create dialog with dimmed background and content in center part, which has size depends on dialog layout.
	 * @param context - context.
	 * @param layout_id - layout for center part. 
	 * @return Dialog
	 */
	public static Dialog createDialogNoFullScreen(final Context context, final int layout_id) {
		// This uses the non-full-screen theme and no FLAG_FULLSCREEN, so the status bar stays
		// visible.
		final Dialog dlg = new Dialog(context, android.R.style.Theme_Black);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.getWindow().setBackgroundDrawable( new ColorDrawable( 0x80000000) );
		dlg.setContentView(layout_id);
		
		return dlg;
	}
}
