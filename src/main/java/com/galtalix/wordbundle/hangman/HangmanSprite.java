/*
 * Shows the gallows frame for the current miss count using textures h0 to h10. A step outside
 * 0..10 leaves the frame unchanged.
 */
package com.galtalix.wordbundle.hangman;

import com.galtalix.afgl.entity.Sprite;

public class HangmanSprite extends Sprite {
    private HangmanGameScene scene;

    public HangmanSprite(HangmanGameScene scene, float x, float y) {
        super(x, y, scene.tx("h0"));
        this.scene = scene;
    }

    public void setStep(int step) {
        if (step <= 10 && step >= 0) {
            updateTexture(scene.tx("h" + step));
        }
    }
}
