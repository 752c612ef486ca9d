/*
 * A single cell of the cryptogram that shows either a letter's numeric code or, for a character
 * without a code, the character itself, and that takes the letter the player places on it. The
 * scene creates the cell and setValue fills it for each level. setUserLetter and
 * setUserLetterPermanent show a placed letter. Touching a placed letter that is not permanent
 * hands its code and letter back to the scene through onResetLetter. showValidLetter reveals the
 * right letter in green with a short particle burst.
 */
package com.galtalix.wordbundle.crypto;

import android.graphics.Color;

import com.galtalix.afgl.anime.AnimeAlpha;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.afgl.particles.IParticleEventListener;
import com.galtalix.afgl.particles.ParticleSystem;
import com.galtalix.afgl.particles.emitters.CircleEmitter;
import com.galtalix.wordbundle.Fonts;

public class CodeTile extends Sprite {
    private static final int COLOR_GREEN = Color.parseColor("#07c404");
    private static final int COLOR_YELLOW = Color.parseColor("#ffcd03");

    private volatile boolean isPermanent;
    private String letter;
    private int code;
    private TextSprite codeText, letterText;
    private CryptoGameScene scene;
    private volatile String userLetter;
    private ParticleSystem particle;

    public CodeTile(CryptoGameScene scene, float x, float y) {
        super(x, y, scene.tx("cell"));
        this.scene = scene;
        codeText = new TextSprite(Fonts.arialBold, "", 24, Color.WHITE, width, 0);
        codeText.setAlign(Align.RIGHT_TOP);
        letterText = new TextSprite(Fonts.arialBold, "", 32, COLOR_YELLOW, width / 2, height / 2);
        letterText.setShadow(2, -2, 2, Color.BLACK);

        addChilds(codeText, letterText);
        scene.addTouchArea(this);
    }

    /**
     * Code 0 marks a character with no code. Its own character is shown in white on the empty-cell
     * texture, and the cell stops taking touches. Any other code shows the number and hides the
     * letter.
     */
    public void setValue(String letter, int code) {
        this.letter = String.valueOf(letter);
        this.code = code;
        letterText.setText(letter);
        codeText.setText(String.valueOf(code));
        letterText.setVisible(code == 0);
        codeText.setVisible(code != 0);
        if (code == 0) {
            updateTexture(scene.tx("cell_empty"));
            scene.removeTouchArea(this);
            letterText.setTextColor(Color.WHITE);
        }
    }

    public void reset() {
        userLetter = null;
        letterText.setVisible(false);
        codeText.setVisible(true);
    }

    public int getCode() {
        return code;
    }

    public boolean isConstant() {
        return code == 0;
    }

    /**
     * This holds for code 0 cells whether or not a letter was placed. For any other cell the
     * placed letter must equal the stored one exactly.
     */
    public boolean isValidLetter() {
        return letter.equals(userLetter) || code == 0;
    }

    public boolean hasUserLetter() {
        return userLetter != null;
    }

    public boolean isPermanent() {
        return isPermanent;
    }

    public String getUserLetter() {
        return userLetter;
    }

    public void setUserLetter(String letter) {
        letterText.setText(letter);
        this.userLetter = letter;
        letterText.setVisible(true);
        codeText.setVisible(false);
    }

    public void setUserLetterPermanent(String letter) {
        setUserLetter(letter);
        isPermanent = true;
        letterText.setTextColor(COLOR_GREEN);
    }

    public void showValidLetter() {
        setUserLetterPermanent(letter);
        showParticles();
    }

    @Override
    public void onTouchDown(float x, float y) {
        // Only a placed letter that is not permanent can be taken back. The scene receives the
        // screen point of the touch so the letter tile can start its return from there.
        if (userLetter != null && !isPermanent) {
            scene.onResetLetter(code, userLetter, getScreenRect().left + x, getScreenRect().top + y);
            userLetter = null;
        }
    }

    /**
     * The particle system is added to the scene, not to this tile. It fades from alpha 1 to 0 over
     * 200 ms, starting 500 ms in, and removes itself from the scene on its FINISHED event.
     */
    private void showParticles() {
        CircleEmitter emitter = new CircleEmitter(getScreenRect().centerX(), getScreenRect().centerY(), getWidth());
        particle = new ParticleSystem(20, emitter,
                new Sprite(0, 0, scene.ltxn("gfx/star_small.png")));
        particle.setEventListener(new IParticleEventListener() {
            @Override
            public void onParticleSystemEvent(ParticleSystem.ParticleSystemEvent event) {
                if (event == ParticleSystem.ParticleSystemEvent.FINISHED) {
                    scene.removeChild(particle);
                }
            }
        });
        scene.addChild(particle);

        scene.addAnime(new AnimeAlpha(particle, 1, 0, 200).setDelay(500));
        particle.setDuration(500);
        particle.start();
    }
}
