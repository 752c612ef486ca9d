/*
 * Draggable letter tile for the Letter Mix panel that reports its touch lifecycle to a
 * LetterListener. Touch down records the finger offset and the start position, and move keeps the
 * tile under the finger at that offset. onLetterLeavePanel fires once per drag, when the tile has
 * moved half its width or height from the start. Up or leave re-arms that check and reports
 * onLetterUp or onLetterReset.
 */
package com.galtalix.wordbundle.lettermix;

import android.graphics.Color;

import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.wordbundle.Fonts;

public class LetterSprite extends Sprite {
    public interface LetterListener {
        void onLetterDown(LetterSprite sprite);
        void onLetterUp(LetterSprite sprite);
        void onLetterReset(LetterSprite sprite);
        void onLetterLeavePanel(LetterSprite sprite);
    }

    private static final int TextColor = Color.parseColor("#ffcd03");
    private static final int ShadowColor = Color.parseColor("#02224d");

    private volatile float dx;
    private volatile float dy;
    private volatile float ox;
    private volatile float oy;
    private TextSprite textSprite;
    private volatile LetterListener listener;
    private volatile boolean inPanel = true;

    public LetterSprite(LetterMixGameScene scene, LetterListener l, float x, float y, String text) {
        super(x, y, scene.tx("button"));
        this.listener = l;

        textSprite = new TextSprite(Fonts.arialBold, text, 48, TextColor, getWidth() / 2, getHeight() / 2);
        textSprite.setShadow(1, -2, 2, ShadowColor);
        addChild(textSprite);
    }

    public String getText() {
        return textSprite.getText();
    }

    @Override
    public void onTouchDown(float x, float y) {
        float relx = x + getRect().left;
        float rely = y + getRect().top;
        // dx and dy hold the offset from the touch point to the tile position, so the tile keeps
        // its grip point instead of snapping its position to the finger.
        dx = getX() - relx;
        dy = getY() - rely;
        // The start position is kept so onTouchMove can tell when the tile has left its slot.
        ox = getX();
        oy = getY();

        if (listener != null) {
            listener.onLetterDown(this);
        }
    }

    @Override
    public void onTouchMove(float x, float y) {
        float newx = x + (getRect().left + dx);
        float newy = y + (getRect().top + dy);

        float sx = newx - getX();
        float sy = newy - getY();

        setXY(getX() + sx, getY() + sy);

        // With a tile 100 high, moving 50 vertically from the start fires the leave event, and
        // inPanel then stops it from repeating during the same drag.
        if (listener != null && inPanel && (Math.abs(oy - getY()) >= getHeight() / 2
                || Math.abs(ox - getX()) >= getWidth() / 2)) {
            listener.onLetterLeavePanel(this);
            inPanel = false;
        }
    }

    @Override
    public void onTouchUp(float x, float y) {
        if (listener != null) {
            listener.onLetterUp(this);
        }
        inPanel = true;
    }

    @Override
    public void onTouchLeave(float x, float y) {
        if (listener != null) {
            listener.onLetterReset(this);
        }
        inPanel = true;
    }
}
