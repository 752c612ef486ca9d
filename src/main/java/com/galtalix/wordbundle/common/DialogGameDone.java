/*
 * End-of-game dialog with a title, up to three left-aligned value lines, and Home and Play again
 * buttons whose ids become the dismiss status. Backdrop taps are ignored, and back dismisses with
 * STATUS_HOME, so the listener always receives one of the two choices. Each setValues overload
 * fills the lines for one kind of game.
 */
package com.galtalix.wordbundle.common;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.TextSprite;

public class DialogGameDone extends BaseDialog {
	
	protected TextSprite textScore;
	protected TextSprite textBest;
	protected TextSprite textWords;
	
	public DialogGameDone(BaseGameActivity context) {
		this(context, "Well done!");
	}

	public DialogGameDone(BaseGameActivity context, String text) {
		super(context);
		
		// disable click for bg
		disableBgClick();
		
		bg.addChild(createText(bg.getWidth() / 2, 55, text, 48));
		
		textScore = createText(30, 130, "Score: 0", 32);
		textScore.setAlign(Align.LEFT);
		
		textWords = createText(30, 180, "Words count: 0", 32);		
		textWords.setAlign(Align.LEFT);
		
		// Starts empty, so only the three-value setValues shows a best score.
		textBest = createText(30, 230, "", 32);		
		textBest.setAlign(Align.LEFT);

		bg.addChilds(textScore, textWords, textBest);
		
		createButtonSmall(140, 280, "Home", STATUS_HOME);
		createButtonSmall(350, 280, "Play again", STATUS_OK);
		
	}

	public void setValues(long score, int words) {		
		textScore.setText("Score:       " + score);
		textWords.setText("Words count: " + words);		
	}

	/**
	 * Reuses the words line to show the player's time.
	 */
	public void setValues(long score, String time) {		
		textScore.setText("Score:        " + score);
		textWords.setText("Your time: " + time);		
	}
	
	public void setValues(long score, long bestScore, int baloons) {		
		// Moves the lines to 110, 160 and 210 so the best score sits between score and balloons.
		textScore.setY(110);
		textBest.setY(160);
		textWords.setY(210);
		textScore.setText("Score:          " + score);
		textBest.setText("Best score: " + bestScore);
		textWords.setText("Balloons:     " + baloons);
	}
	
	@Override
	public boolean onBack() {
		dismiss(STATUS_HOME);
		return true;
	}

}
