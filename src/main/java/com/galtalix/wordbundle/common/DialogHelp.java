/*
 * Shows a help dialog with six text pages built from the string resources help1 to help6. In ALL
 * mode it works as a pager: arrows, a row of radio checkboxes and horizontal flings all go through
 * showPage, and an "Enjoy the games!" line appears on the last page. For a single game it builds
 * none of these controls and shows only that game's page, which it picks from the enum ordinal.
 * The back key dismisses with status 0, onStart hides the shelf, and dismissDialogScene restores
 * it.
 */
package com.galtalix.wordbundle.common;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.CheckBoxSprite;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.MultilineTextSprite;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.afgl.entity.widgets.DownSprite;
import com.galtalix.afgl.interfaces.CheckedChangedListener;
import com.galtalix.afgl.interfaces.EntityClickListener;
import com.galtalix.wordbundle.Fonts;
import com.galtalix.wordbundle.R;
import com.galtalix.wordbundle.SoundPlayer;

import java.util.ArrayList;

/**
 * Game help screen
 * 
 */
public class DialogHelp extends BaseDialog implements CheckedChangedListener, GestureDetector.OnGestureListener {
	/**
	 * ALL turns on navigation; any other value locks the dialog to one page.
	 */
	private Game game;
	/**
	 * Starts at 0 and must always be a valid index, because showPage hides pages[page] first.
	 */
	private int page;

	/**
	 * Page i holds the text of help(i+1); its index matches both the checkbox ids and the Game
	 * ordinal minus 1.
	 */
	private MultilineTextSprite[] pages = new MultilineTextSprite[6];

	private ArrayList<CheckBoxSprite> cboxes = new ArrayList<CheckBoxSprite>();

	private GestureDetector gd;

	/**
	 * Set only in ALL mode and null otherwise, which showPage checks.
	 */
	private TextSprite enjoyText;

	public DialogHelp(BaseGameActivity context) {
		this(context, Game.ALL);
	}

	public DialogHelp(BaseGameActivity context, Game game) {
		super(context);

		this.game = game;

		/* Header */
		bg.updateTexture(ltxn("gfx/dlg/d4-panel.png"));

		// Home
		Panel x = new Panel(bg.getWidth(), 0f, 80f, 80);
		x.setAlign(Align.RIGHT_TOP);
		bg.addChild(x);
		addTouchArea(x);
		x.setOnClickListener(this);

		bg.addChild(createText(bg.getWidth() / 2, 50, "Games instructions", 32));

		/* Prepare pages */
		// 0
		createPage(0, R.string.help1);
		// 1
		createPage(1, R.string.help2);
		// 2
		createPage(2, R.string.help3);
		// 3
		createPage(3, R.string.help4);
		// 4
		createPage(4, R.string.help5);
		// 5
		createPage(5, R.string.help6);

		/* Arrow navigation */
		if (game == Game.ALL) {
			// Arrows
			final DownSprite arrowLeft = new DownSprite(70, 700, 2, ltxn("gfx/arrow_left.png"));
			final DownSprite arrowRight = new DownSprite(430, 700, 2, ltxn("gfx/arrow_right.png"));

			addTouchAreas(arrowLeft, arrowRight);

			bg.addChilds(arrowLeft, arrowRight);

			arrowLeft.setScale(0.8f);
			arrowRight.setScale(0.8f);

			// click processing
			EntityClickListener l = new EntityClickListener() {

				@Override
				public void onClick(Entity entity) {
					SoundPlayer.playClick();

					if (entity == arrowLeft) {
						if (page > 0) {
							showPage(page - 1);
						}
					}

					if (entity == arrowRight) {
						if (page < pages.length - 1) {
							showPage(page + 1);
						}
					}
				}
			};

			arrowLeft.setOnClickListener(l);
			arrowRight.setOnClickListener(l);

			/* Radio buttons */
			float xx = 125;

			for (int i = 0; i < pages.length; i++) {
				CheckBoxSprite r = new CheckBoxSprite(xx, 700, ltxn("gfx/dlg/radio-off.png"),
						ltxn("gfx/dlg/radio-on.png"));

				bg.addChild(r);
				addTouchArea(r);
				r.setId(i);
				r.setOnCheckedChangedListener(this);

				cboxes.add(r);

				xx += 50;
			}

			/* Enjoy the games! sign */
			enjoyText = createText(bg.getWidth() / 2, 550, "Enjoy the games!", 28);
			enjoyText.setVisible(false);
			bg.addChild(enjoyText);

			/* Initialize onTouchEvent for arrows */
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					gd = new GestureDetector(context, DialogHelp.this);
				}
			});
		} else {
			Log.d("game", game + " " + game.ordinal());
			// ALL has ordinal 0, so subtracting 1 maps each game to its page: HANGMAN (ordinal 2)
			// opens page 1, built from help2. In this mode cboxes stays empty and gd stays null,
			// so the page cannot change.
			showPage(game.ordinal() - 1);
		}
	}

	@Override
	public boolean onBack() {
		this.dismiss(0);
		return true;
	}

	private void createPage(int id, int textId) {
		String text = context.getResources().getString(textId);

		// The text wraps at panel width minus 100 and is centered horizontally, with its top at y
		// 120.
		MultilineTextSprite ts = new MultilineTextSprite(Fonts.arialBold, text, 26, (int) bg.getWidth()
				- 100, TEXT_COLOR, bg.getWidth() / 2, 120);

		ts.setShadow(1, 1, 1, Color.BLACK);
		ts.setAlign(Align.TOP);
		ts.setLineHeight(32);

		pages[id] = ts;

		bg.addChild(ts);
		// Every page starts hidden until showPage reveals one.
		ts.setVisible(false);
	}

	private void showPage(int id) {
		// The outgoing page is hidden before page is overwritten.
		pages[page].setVisible(false);
		page = id;
		pages[id].setVisible(true);

		for (CheckBoxSprite s : cboxes) {
			s.setChecked(s.getId() == id);
		}

		// enjoyText exists only in ALL mode; it appears on the last page only.
		if (enjoyText != null) {
			enjoyText.setVisible(id == pages.length - 1);
		}
	}

	@Override
	public void onStart(Intent intent) {
		super.onStart(intent);

		this.hideShelf();

		// In single-game mode the constructor already showed the page, so onStart leaves it alone.
		if (game == Game.ALL)
			showPage(0);
	}

	@Override
	public void dismissDialogScene() {
		super.dismissDialogScene();

		this.showShelf();
	}

	@Override
	public void onCheckedChanged(Entity entity, boolean isChecked) {
		int id = entity.getId();

		showPage(id);
	}

	@Override
	public void onTouch(MotionEvent event) {
		super.onTouch(event);

		if (gd != null)
			gd.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Horizontal flings under 100 pixels per second are ignored.
		if (Math.abs(velocityX) < 100)
			return false;

		// A positive velocityX means a rightward swipe, which goes back a page.
		if (velocityX > 0) { // Left
			if (page > 0) {
				showPage(page - 1);
			}
		}

		if (velocityX < 0) { // Right
			if (page < pages.length - 1) {
				showPage(page + 1);
			}
		}

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * ALL must stay first and the other values must follow the order of the help pages, because
	 * the constructor turns ordinal() - 1 into a page index.
	 */
	public enum Game {
		ALL, WORD_SEARCH, HANGMAN, BALLOONS, CRYPTOGRAM, WORD_JUMBLE, LETTER_MIX
	}
}
