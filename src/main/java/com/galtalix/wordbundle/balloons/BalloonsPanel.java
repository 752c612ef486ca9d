/*
 * Shows a level from 0 to 3 as three balloon sprites laid side by side, each visible balloon
 * counting one. Lowering the level pops the rightmost visible balloon with a short star particle
 * burst; raising it fades the next balloon in. The anime field holds the current fade-in, so any
 * later change or reset stops it first and only one fade runs.
 */
package com.galtalix.wordbundle.balloons;

import com.galtalix.afgl.anime.Anime;
import com.galtalix.afgl.anime.AnimeAlpha;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.particles.IParticleEventListener;
import com.galtalix.afgl.particles.ParticleSystem;
import com.galtalix.afgl.particles.emitters.CircleEmitter;
import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.views.SceneView;

public class BalloonsPanel extends Panel {

  private SceneView scene;
  private Sprite b1;
  private Sprite b2;
  private Sprite b3;
  private int level;
  private ParticleSystem particle;
  private Anime anime;

  /**
   * Each sprite starts at the previous one's right edge, all on row 0, and reset then shows all
   * three at level 3.
   */
  public BalloonsPanel(SceneView scene, float x, float y, Texture tex) {
    super(x, y);
    this.scene = scene;
    float xPos = 0;
    float yPos = 0;
    b1 = new Sprite(xPos, yPos, tex);
    xPos += b1.getWidth();
    b2 = new Sprite(xPos, yPos, tex);
    xPos += b2.getWidth();
    b3 = new Sprite(xPos, yPos, tex);
    
    this.addChilds(b1, b2, b3);
    reset();
  }
  
  /**
   * Restores full alpha and level 3 directly, with no particles or fade.
   */
  public void reset(){
    if(anime != null)anime.stop();
    b1.setAlpha(1);
    b2.setAlpha(1);
    b3.setAlpha(1);
    level = 3;
  }

  public void increase() {
    if (level < 3) {
      setLevel(level + 1);
    }
  }

  public void decrease() {
    if (level > 0) {
      setLevel(level - 1);
    }
  }

  private void showParticles(Sprite s) {
    // FIND ANCHOR COORDINATES FOR A PARTICLE
    float x = s.getScreenRect().centerX();
    float y = s.getScreenRect().centerY();
    // BUILD AN EMITTER
    CircleEmitter anim = new CircleEmitter(x, y, s.getWidth());
    // the listener removes this burst's own system, not a newer one kept in the field
    final ParticleSystem particle = this.particle = new ParticleSystem(20, anim, new Sprite(0, 0, scene.ltxn("gfx/star_small.png")));
    particle.setEventListener(new IParticleEventListener() {
      @Override
      public void onParticleSystemEvent(ParticleSystem.ParticleSystemEvent event) {
        if (event == ParticleSystem.ParticleSystemEvent.FINISHED) {
          scene.removeChild(particle);
        }
      }
    });
    scene.addChild(particle);
    // The burst emits for 250 while the whole system fades from 1 to 0 over 200 after a 250 delay;
    // the FINISHED event then removes it from the scene.
    scene.addAnime(new AnimeAlpha(particle, 1, 0, 200).setDelay(250));
    particle.setDuration(250);
    particle.start();
  }

  private void setLevel(int n) {
    if (n < 0 || n > 3) {
      return;
    }

    // setLevel is reached only from increase and decrease, so n differs from level by one; isInc
    // decides whether the balloon at the new edge fades in or pops. Example: from level 3,
    // decrease calls setLevel(2), isInc is false, b1 and b2 stay opaque and b3 pops.
    boolean isInc = level < n ? true : false;
    level = n;

    switch (n) {
      case 0:
        animateDown(b1);
        b2.setAlpha(0);
        b3.setAlpha(0);
        break;
      case 1:
        if (isInc) {
          animateUp(b1);
          b2.setAlpha(0);
          b3.setAlpha(0);
        } else {
          b1.setAlpha(1);
          animateDown(b2);
          b3.setAlpha(0);
        }
        break;
      case 2:
        if (isInc) {
          b1.setAlpha(1);
          animateUp(b2);
          b3.setAlpha(0);
        } else {
          b1.setAlpha(1);
          b2.setAlpha(1);
          animateDown(b3);
        }
        break;
      case 3:
        b1.setAlpha(1);
        b2.setAlpha(1);
        animateUp(b3);
        break;
    }
  }

  private void animateDown(Sprite s) {
    if(anime != null) anime.stop();
    s.setAlpha(0.0001f);
    BalloonsPanel.this.showParticles(s);
  }

  private void animateUp(Sprite s) {
    if(anime != null) anime.stop();
    // Starting from the sprite's current alpha lets a balloon popped to near zero fade back to 1
    // over 500.
    anime = new AnimeAlpha(s, s.getAlpha(), 1, 500);
    scene.addAnime(anime);
  }

}
