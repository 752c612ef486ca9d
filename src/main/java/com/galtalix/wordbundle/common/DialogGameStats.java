/*
 * Shows a paged statistics dialog with one StatsPanel per game, where only the panel at index page
 * is visible. Three inputs change the page, and all of them go through showPage: the arrow
 * sprites, a row of radio-style checkboxes whose ids equal panel indexes, and horizontal flings
 * caught by a GestureDetector that onTouch feeds. onStart hides the shelf and opens page 0, and
 * dismissDialogScene shows the shelf again.
 */
package com.galtalix.wordbundle.common;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.CheckBoxSprite;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.afgl.entity.widgets.DownSprite;
import com.galtalix.afgl.interfaces.CheckedChangedListener;
import com.galtalix.afgl.interfaces.EntityClickListener;
import com.galtalix.wordbundle.SoundPlayer;

import java.util.ArrayList;

public class DialogGameStats extends BaseDialog implements CheckedChangedListener, GestureDetector.OnGestureListener {

	/**
	 * Six slots, all filled in order by the constructor; page and the checkbox ids index into this
	 * array.
	 */
	private StatsPanel[] panels = new StatsPanel[6];
	/**
	 * Index of the visible panel, starting at 0.
	 */
	private int page;

	private ArrayList<CheckBoxSprite> cboxes = new ArrayList<CheckBoxSprite>();

	private GestureDetector gd;

	public DialogGameStats(BaseGameActivity context) {
		super(context);

		/* Header */
		bg.updateTexture(ltxn("gfx/dlg/d4-panel.png"));

		// Home
		Panel x = new Panel(bg.getWidth(), 0f, 80f, 80);
		x.setAlign(Align.RIGHT_TOP);
		bg.addChild(x);
		addTouchArea(x);
		x.setOnClickListener(this);

		bg.addChild(createText(bg.getWidth() / 2, 50, "Statistics", 32));

		/* Fill panels */
		int idx = 0;

		panels[idx++] = new WordSearchPanel(bg);
		panels[idx++] = new HangmanPanel(bg);
		panels[idx++] = new BalloonsPanel(bg);
		panels[idx++] = new CryptoPanel(bg);
		panels[idx++] = new WordJumblePanel(bg);
		panels[idx++] = new LetterMixPanel(bg);

		/* Arrow navigation */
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
					// The arrows do nothing past the first or last page.
					if (page > 0) {
						showPage(page - 1);
					}
				}

				if (entity == arrowRight) {
					if (page < panels.length - 1) {
						showPage(page + 1);
					}
				}
			}
		};

		arrowLeft.setOnClickListener(l);
		arrowRight.setOnClickListener(l);

		/* Add checkboxes */
		float xx = 125;

		// Each pass adds a panel and its checkbox; the boxes start at x 125 and step by 50, so the
		// six sit at 125 through 375, between the arrows at 70 and 430.
		for (int i = 0; i < panels.length; i++) {
			bg.addChild(panels[i]);

			CheckBoxSprite r = new CheckBoxSprite(xx, 700, ltxn("gfx/dlg/radio-off.png"),
					ltxn("gfx/dlg/radio-on.png"));

			bg.addChild(r);
			addTouchArea(r);
			r.setId(i);
			r.setOnCheckedChangedListener(this);

			cboxes.add(r);

			xx += 50;
		}

		/* Initialize onTouchEvent */
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// GestureDetector needs a thread with a Looper, so it is built on the UI thread;
				// until that runnable runs, gd stays null.
				gd = new GestureDetector(context, DialogGameStats.this);

			}
		});
	}

	private void showPage(int id) {
		// The outgoing panel is hidden before page is overwritten, because at this point page
		// still names it.
		panels[page].setVisible(false);
		page = id;
		panels[id].setVisible(true);

		// Only the box whose id matches is checked, so the radio row follows the page whichever
		// input changed it.
		for (CheckBoxSprite s : cboxes) {
			s.setChecked(s.getId() == id);
		}
	}

	@Override
	public void onStart(Intent intent) {
		super.onStart(intent);

		this.hideShelf();

		showPage(0);
	}

	@Override
	public void dismissDialogScene() {
		super.dismissDialogScene();

		this.showShelf();
	}

	@Override
	public void onCheckedChanged(Entity entity, boolean isChecked) {
		// The checkbox id was set to its panel index in the constructor.
		int id = entity.getId();

		showPage(id);
	}

	@Override
	public void onTouch(MotionEvent event) {
		super.onTouch(event);

		// Touches reach the detector only once the UI-thread runnable has created it.
		if (gd != null)
			gd.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Horizontal flings slower than 100 pixels per second are ignored and reported as
		// unhandled.
		if (Math.abs(velocityX) < 100)
			return false;

		// A positive velocityX means the finger moved right, which goes back a page; for example,
		// -350 advances one page.
		if (velocityX > 0) { // Left
			if (page > 0) {
				showPage(page - 1);
			}
		}

		if (velocityX < 0) { // Right
			if (page < panels.length - 1) {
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
}
