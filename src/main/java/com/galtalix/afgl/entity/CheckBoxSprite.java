/*
 * A two-state sprite: a click flips the checked flag, shows the on or off texture, recolours the
 * optional label, then tells the listener the new state. The label is placed from the unscaled
 * centre, and it can be made a touch area whose clicks toggle the box.
 */
package com.galtalix.afgl.entity;

import com.galtalix.afgl.engine.Font;
import com.galtalix.afgl.interfaces.CheckedChangedListener;
import com.galtalix.afgl.interfaces.EntityClickListener;
import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.views.SceneView;

/**
 * A box with an off and an on texture and an optional label centred on it. A click toggles it
 * and tells the listener; setChecked from code does not.
 */
public class CheckBoxSprite extends Sprite {
	public TextSprite textSprite;
	private final Texture textureOff;
	private final Texture textureOn;
	private volatile boolean checked;
	private CheckedChangedListener checkedListener;
	private int textColor;
	private int textColorPressed;
	private int textXOffset;
	private int textYOffset;

	public CheckBoxSprite(float x, float y, Texture off, Texture on) {
		super(x, y, off);
		textureOff = off;
		textureOn = on;
	}

	public CheckBoxSprite(float x, float y, Texture off, Texture on, Font font, String text, int size, int color) {
		this(x, y, off, on);
		// Both colours start equal, so toggling changes the label's colour only after
		// setTextColorPressed.
		textColor = textColorPressed = color;
		textSprite = new TextSprite(font, text, size, color, width / 2, height / 2);
		addChild(textSprite);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		textureReference.set(checked ? textureOn : textureOff);
		if (textSprite != null) {
			textSprite.setTextColor(checked ? textColorPressed : textColor);
		}
	}

	public boolean isChecked() {
		return checked;
	}

	public void setOnCheckedChangedListener(CheckedChangedListener listener) {
		checkedListener = listener;
	}

	@Override
	public void onClick() {
		// Toggles first, so the listener receives the new state.
		setChecked(!checked);
		if (checkedListener != null) {
			checkedListener.onCheckedChanged(this, checked);
		}
		super.onClick();
	}

	public void setText(String text) {
		textSprite.setText(text);
	}

	public String getText() {
		return textSprite.getText();
	}

	/**
	 * Text colour while checked.
	 */
	public void setTextColorPressed(int color) {
		textColorPressed = color;
		// Applied at once only while checked; otherwise setChecked uses it on the next check.
		if (checked) {
			textSprite.setTextColor(color);
		}
	}

	public void setTextShadow(int radius, int dx, int dy, int color) {
		textSprite.setShadow(radius, dx, dy, color);
	}

	public void setTextStroke(int miter, int width, int color) {
		textSprite.setStroke(miter, width, color);
	}

	/**
	 * Moves the label from the centre.
	 */
	public void setTextXOffset(int dx) {
		textXOffset = dx;
		// Dividing by the scale gives the unscaled size: width 200 at scaleX 2 puts the label's x
		// at 50 plus the offset.
		textSprite.setXY(width / scaleX / 2 + textXOffset, height / scaleY / 2 + textYOffset);
	}

	public void setTextYOffset(int dy) {
		textYOffset = dy;
		setTextXOffset(textXOffset);
	}

	/**
	 * Makes a tap on the label toggle the box too.
	 */
	public void setTextClickable(SceneView scene, boolean clickable) {
		if (clickable) {
			scene.addTouchArea(textSprite);
			textSprite.setOnClickListener(new EntityClickListener() {
				@Override
				public void onClick(Entity entity) {
					// Routes the label's click through this box, so it toggles and notifies like a
					// tap on the box.
					CheckBoxSprite.this.onClick();
				}
			});
		} else {
			// Only the touch area goes; the click listener set before stays on the label.
			scene.removeTouchArea(textSprite);
		}
	}
}
