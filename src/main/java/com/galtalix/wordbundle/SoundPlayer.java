/*
 * Gives the game one static call per sound effect, each passing a raw resource id to the shared
 * SoundEngine's playSFX. SFX gathers the same effect ids in one array for code that needs them
 * all.
 */
package com.galtalix.wordbundle;

import com.galtalix.afgl.audio.SoundEngine;

public class SoundPlayer {

  /**
   * Holds each of the nine ids the play methods below use.
   */
  public static final int[] SFX = { 
    R.raw.click,
    R.raw.next,
    R.raw.no,
    R.raw.ok,
    R.raw.time,
    R.raw.applause,
    R.raw.clock_ticking,
    R.raw.balloon_pop,
    R.raw.balloon_inflate,
  };
  
  public static void playClick() {
    SoundEngine.getInstance().playSFX(R.raw.click);
  }
  
  public static void playApplause(){
    SoundEngine.getInstance().playSFX(R.raw.applause);
  }
  
  public static void playOk(){
    SoundEngine.getInstance().playSFX(R.raw.ok);
  }
  
  public static void playTime() {
    SoundEngine.getInstance().playSFX(R.raw.time);
  }

  public static void playClockTicking(){
    SoundEngine.getInstance().playSFX(R.raw.clock_ticking);
  }

  public static void playNo() {
    SoundEngine.getInstance().playSFX(R.raw.no);
  }

  public static void playSwap() {
    // The swap effect plays the next resource.
    SoundEngine.getInstance().playSFX(R.raw.next);
  }
  
  public static void playBalloonPop() {
    SoundEngine.getInstance().playSFX(R.raw.balloon_pop);
  }
  
  public static void playBalloonInflate() {
    SoundEngine.getInstance().playSFX(R.raw.balloon_inflate);
  }
}
