package com.galtalix.wordbundle.hangman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galtalix.wordbundle.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The category list, shown by a scene as a dialog. */
@Config(qualifiers = "w600dp-h1024dp-mdpi")
public class DialogCategoryTest extends AppTestBase {
	/**
	 * -2 is neither the -1 that back reports nor a category number, so while it stays -2 the
	 * dialog has not been dismissed.
	 */
	private int status = -2;

	private DialogCategory show() {
		DialogCategory dlg = new DialogCategory(activity);
		dlg.setOnDismissListener((d, s) -> status = s);
		scene().showDialogScene(dlg);
		step(300);
		assertSame(dlg, dialog());
		return dlg;
	}

	@Test
	public void pickAndBack() {
		show();
		assertTrue(findText("ZOO ANIMALS") != null);
		// the last rows lie below the panel until the list is dragged up
		assertNull(findText("ENGLAND"));
		// At most five drags; the loop stops as soon as the row shows, and the taps below fail if
		// it never does.
		for (int i = 0; i < 5 && findText("ENGLAND") == null; i++) {
			drag(300, 800, 300, 400);
			step(100);
		}
		assertEquals(-2, status);
		assertNull(findText("ZOO ANIMALS"));
		tapText("ENGLAND");
		// A pick reports the row's category number to the listener.
		assertEquals(29, status);
		assertNull(dialog());

		show();
		back();
		assertEquals(-1, status);
		assertNull(dialog());
	}
}
