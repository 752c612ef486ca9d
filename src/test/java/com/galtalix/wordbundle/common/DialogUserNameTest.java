/*
 * Shows DialogUserName over the current scene and records the status its dismiss listener gets.
 * Typing works by tapping the dialog's EditSprite, then setting text on the activity's hidden edit
 * field and stepping 100 ms. The checks cover rejected names with their toasts, a saved name, and
 * a Cancel that keeps it.
 */
package com.galtalix.wordbundle.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.RectF;

import com.galtalix.afgl.entity.EditSprite;
import com.galtalix.wordbundle.AppTestBase;
import com.galtalix.wordbundle.Settings;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The nick name dialog, shown by a scene; the name is typed through the activity's hidden field. */
@Config(qualifiers = "w600dp-h1024dp-mdpi")
public class DialogUserNameTest extends AppTestBase {
	/**
	 * The last dismiss status: 1 after OK, 2 after Cancel, as asserted below.
	 */
	private int status;

	private DialogUserName show() {
		DialogUserName dlg = new DialogUserName(activity);
		dlg.setOnDismissListener((d, s) -> status = s);
		scene().showDialogScene(dlg);
		step(300);
		RectF edit = ((EditSprite) get(DialogUserName.class, dlg, "edit")).getScreenRect();
		tap(edit.centerX(), edit.centerY());
		return dlg;
	}

	private void type(String text) {
		activity.edit.setText(text);
		step(100);
	}

	@Test
	public void nickName() {
		DialogUserName dlg = show();
		type("  ");
		tapText("OK");
		type("Player");
		tapText("OK");
		// Both a blank name and "Player" are refused, one toast each; the dialog stays open and no
		// name is saved.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Enter another name", ShadowToast.getTextOfLatestToast());
		assertSame(dlg, dialog());
		assertEquals("", Settings.getInstance().getNickName());

		type("Anna");
		tapText("OK");
		assertEquals(1, status);
		assertNull(dialog());
		assertEquals("Anna", Settings.getInstance().getNickName());

		show();
		// The reopened dialog shows the saved name; typing Bob and then Cancel must leave Anna
		// stored.
		assertNotNull(findText("Anna"));
		type("Bob");
		tapText("Cancel");
		assertEquals(2, status);
		assertEquals("Anna", Settings.getInstance().getNickName());
	}
}
