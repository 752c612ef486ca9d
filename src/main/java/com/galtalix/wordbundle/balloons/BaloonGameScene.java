/*
 * Runs the balloon word game. Boxes carrying words rise from the bottom of the screen. Clicking a
 * box loads its word into the letters panel, and rebuilding that word drops the box and, in normal
 * mode, adds a score. A box that reaches the top is lost; in challenge mode the third loss ends
 * the game, while in normal mode a 3-minute countdown ends it. A repeating animation spawns boxes
 * while fewer than three are in play, and every level+3 solved words raises the level, which
 * lengthens words and shortens rise times. clear() resets all shared state before each game and
 * after game over.
 */
package com.galtalix.wordbundle.balloons;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.anime.Anime;
import com.galtalix.afgl.anime.AnimeAlpha;
import com.galtalix.afgl.anime.AnimeEmpty;
import com.galtalix.afgl.anime.AnimeTransition;
import com.galtalix.afgl.anime.FinishListener;
import com.galtalix.afgl.audio.SoundEngine;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.afgl.helpers.RND;
import com.galtalix.afgl.helpers.SyncStorage;
import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.views.SceneView;
import com.galtalix.lib.WordsDb;
import com.galtalix.wordbundle.Fonts;
import com.galtalix.wordbundle.R;
import com.galtalix.wordbundle.Settings;
import com.galtalix.wordbundle.SoundPlayer;
import com.galtalix.wordbundle.common.BaseDialog;
import com.galtalix.wordbundle.common.ControlsPanel;
import com.galtalix.wordbundle.common.DialogGameOverWithList;
import com.galtalix.wordbundle.common.DialogHelp;
import com.galtalix.wordbundle.common.TouchGridHelper;

import java.util.ArrayList;

public class BaloonGameScene extends SceneView 
						           	   implements BoxSprite.BoxListener,
						           	   			  LettersPanel.LettersPanelListener,
						           	   			  ControlsPanel.TimerUpdateListener,
						           	   			  ControlsPanel.PauseListener {
	/**
	 * Parent of every box sprite; it is registered with the controls so it pauses with the timer.
	 */
	private Panel boxPanel;
	private LettersPanel letters;
	private BoxSprite selectedBox;
	/**
	 * Boxes currently in play, kept in step with boxPanel's children; its size caps spawning at
	 * three and drives the pause and clear loops.
	 */
	private SyncStorage<BoxSprite> balloons;
	/**
	 * Words already handed out this game, so that makeWord avoids repeats.
	 */
	private ArrayList<String> wordsCache;
	private ControlsPanel controls;
	private BalloonsPanel balloonsPanel;
	
	/**
	 * Each game starts at level 1 because startNewGame raises it from 0; addBox reads it to pick
	 * word length and rise duration.
	 */
	private volatile int level;
	/**
	 * Words solved in the current level; it returns to 0 when level+3 is reached.
	 */
	private volatile int solvedCount;
	private volatile long lastBoxAddTime;
	/**
	 * Challenge-mode boxes that reached the top, minus lives regained; it is never lowered below
	 * 0.
	 */
	private volatile int lostCount;
	/**
	 * Rise duration in ms of the newest box, also used to space out spawns.
	 */
	private volatile int lastBoxSpeed;
	/**
	 * Timer value at which the last life was given back.
	 */
	private volatile long lifeTime;

	private AnimeEmpty balloonAnime;
	private AnimeAlpha animeMisses;
		
	private int words;
	/**
	 * elapsedRealtime of the last box selection, the base for the speed bonus.
	 */
	private long wordTime;
	
	public enum Mode {
		NORMAL,
		CHALLENGE
	}
	
	private BaseDialog.OnDismissListener dialogListener;
	private Mode mode = Mode.NORMAL;
	
	public BaloonGameScene(BaseGameActivity activity, Mode mode) {
		super(activity);
		addChild(new Sprite(300, 512, tx("bg")));
		this.mode = mode;
		
		boxPanel = new Panel(0, 0);
		letters = new LettersPanel(this, this, 300, 874, 600, 200);
		balloons = new SyncStorage<BoxSprite>();
		wordsCache = new ArrayList<String>();
		
		Sprite header = new Sprite(0, 0, tx("header"));
		header.setAlign(Align.LEFT_TOP);
		
		balloonsPanel = new BalloonsPanel(this, 160, 40, tx("balloon"));
		balloonsPanel.setScale(0.6f);
		balloonsPanel.setVisible(false);
		
		controls = new ControlsPanel(this, 300, 50, DialogHelp.Game.BALLOONS);
		controls.setTimerUpdateListener(this);
		controls.addToPause(boxPanel);
		controls.addToPause(letters);
		controls.addChild(balloonsPanel);
		controls.setPauseListener(this);
		header.addChild(controls);
		
		addChilds(boxPanel, letters, header);
		
		dialogListener = new BaseDialog.OnDismissListener() {			
			@Override
			public void onDismiss(BaseDialog dialog, int status) {
				// OK restarts from level 1 (level is set to 0 before startNewGame raises it); HOME
				// closes the scene.
				switch(status) {
					case BaseDialog.STATUS_OK:
						level = 0;
						startNewGame();
						break;
					case BaseDialog.STATUS_HOME:
						finish();
						break;
				}
			}
		};
	}
	
	@Override
	public void onStart(Intent intent) {
		super.onStart(intent);
		
		level = 0;
		
		controls.pauseTimer();
		
		if (mode == Mode.NORMAL) {
			// Normal mode counts down 180000 ms; challenge mode counts up with the score hidden
			// and the lives panel shown.
			controls.changeTimerType(ControlsPanel.TimerType.DOWN, 180000);
			balloonsPanel.setVisible(false);
		} else {
			controls.changeTimerType(ControlsPanel.TimerType.NORMAL, 0);
			controls.hideScore();
			balloonsPanel.setVisible(true);
		}
		
		startNewGame();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		letters.onResume();
		SoundEngine.getInstance().play(R.raw.bg_cattails);
	}
	
	@Override
	public void onPause() {		
		SoundEngine.getInstance().pause();
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (balloonAnime != null) {
			balloonAnime.stop();
		}
		// The spawn loop is stopped before the scene is unloaded.
		context.unloadScene(this);
	}
	
	public Texture tx(String name) {
		// For example, tx("box1") loads "gfx/baloon/box1.png".
		return ltxn("gfx/baloon/" + name + ".png");
	}
	
	@Override
	public void onBoxAtTop(BoxSprite box) {
		// If the panel still holds this box's word, it is cleared with the selection, since the
		// box is being removed.
		if (box.getText().equalsIgnoreCase(letters.getWord())) {
			letters.clearWithParticles();
			selectedBox = null;
		}
		removeBox(box);
		if (mode == Mode.CHALLENGE) {
			lostCount++;
			balloonsPanel.decrease();
			// The third lost box ends the game, and the game-over sound then plays instead of the
			// pop.
			if (lostCount == 3) {
				onGameOver();
			} else {
				SoundPlayer.playBalloonPop();
			}
		} else {
			SoundPlayer.playBalloonPop();
		}
	}
	
	@Override
	public void onBoxAtBottom(BoxSprite box) {
		removeBox(box);
	}
	
	@Override
	public void onBoxClick(BoxSprite box) {
		// Clicking the selected box again does nothing, so wordTime is not restarted.
		if (selectedBox != box) {
			SoundPlayer.playClick();
			if (selectedBox != null) {
				selectedBox.setAlpha(1.f);
			}
			letters.setWord(box.getText());
			selectedBox = box;
			selectedBox.setAlpha(0.6f);
			boxPanel.bringToFront(selectedBox);
			// Start of the speed-bonus window for this word.
			wordTime = SystemClock.elapsedRealtime();
		}
	}
	
	@Override
	public void onWordReady(String word) {
		// Only a match with the selected box counts; the box then falls and onBoxAtBottom removes
		// it.
		if (selectedBox != null &&
			selectedBox.getText().equalsIgnoreCase(word)) {
			selectedBox.setAlpha(1.f);
			selectedBox.moveDown();
			selectedBox = null;
			letters.clearWithAnime();
			
			words++;
			
			Settings.getInstance().putWordGuess(Settings.Game.BALLOONS);
			
			if (mode == Mode.NORMAL) {
				// Example: a 3-letter word whose letter scores sum to 5 gives 50, plus 30 if
				// solved within 1.2 s (3 × 0.4) of clicking its box, for 80.
				int score = 0;
				int len = word.length();
				for (int i = 0; i < len; i++) {
					score += TouchGridHelper.Char.valueOf(word.substring(i, i + 1).toUpperCase()).score;
				}
				score *= 10;
				if ((SystemClock.elapsedRealtime() - wordTime) / 1000.f < len * 0.4f) {
					score += len * 10;
				}
				controls.addScore(score);
				showBonusAnime(score);
			}
			
			// Level 1 ends after 4 words, level 2 after 5; the new level only affects boxes added
			// later.
			if (++solvedCount == level + 3) {
				onLevelComplete();
			}
		}
	}
	
	private void showBonusAnime(final int score) {
		// The text rises 50 px over 1000 ms, fades over its last 200 ms and is removed when the
		// fade ends.
		TextSprite text = new TextSprite(Fonts.agBold, "+" + score, 32, Color.WHITE, 300.f, 1000.f);
		addChild(text);
		addAnime(new AnimeTransition(text, 0, -50.f, 1000));
		AnimeAlpha anime = new AnimeAlpha(text, 1.f, 0.f, 200);
		anime.setDelay(800);
		anime.setFinishListener(new FinishListener() {
			@Override
			public void onAnimeFinish(Entity entity) {
				removeChild(entity);
			}
		});
		addAnime(anime);
	}
	
	/**
	 * Draws words of random length in min..max, up to 20 tries, until one is not in the cache; if
	 * every try repeats, the cache is cleared and the last word is returned without being cached.
	 */
	private String makeWord(int min, int max) {
		int cnt = 0;
		boolean valid = false;
		String word;
		do {
			word = WordsDb.getRandomWord(RND.getRandomBetweenIncluded(min, max)).toLowerCase();
			if (wordsCache.contains(word)) {
				valid = false;
			} else {
				valid = true;
				wordsCache.add(word);
			}
		} while (!valid && ++cnt < 20);
		if (!valid) {
			wordsCache.clear();
		}
		return word;
	}
	
	private void addBox() {
		lastBoxAddTime = SystemClock.elapsedRealtime();
		
		int min;
		int max;
		
		// Word length: 3–4 letters below level 3, 4–5 below level 5, then 5.
		if (level < 3) {
			min = 3; max = 4;
		} else if (level < 5) {
			min = 4; max = 5;
		} else {
			min = 5; max = 5;
		}
		
		// The box starts at y 1200 with x in 100..499.
		BoxSprite box = BoxSprite.make(this, this, BoxSprite.rnd.nextInt(400) + 100, 1200, makeWord(min, max));
		
		boxPanel.addChild(box);
		// Rise duration: 20–30 s at level 1, 20–25 s at level 2, 15–20 s at levels 3–4, then 13–15
		// s.
		if (level == 1) {
			min = 20; max = 30;
		} else if (level < 3) {
			min = 20; max = 25;
		} else if (level < 5) {
			min = 15; max = 20;
		} else{
			min = 13; max = 15;
		}
		
		int speed = RND.getRandomBetweenIncluded(min, max) * 1000;
		
		box.moveUp(speed);
		balloons.add(box);
		addTouchArea(box);
		// With no word being built, the new box is clickable at once; otherwise it waits until its
		// rise enables it at y 900.
		if (letters.isEmpty()) {
			box.setEnabled(true);
		}
		lastBoxSpeed = speed; 
	}
	
	private void removeBox(BoxSprite box) {
		boxPanel.removeChild(box);
		balloons.remove(box);
	}
	
	private void startNewGame() {
		// Old boxes and counters are cleared before the level is raised and the spawn loop
		// rebuilt.
		clear();
		if (mode == Mode.CHALLENGE) {
			balloonsPanel.reset();
		}
		controls.resumeTimer();
		level++;				
		
		balloonAnime = new AnimeEmpty(100) {
			@Override
			public void onModify(float progress) {
				if (progress < 1.f) return;
				
				boolean canAdd = false;
				long dt = SystemClock.elapsedRealtime() - lastBoxAddTime;
				// Example: if the last box rises in 20000 ms and the draw is 4, the next box may
				// come 5000 ms after the last one.
				if (dt > lastBoxSpeed / RND.getRandomBetweenIncluded(3, 6)) {
					canAdd = true;
				}
				if (balloons.size() < 3 && canAdd) {
					addBox();
				}
			}
		};
		// repeat endlessly, checking on every cycle whether a new box can be added
		balloonAnime.setRepeatCount(Anime.INFINITE);
		balloonAnime.setRepeatMode(Anime.RESTART);
		addAnime(balloonAnime);
		addBox();
	}
	
	private void clear() {		
		if (balloonAnime != null) {
			balloonAnime.stop();
		}
		wordsCache.clear();
		// Stopping each box clears its animation listeners, so removed boxes never report reaching
		// the top or bottom.
		for (int i = 0; i < balloons.size();i++) {
			BoxSprite b = balloons.get(i);
			b.stop();
		}		
		boxPanel.removeChilds();
		balloons.clear();
		letters.clear();
		selectedBox = null;
		solvedCount = 0;
		lostCount = 0;
		lifeTime = 0;
		words = 0;
		controls.setScore(0L);
		controls.pauseTimer();
		controls.resetTimer();
	}
	
	private void onLevelComplete() {
		solvedCount = 0;
		level++;
	}
	
	private void onGameOver() {
		SoundPlayer.playTime();
		
		// Results are stored per mode: score and top ten in normal mode, elapsed time in challenge
		// mode.
		Settings.getInstance().putGameWin(Settings.Game.BALLOONS);
		
		DialogGameOverWithList dlg;
		if (mode == Mode.NORMAL) {
			long score = controls.getScore();
			Settings.getInstance().putScore(Settings.Game.BALLOONS, score);
			Settings.getInstance().updateTopTen(Settings.Game.BALLOONS_NORMAL, score);
			dlg = new DialogGameOverWithList(context, "Game over", Settings.Game.BALLOONS_NORMAL, DialogGameOverWithList.ValueFormat.SCORE, score);
			controls.sendScore();
		} else {
			long time = controls.getTimeLong();
			Settings.getInstance().putTime(Settings.Game.BALLOONS, time, false);
			Settings.getInstance().updateTopTen(Settings.Game.BALLOONS_CHALLENGE, time);
			dlg = new DialogGameOverWithList(context, "Game over", Settings.Game.BALLOONS_CHALLENGE, DialogGameOverWithList.ValueFormat.TIME, time);
		}
		dlg.setOnDismissListener(dialogListener);
		showDialogScene(dlg);
		// The board is cleared once the dialog is shown; play resumes only through dialogListener.
		clear();
	}
	
	@Override
	public void onTimer100msTick(float pct) {
		if (pct == 0.f) {
			onGameOver();
		}
		if (mode == Mode.CHALLENGE) {
			long time = controls.getTimeLong();
			boolean needIncrease = false;
			// Lives come back at 45 s, 90 s and at odd whole minutes from 3 on; for example,
			// 300000 ms gives min 5, which is odd and exact, while 240000 ms gives min 4, which is
			// even, so no life.
			if (time != 45000 && time != 90000) {
				long min = time / 60000;
				if (min >= 3 && min % 2 != 0) {
					if (min * 60000 == time) {
						needIncrease = true;
					}
				}
			} else {
				needIncrease = true;
			}
			// the time changes once a second: only the first of that second's ten ticks gives the life back
			if (needIncrease && time != lifeTime) {
				lifeTime = time;
				lostCount--;
				if (lostCount < 0) lostCount = 0;
				balloonsPanel.increase();
			}
		}
	}
	
	@Override
	public void onPauseChange(boolean isPaused) {
		// Before the first game starts there are no boxes to pause.
		if (balloonAnime == null) return;
		if (isPaused) {
			this.balloonAnime.pause();
		} else {
			this.balloonAnime.resume();
		}
		// Boxes are disabled while paused so they cannot be selected; resuming enables those that
		// were enabled before.
		int s = balloons.size();
		for (int i = 0; i < s;i++) {
			BoxSprite b = balloons.get(i);
			if (isPaused) {
				b.pause();
			} else {
				b.resume();
			}
		}
	}
}
