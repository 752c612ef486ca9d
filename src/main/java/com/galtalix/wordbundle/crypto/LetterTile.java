/*
 * A draggable letter tile that remembers its home point in ox and oy. A drag keeps the offset
 * between the grab point and the tile, and on release or leave the tile's screen centre goes to
 * the scene. An accepted drop sends the tile home hidden; a rejected one slides it back over 200
 * ms.
 */
package com.galtalix.wordbundle.crypto;

import android.graphics.Color;

import com.galtalix.afgl.anime.Anime;
import com.galtalix.afgl.anime.AnimeTransition;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.wordbundle.Fonts;

public class LetterTile extends Sprite {
    private static int BLUE = Color.parseColor("#002895");

    private String letter;
    private CryptoGameScene scene;
    /**
     * dx and dy hold the offset from the grab point to the tile position, and they stay fixed for
     * the whole drag.
     */
    private float ox, oy, dx, dy;
    private TextSprite textSprite;
    private Anime anime;

    public LetterTile(CryptoGameScene scene, float x, float y, String text) {
        super(x, y, scene.tx("cell2"));
        this.scene = scene;
        ox = x;
        oy = y;

        textSprite = new TextSprite(Fonts.arialBold, text, 24, BLUE, width / 2, height / 2);
        textSprite.setShadow(1, 1, 1, Color.WHITE);
        letter = String.valueOf(text);
        addChild(textSprite);

        scene.addTouchArea(this);
        invalidateChildCoordinates();
    }

    public void reset() {
        if (anime != null) {
            anime.stop();
        }

        anime = null;

        setXY(ox, oy);
    }

    /**
     * Jumps to the point where a placed letter was taken back, then slides home over 200 ms.
     * AnimeTransition receives the offset to home, not a target point.
     */
    public void resetWithAnime(float x, float y) {
        if (anime != null) {
            anime.stop();
        }

        setXY(x, y);
        anime = new AnimeTransition(this, ox - getX(), oy - getY(), 200);
        scene.addAnime(anime);

        setVisible(true);
    }

    public String getLetter() {
        return letter;
    }

    @Override
    public void onTouchDown(float x, float y) {
        float grabX = x + getRect().left;
        float grabY = y + getRect().top;
        dx = getX() - grabX;
        dy = getY() - grabY;
        parent.bringToFront(LetterTile.this);
    }

    @Override
    public void onTouchMove(float x, float y) {
        // The target is the touch point plus the grab offset, so the tile keeps its place under
        // the finger instead of jumping.
        float targetX = x + (getRect().left + dx);
        float targetY = y + (getRect().top + dy);

        float deltaX = targetX - getX();
        float deltaY = targetY - getY();

        setXY(getX() + deltaX, getY() + deltaY);
    }

    @Override
    public void onTouchUp(float x, float y) {
        drop();
    }

    @Override
    public void onTouchLeave(float x, float y) {
        drop();
    }

    private void drop() {
        float x = getScreenRect().centerX();
        float y = getScreenRect().centerY();
        // reset runs before hiding, which stops any running slide and puts the tile home. The tile
        // is then already in place when it is shown again by a take-back or a new round.
        if (scene.onLetterDrop(x, y, letter)) {
            reset();
            setVisible(false);
        } else {
            if (anime != null) {
                anime.stop();
            }

            anime = new AnimeTransition(this, ox - getX(), oy - getY(), 200);
            scene.addAnime(anime);
        }
    }
}
