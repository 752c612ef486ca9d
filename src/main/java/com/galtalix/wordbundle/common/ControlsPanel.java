/*
 * Top bar of a game scene: score text, a timer, home and help buttons, and pause handling. It owns
 * a TimerAnime that counts up or down and calls back each tick to refresh the score and time.
 * Every 100 it also reports elapsed progress to a TimerUpdateListener. Tapping the timer pauses
 * and shows "Game paused". The help button pauses and opens DialogHelp, whose dismiss resumes only
 * when no pause text exists. Both paths share isPaused, and entities passed to addToPause fade out
 * and are disabled while paused.
 */
package com.galtalix.wordbundle.common;

import com.galtalix.afgl.anime.AnimeAlpha;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.afgl.entity.widgets.DownSprite;
import com.galtalix.afgl.interfaces.EntityClickListener;
import com.galtalix.afgl.views.SceneManager;
import com.galtalix.afgl.views.SceneView;
import com.galtalix.wordbundle.Fonts;
import com.galtalix.wordbundle.SoundPlayer;

import java.util.ArrayList;

public class ControlsPanel extends Panel implements TimerAnime.TimerListener {

	public enum TimerType {
		NORMAL, DOWN
	};

	public interface TimerUpdateListener {
		void onTimer100msTick(float percent);
	}

	public interface PauseListener {
		void onPauseChange(boolean pause);
	}

	/**
	 * Vertical position of the "Game paused" text.
	 */
	private float pauseY = 512;
	private PauseListener pauseListener;
	private ArrayList<Entity> childrenToPause = new ArrayList<Entity>();
	protected ScoreTextSprite scoreText;
	protected TimerSprite timerText;
	private DownSprite btnHelp;
	private long score = 0;
	private long bestScore;
	private SceneView scene;
	private TimerType timerType;
	/**
	 * During a countdown, ticks at or below this remaining time play a ticking sound and pulse the
	 * timer.
	 */
	private long timerLow = 15000;
	private TimerUpdateListener updateListener;
	private DialogHelp help;
	/**
	 * Set false by resumeTimer; the next help tap skips its click sound and sets it back to true.
	 */
	private boolean playClickOnPause = true;

	public ControlsPanel(final SceneView sc, float x, float y, DialogHelp.Game game) {
		super(x, y, 600, 100);
		scene = sc;
		scoreText = new ScoreTextSprite(scene, 210, 45);
		timerText = new TimerSprite(scene, 410, 45);

		DownSprite btnHome = new DownSprite(50, 45, 2, scene.ltxn("gfx/btn_home.png"));
		scene.addTouchArea(btnHome);
		btnHome.setOnClickListener(new EntityClickListener() {
			@Override
			public void onClick(Entity entity) {
				SoundPlayer.playClick();
				SceneManager.getInstance().back();
			}
		});

		help = new DialogHelp(sc.context, game);
		help.setOnDismissListener(new BaseDialog.OnDismissListener() {
			@Override
			public void onDismiss(BaseDialog dialog, int status) {
				// Only a pause without pause text ends here; if the player had paused via the
				// timer, the game stays paused after help closes.
				if (textPause == null) {
					isPaused = false;
					timer.resume();
					timerText.showPause();
					for (Entity e : childrenToPause) {
						scene.addAnime(new AnimeAlpha(e, 0.001f, 1, 250));
						e.setEnabled(true);
					}
					if (pauseListener != null)
						pauseListener.onPauseChange(isPaused);
				}
			}
		});

		btnHelp = new DownSprite(550, 45, 2, scene.ltxn("gfx/btn_help.png"));
		scene.addTouchAreas(btnHelp, timerText);
		btnHelp.setOnClickListener(new EntityClickListener() {
			@Override
			public void onClick(Entity entity) {
				if (playClickOnPause)
					SoundPlayer.playClick();

				// Help pauses only if the game is running; it always opens the dialog.
				if (isPaused == false) {
					isPaused = true;
					timerText.showPlay();
					timer.pause();
					for (Entity e : childrenToPause) {
						scene.addAnime(new AnimeAlpha(e, 1, 0.001f, 250));
						e.setEnabled(false);
					}
					if (pauseListener != null)
						pauseListener.onPauseChange(isPaused);
				}
				sc.showDialogScene(help);
				playClickOnPause = true;
			}
		});

		timerText.setOnClickListener(new EntityClickListener() {
			@Override
			public void onClick(Entity entity) {
				SoundPlayer.playClick();
				// Toggles, and the listener hears the new state before the visuals change.
				isPaused = !isPaused;
				if (pauseListener != null)
					pauseListener.onPauseChange(isPaused);
				if (isPaused) {
					timerText.showPlay();
					// Text starts almost transparent and fades in over 250.
					textPause = new TextSprite(Fonts.arialBold, "Game paused", 48, -1, 300, pauseY);
					textPause.setAlpha(0.0001f);
					textPause.setStroke(1, 1, 0xff000000);
					scene.addChild(textPause);
					scene.addAnime(new AnimeAlpha(textPause, 0.0001f, 1, 250));
					timer.pause();
					for (Entity e : childrenToPause) {
						scene.addAnime(new AnimeAlpha(e, 1, 0.001f, 250));
						e.setEnabled(false);
					}
				}
				else {
					if (textPause != null)
						scene.removeChild(textPause);
					textPause = null;
					timer.resume();
					timerText.showPause();
					for (Entity e : childrenToPause) {
						scene.addAnime(new AnimeAlpha(e, 0.001f, 1, 250));
						e.setEnabled(true);
					}
				}
			}
		});

		addChilds(scoreText, timerText, btnHome, btnHelp);
		// Every panel starts with a count-up timer.
		changeTimerType(TimerType.NORMAL, 0);
	}

	public void changeTimerType(TimerType type, long startTime) {
		timerType = type;
		// The old timer is stopped before it is replaced; startTime is only used by the countdown
		// timer.
		if (timer != null)
			timer.stop();
		if (type == TimerType.NORMAL)
			timer = new TimerAnime(this);
		else
			timer = new DownTimerAnime(this, startTime);
		scene.addAnime(timer);
	}

	public void setPauseListener(PauseListener l) {
		pauseListener = l;
	}

	public void setTimerLowRange(long time) {
		timerLow = time;
	}

	public boolean isPaused() {
		return isPaused;
	}

	public void setPauseY(float y) {
		pauseY = y;
	}

	public void addToPause(Entity e) {
		childrenToPause.add(e);
	}

	public void setScore(long score) {
		// bestScore only ever rises, so it holds the highest score seen.
		if (score > bestScore)
			bestScore = score;
		this.score = score;
		scoreText.setScore(score);
	}

	public void hideScore() {
		scoreText.setVisible(false);
	}

	public long getScore() {
		return score;
	}

	public long getBestScore() {
		return bestScore;
	}

	public void addScore(long score) {
		this.score += score;
		if (this.score > bestScore)
			bestScore = this.score;
		scoreText.setScore(this.score);
	}

	public void pauseTimer() {
		// Stops the timer only: no fade, no disabling and no listener call.
		isPaused = true;
		timer.pause();
	}

	public void resumeTimer() {
		if (isPaused) {
			// a pause made by tapping the timer ends too: without its text, the help dialog's
			// dismiss below brings the paused entities back
			if (textPause != null)
				scene.removeChild(textPause);
			textPause = null;
			// dismiss help dialog if shown
			playClickOnPause = false;
			// Dismissing with status 0 triggers the help dismiss listener above, which resumes
			// faded entities now that textPause is null.
			help.dismiss(0);
		}

		// Runs whether or not the game was paused.
		isPaused = false;
		timer.resume();
	}

	public void resetTimer() {
		timer.reset();
	}

	public void resetTimer(long startTime) {
		timer.setInitialTime(startTime);
		timer.reset();
	}

	public String getTime() {
		return timer.getTimeStr();
	}

	public long getTimeLong() {
		return timer.getTime();
	}

	public String getDownTime() {
		// Remaining countdown time; an initial time of 60000 with 45000 counted gives 15000,
		// formatted by convertToString.
		return TimerAnime.convertToString(timer.getInitialTime() - timer.getTime());
	}

	public long getDownTimeLong() {
		return timer.getInitialTime() - timer.getTime();
	}

	/**
	 * Declared here but used by the listeners built in the constructor.
	 */
	private volatile TextSprite textPause;
	protected TimerAnime timer;
	private boolean isPaused;

	public void setTimerUpdateListener(TimerUpdateListener l) {
		updateListener = l;
	}

	@Override
	public void onTimerTick(TimerAnime timer) {
		scoreText.setScore(score);
		// With no timer the display shows "00:00".
		String s = timer == null ? "00:00" : timer.getTimeStr();
		timerText.setTime(s);
		if (timerType == TimerType.DOWN) {
			// Only for a countdown, and only while the time is above 0 and no more than timerLow.
			if (timer != null && timer.getTime() != 0 && timer.getTime() <= timerLow) {
				SoundPlayer.playClockTicking();
				timerText.pulse();
			}
		}
	}

	public void sendScore() {

	}

	@Override
	public void onTimerTick100ms(TimerAnime timer) {
		if (updateListener != null) {
			long time = timer.getTime100ms();
			// Progress as 1 minus the 100-step time over the initial time: 300 of 1000 gives 0.7.
			float percent = 1 - time * 1.0f / timer.getInitialTime();
			updateListener.onTimer100msTick(percent);
		}
	}

}
