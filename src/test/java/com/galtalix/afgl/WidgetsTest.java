/*
 * Checks widgets that share one click listener from createButton, which logs each widget's id. A
 * DownSprite and a ButtonDownTextSprite shift down while pressed, a button swaps to its pressed
 * texture, and a checkbox toggles. The second test turns a progressor with the clock and feeds an
 * EditSprite from the activity's edit field.
 */
package com.galtalix.afgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.view.MotionEvent;

import com.galtalix.afgl.entity.ButtonTextSprite;
import com.galtalix.afgl.entity.CheckBoxSprite;
import com.galtalix.afgl.entity.EditSprite;
import com.galtalix.afgl.entity.ProgressorSprite;
import com.galtalix.afgl.entity.widgets.ButtonDownTextSprite;
import com.galtalix.afgl.entity.widgets.DownSprite;
import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.views.SceneView;

import org.junit.Test;

public class WidgetsTest extends EngineTest {

	/** A form as a game builds one: its edit field takes the keyboard's text. */
	public static class Form extends SceneView {
		EditSprite edit;

		public Form(BaseGameActivity context) {
			super(context);
		}

		@Override
		public void onEditTextChanged(String text, int start) {
			// Keyboard text reaches the field only through this forward, so edit must be set
			// before any change arrives.
			edit.onEditTextChanged(text, start);
		}
	}

	@Test
	public void widgetsPressClickAndToggle() {
		Form form = new Form(game);
		StringBuilder log = new StringBuilder();
		Texture normal = texture(100, 60);
		Texture pressed = texture(100, 60);
		DownSprite down = new DownSprite(100, 100, 3, normal);
		ButtonTextSprite button = new ButtonTextSprite(300, 100, normal, pressed, null, "OK", 20, Color.WHITE);
		ButtonDownTextSprite letter = new ButtonDownTextSprite(500, 100, normal, null, "A", 30, Color.BLACK, 2);
		CheckBoxSprite box = new CheckBoxSprite(300, 300, normal, pressed, null, "Sound", 20, Color.BLACK);
		form.createButton(e -> log.append(e.getId()).append(' '), down, button, letter, box);
		button.setId(1);
		letter.setId(2);
		box.setId(3);
		box.setOnCheckedChangedListener((e, checked) -> log.append("checked ").append(checked).append(' '));
		game.loadScene(form);
		form.startScene(Form.class);

		game.touch(MotionEvent.ACTION_DOWN, 100, 100);
		// Pressing moves it down by the 3 it was built with, and release puts it back.
		assertEquals(103, down.getY(), 0);
		game.touch(MotionEvent.ACTION_UP, 100, 100);
		assertEquals(100, down.getY(), 0);
		game.touch(MotionEvent.ACTION_DOWN, 300, 100);
		assertSame(pressed, button.getTexture());
		game.touch(MotionEvent.ACTION_UP, 300, 100);
		assertSame(normal, button.getTexture());
		game.touch(MotionEvent.ACTION_DOWN, 500, 100);
		assertEquals(102, letter.getY(), 0);
		game.touch(MotionEvent.ACTION_UP, 500, 100);
		// The DownSprite was never given an id and logs 0.
		assertEquals("0 1 2 ", log.toString());

		box.setChecked(true);
		// setChecked(true) shows the pressed texture without calling the change listener, as the
		// log shows.
		assertSame(pressed, box.getTexture());
		game.tap(300, 300);
		assertFalse(box.isChecked());
		assertSame(normal, box.getTexture());
		// The tap unchecks the box, and its change listener fires before the click listener.
		assertEquals("0 1 2 checked false 3 ", log.toString());
	}

	@Test
	public void progressorSpinsAndEditTakesText() {
		Form form = new Form(game);
		ProgressorSprite spinner = new ProgressorSprite(300, 512, 1000, texture(40, 40));
		form.SetProgressor(spinner);
		form.edit = new EditSprite(game, texture(300, 50), texture(2, 30), 300, 800);
		form.addChild(form.edit);
		form.addTouchArea(form.edit);
		game.loadScene(form);
		form.startScene(Form.class);

		assertFalse(spinner.isVisible());
		form.ShowProgressor();
		game.frame();
		float angle = spinner.getRotation();
		advanceClock(250);
		game.frame();
		// Worked: 250 of the 1000 passed to the spinner is a quarter, which is 90 degrees.
		assertEquals(90, spinner.getRotation() - angle, 0.5f);
		form.HideProgressor();

		// Text set on the activity's edit field reaches form.edit through onEditTextChanged.
		game.edit.setText("words");
		assertEquals("words", form.edit.getText());
		// a tap after the second letter puts the cursor there
		game.tap(150 + 5 + form.edit.textSprite.getCharsWidth(2) + 1, 800);
		assertEquals(2, game.edit.getSelectionStart());
	}
}
