/*
 * Lays out the round's words as lowercase text sprites in rows across a 580-wide panel and marks
 * the ones found. addWord places words left to right and starts a new row 70 lower when a word
 * would pass the panel width. arrange then shifts each row to centre it, so it must follow the
 * last addWord. A word counts as marked once its sprite has a child, which mark adds as a
 * highlight image; clear resets the layout for a new round.
 */
package com.galtalix.wordbundle.wordsearch;

import android.graphics.Color;

import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.afgl.views.SceneView;
import com.galtalix.wordbundle.Fonts;

import java.util.ArrayList;
import java.util.HashMap;

public class WordsPanel extends Panel {

    private static final int color = Color.parseColor("#681b00");

    /**
     * Top-left position where the next word will be placed.
     */
    private float wx = 20, wy = 20;
    private int currentLine = 0;
    private ArrayList<ArrayList<TextSprite>> lines;
    private HashMap<String, TextSprite> words = new HashMap<String, TextSprite>();
    private SceneView scene;

    public WordsPanel(SceneView scene, float x, float y) {
        super(x, y, 580, 300);
        this.scene = scene;
        clear();
    }

    public void clear() {
        wx = 20;
        wy = 20;
        removeChilds();
        words.clear();
        lines = new ArrayList<ArrayList<TextSprite>>();
        lines.add(new ArrayList<TextSprite>());
        lines.add(new ArrayList<TextSprite>());
        lines.add(new ArrayList<TextSprite>());
        currentLine = 0;
    }

    public void addWord(String word) {
        word = word.toLowerCase();
        // 26 px keeps twelve words of the shipped font within four rows, the panel's height.
        TextSprite text = new TextSprite(Fonts.agBold, word, 26, color, wx, wy);
        text.setAlign(Align.LEFT_TOP);
        words.put(word, text);
        // Width includes a 25 px gap after the word, the same formula arrange uses to measure
        // rows.
        float textWidth = text.getCharsWidth(word.length()) + 25;
        if (wx + textWidth > getWidth()) {
            wx = 20;
            wy += 70;
            text.setXY(wx, wy);
            // A row is added when the words need more than the three made by clear.
            if (++currentLine == lines.size()) lines.add(new ArrayList<TextSprite>());
        }
        lines.get(currentLine).add(text);
        wx += textWidth;
        addChild(text);
    }

    public void arrange() {
        for (int l=0; l<lines.size(); l++) {
            ArrayList<TextSprite> lineSprites = lines.get(l);
            float width = 0;
            for (TextSprite t : lineSprites) {
                width += (t.getCharsWidth(t.getText().length()) + 25);
            }
            // The row width includes the trailing gap, and the 20 px start margin is taken off.
            // For example, a 400-wide row on the 580 panel gives dx = 90 - 20 = 70, so a row
            // starting at 20 moves to 90.
            float dx = (this.width-width)/2 - 20;
            for (TextSprite t : lineSprites) {
                t.setX(t.getX() + dx);
            }
        }
    }

    /**
     * A word the panel never received counts as marked, so checkWord will neither mark nor score
     * it.
     */
    public boolean isMarked(String word) {
        TextSprite text = words.get(word.toLowerCase());
        return text==null || text.getChildCount()>0;
    }

    public void mark(String word) {
        TextSprite text = words.get(word.toLowerCase());
        if (text!=null) {
            String red;
            // The highlight image depends on word length: 3–4 letters use red_60, 5–6 use red_120,
            // 7 uses red_121 and any other length uses red_145. It is centred on the text and
            // placed 5 px lower.
            switch (word.length()) {
                case 3:
                case 4:
                    red = "60";
                    break;
                case 5:
                case 6:
                    red = "120";
                    break;
                case 7:
                    red = "121";
                    break;
                default:
                    red = "145";
            }
            text.addChild(new Sprite(text.getWidth() / 2, text.getHeight() / 2 + 5,
                    scene.ltxn("gfx/wordsearch/red_" + red + ".png")));
        }
    }

}
