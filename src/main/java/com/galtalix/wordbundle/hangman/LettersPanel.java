/*
 * On-screen keyboard of 26 letter buttons, with vowels (Y included) in orange and consonants in
 * white. Tapping a button hides it and passes its letter to the listener. clear shows and enables
 * every button for a new round, and disable hides and disables them all.
 */
package com.galtalix.wordbundle.hangman;

import android.graphics.Color;

import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.afgl.entity.widgets.ButtonDownTextSprite;
import com.galtalix.afgl.interfaces.EntityClickListener;
import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.views.SceneView;
import com.galtalix.wordbundle.Fonts;

import java.util.ArrayList;

public class LettersPanel extends Panel implements EntityClickListener {

    public static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Public list that the constructor reads to choose each letter's color.
     */
    public static final ArrayList<String> vowels = new ArrayList<String>();

    static {
        vowels.add("A");
        vowels.add("E");
        vowels.add("I");
        vowels.add("O");
        vowels.add("U");
        vowels.add("Y");
    }

    private int[] colors = {Color.WHITE, Color.parseColor("#fcb41f")};
    private LetterClickListener listener;

    private Letter[] letters;

    public LettersPanel(SceneView scene, float x, float y, float w, float h, LetterClickListener listener) {
        super(x, y, w, h);
        this.listener = listener;
        Letter t;
        letters = new Letter[CHARS.length()];
        // Rows hold 7, 8, 6 and 5 letters (A–G, H–O, P–U, V–Z). Buttons sit 74 units apart within
        // a row and rows are 85 units apart. Each row has its own start x (80, 45, 120, 155), so
        // shorter rows sit further in.
        float sx = 80;
        float sy = 0;
        Texture tex = scene.ltxn("gfx/hangman/cell2.png");
        for (int i=0; i < CHARS.length(); i++) {
            String ch = String.valueOf(CHARS.charAt(i));
            int color;
            if (vowels.contains(ch)) {
                color = colors[1];
            } else {
                color = colors[0];
            }
            t = new Letter(ch , color, sx, sy, tex);
            letters[i] = t;
            addChild(t);
            // Each button registers itself with the scene as a touch area, rather than going
            // through the panel.
            scene.addTouchArea(t);
            t.setOnClickListener(this);
            sx+=74;
            if (i==6) {
                sx = 45;
                sy=85;
            }
            if(i ==14) {
                sx = 120;
                sy = 170;
            }
            if(i == 20) {
                sx = 155;
                sy = 255;
            }
        }
    }

    public void clear () {
        for (Letter l : letters) {
            l.setVisible(true);
            l.setEnabled(true);
        }
    }

    public void disable() {
        for (Letter l : letters) {
            l.setVisible(false);
            l.setEnabled(false);
        }
    }

    /**
     * Passes the enabled state down to every button as well as the panel.
     */
    @Override
    public Entity setEnabled(boolean enabled) {
        for (Letter l : letters) {
            l.setEnabled(enabled);
        }
        return super.setEnabled(enabled);
    }

    @Override
    public void onClick(Entity entity) {
        if (listener != null) {
            listener.onLetterClick(((Letter)entity).getText());
        }
    }

    /**
     * Hides itself before calling the base onClick, so a chosen letter stays off the keyboard
     * until clear shows it again.
     */
    private class Letter extends ButtonDownTextSprite {

        public Letter(String text, int textColor, float x, float y, Texture texture) {
            super(x, y, texture, Fonts.arialBold, text, 60, textColor, 1);
            setTextOffset(-7, -10);
        }

        @Override
        public void onClick() {
            setVisible(false);
            super.onClick();
        }
    }


    public interface LetterClickListener {
        boolean onLetterClick(String ch);
    }
}
