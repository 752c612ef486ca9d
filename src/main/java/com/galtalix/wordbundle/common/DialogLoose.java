/*
 * Shows a level-failed dialog with a title, a "Correct answer is" header and a multiline answer
 * field that the caller fills after construction. The Home and Play again buttons carry
 * STATUS_HOME and STATUS_OK, and the back key also dismisses with STATUS_HOME.
 */
package com.galtalix.wordbundle.common;

import android.graphics.Color;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.entity.MultilineTextSprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.wordbundle.Fonts;

public class DialogLoose extends BaseDialog {
	private MultilineTextSprite answerText;

	private TextSprite headerText, titleText;

	public DialogLoose(BaseGameActivity context) {
		this(context, "Level failed!");
	}

	public DialogLoose(BaseGameActivity context, String title) {
		super(context);

		disableBgClick();

		headerText = createText(bg.getWidth() / 2, 110, "Correct answer is", 32);
		titleText = createText(bg.getWidth() / 2, 50, title, 48);

		bg.addChilds(titleText, headerText);

		// Starts empty, wraps at panel width minus 50 and is centered at y 170.
		answerText = new MultilineTextSprite(Fonts.arialBold, "", 32, (int) (bg.getWidth() - 50),
				TEXT_COLOR, bg.getWidth() / 2, 170);

		answerText.setShadow(1, 1, 1, Color.BLACK);
		answerText.setTextAlign(MultilineTextSprite.TextAlign.CENTER);

		bg.addChild(answerText);

		createButtonSmall(140, 280, "Home", STATUS_HOME);
		createButtonSmall(350, 280, "Play again", STATUS_OK);
	}

	/**
	 * Wraps the text in double quotes, so cat shows as "cat".
	 */
	public void setAnswerTextQuote(String text) {
		answerText.setText("\"" + text + "\"");
	}

	public void setAnswerText(String text) {
		answerText.setText(text);
	}

	/**
	 * For losses with no answer to reveal: it hides the answer and its header and moves the title
	 * from y 50 down to 100.
	 */
	public void hideAnswer() {
		answerText.setVisible(false);
		headerText.setVisible(false);
		titleText.setY(100);
	}

	@Override
	public boolean onBack() {
		this.dismiss(STATUS_HOME);
		return true;
	}
}
