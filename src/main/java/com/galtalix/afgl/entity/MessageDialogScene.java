/*
 * A modal dialog scene: a translucent full-screen rectangle dims what lies behind, and a
 * nine-patch panel holds a centred title, a message and one row of text buttons. The layout is
 * rebuilt on every draw by calcScale, which puts the title under the panel top, the message under
 * the title and the visible buttons side by side beneath it, then resizes the panel to fit. Back
 * presses are consumed and passed to an optional listener, and a click listener goes to the
 * buttons rather than to the scene.
 */
package com.galtalix.afgl.entity;

import android.content.Intent;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.engine.Engine;
import com.galtalix.afgl.engine.Font;
import com.galtalix.afgl.entity.primitives.GLRect;
import com.galtalix.afgl.interfaces.EntityClickListener;
import com.galtalix.afgl.interfaces.OnBackListener;
import com.galtalix.afgl.views.SceneView;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class MessageDialogScene extends SceneView {

	private ArrayList<ButtonTextSprite> buttons;
	private MultilineTextSprite textMessage;
	private MultilineTextSprite textTitle;
	private GLRect bgRect;
	private NinePatchSprite bg;
	private int bgWidth;
	private int padding;

	private OnBackListener listener;

	/**
	 * Vertical shift of the panel centre from the screen centre, applied in calcScale.
	 */
	private float offsetY;
	/**
	 * Panel top-left corner, recomputed every frame in calcScale; both are still 0 in the
	 * constructor, so the title's first position is replaced on the first draw.
	 */
	private float left;
	private float top;

	public MessageDialogScene(BaseGameActivity baseGameActivity, String res, int width, int padding) {
		super(baseGameActivity);

		this.padding = padding;
		this.bgWidth = width;

		buttons = new ArrayList<ButtonTextSprite>();

		// A semi-transparent black overlay; LEFT_TOP alignment makes (0, 0) its corner so it
		// covers the whole game area.
		bgRect = new GLRect(0, 0, Engine.gameWidth, Engine.gameHeight, 0x88000000);
		bgRect.setAlign(Align.LEFT_TOP);
		addChild(bgRect);

		bg = new NinePatchSprite(baseGameActivity, Engine.gameWidth / 2, Engine.gameHeight / 2, Engine.gameWidth,
				Engine.gameHeight, res);
		addChild(bg);

		// Text wrap width is the panel width minus four paddings; the panel itself is still
		// full-screen here and takes its width in calcScale.
		int textWidth = bgWidth - padding * 4;
		textTitle = new MultilineTextSprite(null, "", 40, textWidth, 0xffffffff, left + bg.getWidth() / 2, top + padding);
		textTitle.setAlign(Align.TOP);
		textTitle.setTextAlign(MultilineTextSprite.TextAlign.CENTER);
		addChild(textTitle);
		textMessage = new MultilineTextSprite(null, "", 20, textWidth, 0xffffffff, 0, 0);
		textMessage.setAlign(Align.TOP);
		addChild(textMessage);
	}

	public void setBgColor(int color) {
		bgRect.setColor(color);
	}

	/**
	 * Order matters: the panel is moved first, top and left come from it, and the message follows
	 * the title because its y depends on the title height. setSize runs last, so this frame's top
	 * still uses the panel height from the previous frame.
	 */
	private void calcScale() {
		bg.setY(Engine.gameHeight / 2 + offsetY);

		top = bg.getCenterY() - bg.getHeight() / 2;
		left = bg.getCenterX() - bg.getWidth() / 2;
		textTitle.setXY(Engine.gameWidth / 2, top + padding);

		textMessage.setXY(Engine.gameWidth / 2, textTitle.getY() + textTitle.getHeight() + padding);

		int lineCnt = 0;
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).isVisible()) {
				lineCnt++;
			}
		}
		// Visible buttons share the inner width equally, e.g. width 400, padding 20 and 3 visible
		// buttons give (400 - 40) / 3 = 120 each.
		float buttonWidth = (bg.getWidth() - padding * 2) / lineCnt;
		float stY = textTitle.getHeight() + padding + textMessage.getHeight() + padding;
		float buttonHeight = 0;
		if (lineCnt > 0) {
			// The row height is taken from the first button in the list, whether or not it is
			// visible.
			buttonHeight = buttons.get(0).getHeight();
		}
		int slot = 0;
		for (int i = 0; i < buttons.size(); i++) {
			ButtonTextSprite item = buttons.get(i);
			if (item.isVisible()) {
				// Scales each button so its texture fills 95% of its slot, e.g. slot 120 and
				// texture width 200 give 0.57.
				item.setScaleX((buttonWidth / (item.getTextureWidth()) * 0.95f));
				// Slots are counted over the visible buttons only, so a hidden button takes none.
				item.setXY(left + padding + slot++ * buttonWidth + buttonWidth / 2, top + padding + stY + buttonHeight / 2);
			}
		}
		// Width stays at the constructor's value; height encloses title, message, button row,
		// bottom padding and 5 extra units.
		bg.setSize(bgWidth, stY + buttonHeight + padding + 5);
	}

	public void setOnBackListener(OnBackListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onBack() {
		if (listener != null) {
			listener.onBack();
		}
		return true;
	}

	@Override
	public void onDraw(GL10 gl) {
		calcScale();
		super.onDraw(gl);
	}

	@Override
	public void onStart(Intent data) {
		super.onStart(data);
	}

	public void setCenterAlign(boolean isCenterAlign) {
		textMessage.setTextAlign(MultilineTextSprite.TextAlign.CENTER);
	}

	public void setTitle(String text, Font font, int color, int textSize) {
		textTitle.setText(text);
		textTitle.setTextColor(color);
		textTitle.setTextSize(textSize);
		textTitle.setFont(font);
	}

	public void setMessage(String text, Font font, int color, int textSize) {
		textMessage.setText(text);
		textMessage.setTextColor(color);
		textMessage.setTextSize(textSize);
		textMessage.setFont(font);
	}

	public void setButtonTextColor(int color) {
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setTextColor(color);
		}
	}

	public void addTextButton(ButtonTextSprite textButton) {
		// Each button is registered for touches, kept in the list for layout and listeners, and
		// added as a child for drawing; a button added after setOnClickListener does not receive
		// that listener.
		addTouchArea(textButton);
		buttons.add(textButton);
		addChild(textButton);
	}

	public void setButtonVisibility(ButtonTextSprite textButton, boolean visible) {
		textButton.setVisible(visible);
	}

	@Override
	public void setOnClickListener(EntityClickListener listener) {
		// The scene itself gets no listener, so only the buttons react to clicks.
		super.setOnClickListener(null);
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setOnClickListener(listener);
		}
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

}
