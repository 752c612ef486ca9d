/*
 * Shows a hangman answer as one monospaced sprite per character, with A–Z letters masked by
 * underscores and other characters shown as-is. testLetter uncovers every matching position and
 * then counts the remaining underscores, calling the listener once none are left. setAnswer must
 * run before testLetter. clear must run before setAnswer is called again, because setAnswer
 * appends sprites without removing the old ones.
 */
package com.galtalix.wordbundle.hangman;

import android.graphics.Color;

import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.wordbundle.Fonts;

import java.util.ArrayList;
import java.util.Locale;

public class AnswerPanel extends Panel {
    private ArrayList<TextSprite> lettersSprites = new ArrayList<TextSprite>();
    private String[] letters;

    private AnswerListener listener;

    public AnswerPanel(float x, float y, AnswerListener l) {
        super(x, y, 590, 50);
        listener = l;
    }

    public void clear() {
        removeChilds();
        lettersSprites.clear();
        letters = null;
    }

    /**
     * Characters outside A–Z, such as spaces or punctuation, show at once and never need guessing.
     * Each slot takes one glyph width plus 2 units, and the row is centered. With 20-unit glyphs,
     * a 5-letter answer spans 110 units and starts at 295 - 55 = 240.
     */
    public void setAnswer(String answer) {
        answer = answer.toUpperCase(Locale.US);
        int len = answer.length();
        letters = new String[len];
        float y = getHeight() / 2;
        float textWidth = 0;
        for (int i = 0; i < len; i++) {
            letters[i] = answer.substring(i, i + 1);
            String s = isLetter(letters[i]) ? "_" : letters[i];
            TextSprite text = new TextSprite(Fonts.mono, s, 40, Color.WHITE, 0, y);
            text.setAlign(Align.LEFT);
            addChild(text);
            lettersSprites.add(text);
            textWidth += text.getCharsWidth(1) + 2;
        }
        float x = getWidth() / 2 - textWidth / 2;

        for (TextSprite text : lettersSprites) {
            text.setX(x);
            x += text.getCharsWidth(1) + 2;
        }
    }

    public boolean testLetter(String ch) {
        boolean result = false;
        int cnt = lettersSprites.size();
        for (int i = 0; i < cnt; i++) {
            // The comparison ignores case, so a lower-case guess still uncovers the stored
            // upper-case letter.
            if (letters[i].equalsIgnoreCase(ch)) {
                result = true;
                lettersSprites.get(i).setText(letters[i]);
            }
        }
        // Runs after hits and misses alike. onAnswered fires only when no sprite still shows an
        // underscore.
        checkAnswer();
        return result;
    }

    private boolean isLetter(String ch) {
        return "ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(ch.toUpperCase(Locale.US));
    }

    private void checkAnswer() {
        int left = 0;
        for (TextSprite text : lettersSprites) {
            if (text.getText().equals("_")) {
                left++;
            }
        }
        if (left == 0 && listener != null) {
            listener.onAnswered();
        }
    }

    public interface AnswerListener {
        public void onAnswered();
    }
}
