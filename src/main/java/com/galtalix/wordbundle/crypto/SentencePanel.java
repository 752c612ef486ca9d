/*
 * Lays out a cipher sentence as rows of CodeTile children and keeps tiles that share a code in
 * step. init splits the level's letters into words at spaces, wraps the words into rows that fit
 * the panel width, then centers each row and the whole block of rows. Drops and the bulk setters
 * search the flat tiles list by code, so filling one tile fills all its siblings. A dropped letter
 * also resets other-code tiles that held it, so one letter stays on one code.
 */
package com.galtalix.wordbundle.crypto;

import android.graphics.PointF;

import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Panel;

import java.util.ArrayList;
import java.util.LinkedList;

public class SentencePanel extends Panel {
    /**
     * Flat list of every tile in reading order. Spaces get no tile, so its indices do not line up
     * with level.letters.
     */
    private ArrayList<CodeTile> tiles;
    private CryptoGameScene scene;


    public SentencePanel(CryptoGameScene scene, float x, float y, float w, float h) {
        super(x, y, w, h);
        this.scene = scene;
        tiles = new ArrayList<CodeTile>();
    }
    
    public void clear() {
    	removeChilds();
    	tiles.clear();
    }
    
    @Override
    public Entity setEnabled(boolean enabled) {
    	for (CodeTile t : tiles) {
    		t.setEnabled(enabled);
    	}
    	return super.setEnabled(enabled);
    }

    /**
     * Example: letters "A","B"," ","C" give words [A,B] and [C]. A leading space or two spaces in
     * a row produce an empty word of width zero, which still takes a 30-unit gap in the layout.
     */
    public void init(Level level) {
        clear();
        int len = level.letters.length;
        LinkedList<Word> words = new LinkedList<Word>();
        Word word = new Word();
        words.add(word);
        for (int i = 0; i < len; i++) {
            if (!" ".equals(level.letters[i])) {
                CodeTile t = new CodeTile(scene, 0, 0);
                t.setValue(level.letters[i], level.codes[i]);
                word.tiles.add(t);
                tiles.add(t);
                addChild(t);
            } else {
                word = new Word();
                words.add(word);
            }
        }
        // This first pass only decides line breaks. A word whose right edge would reach the panel
        // width starts a new row at x=40, 80 units lower.
        float x = 40;
        float y = 50;
        ArrayList<ArrayList<Word>> lines = new ArrayList<ArrayList<Word>>();
        ArrayList<Word> line = new ArrayList<Word>();
        lines.add(line);
        for (Word w : words) {
            w.setXY(x, y);
            float ww = w.getWidth();
            if (x + ww >= width) {
                x = 40;
                y += 80;
                line = new ArrayList<Word>();
                lines.add(line);
                w.setXY(x, y);
            }
            line.add(w);
            x += 30 + ww;
        }
        // The second pass centers the rows vertically. With three rows in a 400-high panel, the
        // first row's y is (400 - 2*80)/2 = 120, so the rows sit at 120, 200 and 280.
        y = (height - (lines.size() - 1) * 80) / 2;
        for (ArrayList<Word> l : lines) {
            float wl = 0;
            for (Word w : l) {
                wl += w.getWidth()+30;
            }
            wl -= 30;
            // Row width wl drops the trailing 30-unit gap. The +50 shifts every row 25 units right
            // of true center, since (width - wl + 50)/2 = (width - wl)/2 + 25.
            x = (width - wl + 50) / 2;
            for (Word w : l) {
                w.setXY(x, y);
                x += w.getWidth() + 30;
            }
            y += 80;
        }
        // Runs once every tile has its final position.
        invalidateChildCoordinates();
    }

    public void resetAll(int code) {
        for (CodeTile t : tiles) {
            if (t.getCode() == code) {
                t.reset();
            }
        }
    }

    public boolean isSolved() {
        for (CodeTile t : tiles) {
            if (!t.isValidLetter()) {
                return false;
            }
        }
        return true;
    }

    public void setAllGreen() {
        for (CodeTile t : tiles) {
            t.showValidLetter();
        }
    }

    public boolean isPermanentLetter(String letter) {
        for (CodeTile t : tiles) {
            if (t.isPermanent() && letter.equals(t.getUserLetter())) {
                return true;
            }
        }
        return false;
    }

    public void setUserLetterForAllTilesPermanent(int code, String letter) {
        for (CodeTile t : tiles) {
            if (t.getCode() == code) {
                t.setUserLetterPermanent(letter);
            }
        }
    }

    /**
     * Returns the screen-space center of the first tile in reading order with this code, or null
     * when no tile has it.
     */
    public PointF getFirstLetterXY(int code) {
        PointF f = null;
        for (CodeTile t : tiles) {
            if (t.getCode() == code) {
                f =  new PointF(t.getScreenRect().centerX(), t.getScreenRect().centerY());
                break;
            }
        }
        return f;
    }


    /**
     * Hit-tests the drop point against each tile's screen rect, and constant or permanent tiles
     * ignore the drop. If the hit tile already had a user letter, onResetLetter reports that old
     * letter to the scene first. The new letter is then copied to every tile with the same code,
     * and any other-code tile showing that letter is reset. Returns false when the point hits no
     * editable tile.
     */
    public boolean onLetterDrop(float dx, float dy, String letter) {
        for (CodeTile t : tiles) {
            if (t.getScreenRect().contains(dx, dy) && !t.isConstant() && !t.isPermanent()) {
                if (t.hasUserLetter()) {
                    scene.onResetLetter(t.getCode(), t.getUserLetter(), dx, dy);
                }
                t.setUserLetter(letter);
                if (t.isValidLetter()) {
                    t.showValidLetter();
                }
                for (CodeTile tt : tiles) {
                    if (tt != t && tt.getCode() == t.getCode()) {
                        tt.setUserLetter(letter);
                        if (tt.isValidLetter()) {
                            tt.showValidLetter();
                        }
                    } else if (tt != t && letter.equals(tt.getUserLetter())) {
                        tt.reset();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Run of tiles between spaces. Its width is the sum of its tile widths, and setXY places the
     * tiles edge to edge starting at x.
     */
    private class Word {
        public LinkedList<CodeTile> tiles = new LinkedList<CodeTile>();

        public float getWidth() {
            float w = 0;
            for (CodeTile t : tiles) {
                w += t.getWidth();
            }
            return w;
        }

        public void setXY(float x, float y) {
            float sx = x;
            for (CodeTile t : tiles) {
                t.setXY(sx, y);
                sx += t.getWidth();
            }
        }
    }
}
