/*
 * A one-line text input drawn as a background sprite with two children, a text sprite and a
 * blinking cursor sprite. A touch turns its x into a character index, moves the cursor there,
 * passes the text and index to the activity and shows the keyboard. onEditTextChanged, also
 * reached through setText, stores the new text and cursor index and lays out text and cursor for
 * the chosen alignment. In RIGHT mode the touch path reads the text x that this layout last set.
 */
package com.galtalix.afgl.entity;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.engine.Font;
import com.galtalix.afgl.textures.Texture;

public class EditSprite extends Sprite {
	private int padding = 5;
	private MultilineTextSprite.TextAlign align = MultilineTextSprite.TextAlign.LEFT;
	public TextSprite textSprite;
	private int cursorPosition;
	private AnimatedSprite cursorSprite;
    private BaseGameActivity context;
    private float cursorOffset;

    public EditSprite(BaseGameActivity context, Texture txBackground, Texture txCursor, float x, float y) {
        super(x, y, txBackground);
        this.context = context;
        // Starts at x equal to the default padding of 5 and halfway down the background; the
        // padded constructor moves it afterwards.
        textSprite = new TextSprite(null,"",22, 0xFF000000, padding, getHeight() / 2);
        textSprite.setAlign(Align.LEFT);
        cursorPosition = 0;
        // second frame is empty so the cursor blinks
        cursorSprite = new AnimatedSprite(padding, getHeight() - padding,new long[]{500,500},new Texture[]{txCursor, null});
        cursorSprite.start();
        // With RIGHT_BOTTOM the cursor's x is its right edge, which is why every layout adds
        // cursorWidth to the position just after a character.
        cursorSprite.setAlign(Align.RIGHT_BOTTOM);

        addChilds(textSprite, cursorSprite);
    }

	public EditSprite(BaseGameActivity context, Texture txBackground, Texture txCursor, int padding, float x, float y){
		this(context,txBackground, txCursor, x, y);
		// The delegated constructor already placed both children using the default of 5, so their
		// x is moved here; the cursor's y stays at height minus 5.
		this.padding = padding;
		textSprite.setX(padding);
		cursorSprite.setX(padding);
	}

	public void setText(String text){
		// The cursor goes after the last character; a null text throws on length().
		onEditTextChanged(text,text.length());
	}
	public void setFont(Font font){
        textSprite.setFont(font);
    }
    public void setTextSize(int textSize){
        textSprite.setTextSize(textSize);
    }
    public void setTextColor(int color){
        textSprite.setTextColor(color);
    }

	public String getText(){
		return textSprite.getText();
	}
	/**
	 * Stored only; the cursor moves by this amount at the next touch or text change.
	 */
	public void setCursorOffset(int dx){
		this.cursorOffset = dx;
	}

    /**
     * Moves the cursor at once, relative to where it is, so repeated calls add up.
     */
    public void setCursorOffsetY(int dy) {
        this.cursorSprite.setY(this.cursorSprite.getY() + dy);
    }

    /**
     * Takes effect only at the next touch or onEditTextChanged.
     */
    public void setTextAlign(MultilineTextSprite.TextAlign align){
		this.align = align;
	}

	@Override
	public void onTouchDown(float x, float y) {
        // The wider of a bar glyph and the cursor texture serves as the right-edge anchor offset.
        float cursorWidth = Math.max(textSprite.getCharsWidth("|", 1), cursorSprite.getWidth());
        switch (align){
			case LEFT:
				cursorPosition = textSprite.getCharsCount(x - padding);
				cursorSprite.setX(padding + cursorOffset + textSprite.getCharsWidth(cursorPosition) + cursorWidth);
				break;
			case CENTER:
				float textX = (getWidth() - textSprite.getCharsWidth(textSprite.getText().length())) / 2;
				cursorPosition = textSprite.getCharsCount(x - textX);
				cursorSprite.setX(cursorOffset + textX + textSprite.getCharsWidth(cursorPosition) + cursorWidth);
				break;
			case RIGHT:
				cursorPosition = textSprite.getCharsCount(x - textSprite.getX());
				cursorSprite.setX(textSprite.getX() + cursorOffset + textSprite.getCharsWidth(cursorPosition) + cursorWidth);
				break;
		}
		context.setEditText(textSprite.getText(), cursorPosition);
        context.showKeyboard();
        super.onTouchDown(x,y);
    }

	public void onEditTextChanged(String newText, int cursorPosition) {
		textSprite.setText(newText);
		this.cursorPosition = cursorPosition;
        float cursorWidth = Math.max(textSprite.getCharsWidth("|", 1), cursorSprite.getWidth());
        float textWidth = textSprite.getCharsWidth(newText.length());
		switch (align){
			case LEFT:
				textSprite.setX(padding);
				// Example: padding 5, offset 0, the first cursorPosition characters 30 wide and
				// cursorWidth 4 give x 39, so the right-anchored cursor's left edge sits at 35,
				// just after those characters.
				cursorSprite.setX(padding + cursorOffset + textSprite.getCharsWidth(cursorPosition) + cursorWidth);
				break;
			case CENTER:
				float textX = (getWidth() - textWidth) / 2;
				textSprite.setX(textX);
				cursorSprite.setX(cursorOffset + textX + textSprite.getCharsWidth(cursorPosition) + cursorWidth);
				break;
			case RIGHT:
				textSprite.setX(getWidth() - padding * 2 - textWidth - cursorWidth);
				// In RIGHT mode the cursor is placed after the full text width, so the
				// cursorPosition argument does not move it.
				cursorSprite.setX(textSprite.getX() + cursorOffset + textWidth + padding + cursorWidth);
				break;
		}
	}

}
