/*
 * The Word Jumble game screen. onStart resets the score and calls startNewGame, which builds a
 * level in a 500 ms task through initWords and restarts the countdown. The player picks tiles and
 * presses check; checkWord matches the picked word against level.words, fills the first free
 * answer slot of that length, adds its score, and ends the round once every slot is answered. Time
 * running out, Give up and Done each open a dialog; in all three, OK starts a new game and home
 * finishes the scene. words.get(0) is the slot for level.words[0], the source word, which is
 * starred and scores the most.
 */
package com.galtalix.wordbundle.wordjumble;

import android.content.Intent;
import android.util.Log;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.anime.Anime;
import com.galtalix.afgl.anime.AnimeAlpha;
import com.galtalix.afgl.audio.SoundEngine;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.ButtonTextSprite;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.afgl.entity.ProgressorSprite;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.widgets.DownSprite;
import com.galtalix.afgl.helpers.Task;
import com.galtalix.afgl.interfaces.EntityClickListener;
import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.views.SceneView;
import com.galtalix.wordbundle.Fonts;
import com.galtalix.wordbundle.R;
import com.galtalix.wordbundle.Settings;
import com.galtalix.wordbundle.SoundPlayer;
import com.galtalix.wordbundle.common.BaseDialog;
import com.galtalix.wordbundle.common.ControlsPanel;
import com.galtalix.wordbundle.common.DialogGameOverWithList;
import com.galtalix.wordbundle.common.DialogHelp;
import com.galtalix.wordbundle.common.DialogLoose;
import com.galtalix.wordbundle.common.TouchGridHelper;

import java.util.ArrayList;

public class WordJumbleGameScene extends SceneView implements EntityClickListener, ControlsPanel.TimerUpdateListener
{
	private DownSprite btnCheck, btnShuffle;
	/**
	 * Ids read by the onClick switch to tell the buttons apart.
	 */
	private static final int BTN_CHECK = 1;
	private static final int BTN_SHUFFLE = 3;
	private static final int BTN_GIVEUP = 4;
	private static final int BTN_DONE = 5;
	private LettersPanel lettersPanel;
	private Panel wordsPanel;
    private ControlsPanel controls;
	private ArrayList<WordSprite> words;
	private Level level;
	private String answer;
	private BaseDialog.OnDismissListener dialogListener;
	ButtonTextSprite btnGiveUp;
	ButtonTextSprite btnDone;
    private DialogLoose dlgLoose;


	public WordJumbleGameScene(BaseGameActivity context)
    {
        super(context);
		addChild(new Sprite(300, 512, tx("bg")));
		wordsPanel = new Panel(300, 400, 600, 600);
		words = new ArrayList<>();
		addChild(wordsPanel);

		btnCheck = new DownSprite(520, 950, 2, ltxn("gfx/btn_check.png"));
		btnCheck.setId(BTN_CHECK);
		btnShuffle = new DownSprite(80, 950, 2, ltxn("gfx/btn_mix.png"));
		btnShuffle.setId(BTN_SHUFFLE);
		lettersPanel = new LettersPanel(this, 300, 870, 600, 100);

        controls = new ControlsPanel(this, 300, 45, DialogHelp.Game.WORD_JUMBLE);
        // The initial 300 s countdown is replaced by resetTimer in initWords once the word count
        // is known.
        controls.changeTimerType(ControlsPanel.TimerType.DOWN, 300 * 1000);
        controls.setTimerUpdateListener(this);

        controls.addToPause(lettersPanel);
        controls.addToPause(wordsPanel);
        controls.addToPause(btnCheck);
        controls.addToPause(btnShuffle);
        controls.setPauseY(400);
        // Shared by every dialog here; any status other than OK or home is ignored.
        dialogListener = new BaseDialog.OnDismissListener()
        {
            @Override
            public void onDismiss(BaseDialog dialog, int status)
            {
                switch (status)
                {
                    case BaseDialog.STATUS_OK:
                        startNewGame();
                        break;
                    case BaseDialog.STATUS_HOME:
                        finish();
                        break;
                }
            }
        };

		btnGiveUp = new ButtonTextSprite(110, 130, ltxn("gfx/dlg/button-d1.png"), ltxn("gfx/dlg/button-d1-p.png"), Fonts.arialBold, "Give up", 28, BaseDialog.BTN_TEXT_COLOR);
		btnGiveUp.setTextOffset(0, -3);
		btnGiveUp.setScale(0.8f);
		btnGiveUp.setId(BTN_GIVEUP);

		btnDone = new ButtonTextSprite(490, 130, ltxn("gfx/dlg/button-d1.png"), ltxn("gfx/dlg/button-d1-p.png"), Fonts.arialBold, "Done", 28, BaseDialog.BTN_TEXT_COLOR);
		btnDone.setTextOffset(0, -3);
		btnDone.setScale(0.8f);
		btnDone.setId(BTN_DONE);

		controls.addToPause(btnDone);
		controls.addToPause(btnGiveUp);


		createButton(this, btnCheck, btnShuffle, btnGiveUp, btnDone);

		addChilds(lettersPanel, controls);

		SetProgressor( new ProgressorSprite(300, 512, 1000, ltxn("gfx/spinner.png")));

		// Created once and reused for each time-up; initWords updates its answer quote for each
		// new level.
		dlgLoose = new DialogLoose(context, "Time's up");
		dlgLoose.setOnDismissListener(dialogListener);
    }

	public Texture tx(String name)
	{
		// For example, tx("bg") loads "gfx/wordjumble/bg.png"; WordSprite uses this for its "cell"
		// textures.
		return ltxn("gfx/wordjumble/" + name + ".png");
	}

    @Override
    public void onStart(Intent intent)
    {
        super.onStart(intent);
        controls.setScore(0);
        clear();
        startNewGame();
    }

    @Override
    public void onStop()
    {
        controls.sendScore();
        controls.pauseTimer();
        super.onStop();
        context.unloadScene(this);
    }

    @Override
    public void onPause()
    {
        SoundEngine.getInstance().pause();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        SoundEngine.getInstance().play(R.raw.bg_windswept);
    }

	@Override
	public void onClick(Entity entity)
	{
		switch (entity.getId())
		{
			case BTN_CHECK:
				checkWord();
				break;
			case BTN_SHUFFLE:
				SoundPlayer.playSwap();
				lettersPanel.shuffle();
				break;
			case BTN_GIVEUP:
				{
					SoundPlayer.playClick();
                    controls.pauseTimer();
					// Unlike dlgLoose, a fresh dialog is built on each give-up, quoting the
					// current answer.
					DialogLoose dlg = new DialogLoose(context, "Game over");
					dlg.setOnDismissListener(dialogListener);
					dlg.setAnswerTextQuote(answer);
					showDialogScene(dlg);
				}
				break;
			case BTN_DONE:
				SoundPlayer.playClick();
				showWellDoneDialog();
				break;
		}
	}

	private void startNewGame()
	{
        // The timer is paused and Done and Give up are hidden while the delayed task builds the
        // level behind the progressor, then both are shown again once it is ready.
        controls.pauseTimer();
		ShowProgressor();
		clear();
		
		btnDone.setVisible(false);
		btnGiveUp.setVisible(false);

		addTask(new Task(500)
		{
			@Override
			public void run()
			{
				initWords(5);
                controls.onTimerTick(null);
                controls.resumeTimer();

				btnDone.setVisible(true);
				btnGiveUp.setVisible(true);
				HideProgressor();
			}
		});
	}

	private void clear()
	{
		lettersPanel.clear();
		wordsPanel.removeChilds();
		words.clear();
		controls.setScore(0);
	}

	/**
	 * Calls makeLevel up to 21 times until a level has at least 10 words. The last attempt is kept
	 * even if it is still short.
	 */
	private void initWords(int len)
	{
		int cnt = 0;
		while (true)
		{
			level = LevelFactory.makeLevel(len);
			if (level.words.size() < 10 && cnt++ < 20)
				continue;
			break;
		}
		ArrayList<WordSprite> len5 = new ArrayList<>();
		ArrayList<WordSprite> len4 = new ArrayList<>();
		ArrayList<WordSprite> len3 = new ArrayList<>();
		for (String word : level.words)
		{
			// The len parameter is reused here for each word's length. Any length other than 4 or
			// 3 goes into len5.
			len = word.length();
			ArrayList<WordSprite> list = len5;
			if (len == 4)
				list = len4;
			else if (len == 3)
				list = len3;
			// Caps each length at 10 answer slots, and five letters at the one slot shown; extra
			// words stay valid in level.words but get no slot.
			if (list.size() < (list == len5 ? 1 : 10))
			{
				// The first slot created always belongs to level.words[0], the source word. It
				// becomes the starred top slot, and its word is the answer quoted on give-up and
				// time-up.
				boolean first = words.isEmpty();
				// самое длинное слово с ответом
				if (first)
				{
					dlgLoose.setAnswerTextQuote(word);
					answer = word;
				}
				WordSprite ws = new WordSprite(this, 0, 0, len, first);
				ws.setAlign(Align.LEFT);
				list.add(ws);
				words.add(ws);
			}
		}

        // коректируем таймер в зависимости от количества слов
        long startTime = 1 * 60 * 1000; // 1 минута
        // The countdown is 60 s, plus 20 s per four-letter slot and 10 s per three-letter slot.
        // For example, 3 four-letter and 5 three-letter slots give 60 + 60 + 50 = 170 s.
        startTime += len4.size() * 20 * 1000; // 4 буквы 20 секунд
        startTime += len3.size() * 10 * 1000; // 3 буквы 10 секунд
        controls.resetTimer(startTime);

		Log.d("words", level.words.toString());
		// Slots are placed in three columns, five-letter at x 350, four-letter at 162 and
		// three-letter at 20, each stacked down from y 110 with 10-unit gaps.
		float x = 350;
		float y = 110;
		for (WordSprite ws : len5)
		{
			ws.setXY(x, y);
			wordsPanel.addChild(ws);
			y += ws.getHeight() + 10;
			// Only one five-letter slot is ever placed.
			break;
		}
		x = 162;
		y = 110;
		for (WordSprite ws : len4)
		{
			ws.setXY(x, y);
			wordsPanel.addChild(ws);
			y += ws.getHeight() + 10;
		}
		x = 20;
		y = 110;
		for (WordSprite ws : len3)
		{
			ws.setXY(x, y);
			wordsPanel.addChild(ws);
			y += ws.getHeight() + 10;
		}
		lettersPanel.setLevel(level);
	}

	private void checkWord()
	{
		String w = lettersPanel.getWord();
		// With nothing picked, there is no sound, no reset and no solved check.
		if (w.equals(""))
			return;
		
		boolean needDelay = false;		
		boolean isFound = false, isAlreadyAnswered = false;
		for (String s : level.words)
		{
			if (s.equalsIgnoreCase(w))
			{
				isFound = true;
				// Once slot 0 is answered, any five-letter word counts as not found and plays the
				// no sound.
				WordSprite ws5 = words.isEmpty() ? null : words.get(0);				
				if (ws5 != null && ws5.isAnswered() && w.length() == 5)
				{
					isFound = false;
				} // самое длинное слово уже угадано
				else
				{									
					for (WordSprite ws : words)
					{
						// Repeating an answered word flashes that slot's alpha down to 0.5 and
						// back. It counts as found but adds no score.
						if (ws.isAnswered() && w.equalsIgnoreCase(ws.getText()))
						{
							AnimeAlpha aa = new AnimeAlpha(ws, 1, 0.5f, 200);
							aa.setRepeatCount(2);
							aa.setRepeatMode(Anime.REVERSE);
							addAnime(aa);
							isAlreadyAnswered = true;
							break;
						} // слово уже было угадано
					}
					if (!isAlreadyAnswered)
					{										
						int i = 0;
						for (WordSprite ws : words)
						{
							// The word goes into the first unanswered slot of the same length. If
							// none is free, the word is still found but scores nothing and
							// needDelay stays false.
							if (ws.isAnswered() || ws.getLength() != w.length())
							{
								i++;
								continue;
							}

							ws.setAnswered(w);
							
							int sc = 0;
							for (int n = 0; n < w.length(); n++)
							{
								sc += TouchGridHelper.Char.valueOf(w.substring(n, n + 1).toUpperCase()).score;
							}
							// The score is the sum of the letters' TouchGridHelper.Char scores,
							// times 100 in slot 0 and times 10 elsewhere. For example, letter
							// scores summing to 7 give 700 in slot 0 and 70 in any other slot.
							if (i == 0)
								sc *= 100;
							else
								sc *= 10;
							ws.showScoreAnime(sc);
							controls.addScore(sc);
							// The picked tiles are marked before reset, so they stay checked
							// through the 500 ms delay below.
							lettersPanel.markGreen();
							
							needDelay = true;
							break;
						}
					}
				}
				break;
			}
		}
		boolean isLevelSolved = true;
		// Counts every slot.
		for (WordSprite sprite : words)
		{
			if (!sprite.isAnswered())
			{
				isLevelSolved = false;
				break;
			}
		}

		if (isFound)
		{
			SoundPlayer.playOk();
			if (!isAlreadyAnswered)
			{
				// Counted for every word found that was not already answered, including one that
				// found no free slot.
				Settings.getInstance().putWordGuess(Settings.Game.WORD_JUMBLE);
			}
		}
		else
			SoundPlayer.playNo();

		// After a scored word the tiles go back after 500 ms; otherwise they go back at once.
		if (needDelay)
			addTask(new Task(500)
			{
				@Override
				public void run()
				{
					lettersPanel.reset();
				}
			});
		else
			lettersPanel.reset();

		if (isLevelSolved)
		{
            // The timer is paused first, so it cannot run out during the 1 s wait before the
            // applause and the dialog.
            controls.pauseTimer();
			addTask(new Task(1000)
			{
				@Override
				public void run()
				{
					SoundPlayer.playApplause();
					showWellDoneDialog();
				}
			});
		}
	}

	private void showWellDoneDialog()
	{
        // Also reached from Done at any time, so the score, top-ten entry and win are recorded
        // even while slots are still unanswered.
        controls.pauseTimer();
        Settings.getInstance().updateTopTen(Settings.Game.WORD_JUMBLE, controls.getScore());
        Settings.getInstance().putScore(Settings.Game.WORD_JUMBLE, controls.getScore());
        Settings.getInstance().putGameWin(Settings.Game.WORD_JUMBLE);
		DialogGameOverWithList dlg = new DialogGameOverWithList(context, "Well done!", Settings.Game.WORD_JUMBLE, DialogGameOverWithList.ValueFormat.SCORE, controls.getScore());
		dlg.setOnDismissListener(dialogListener);
		showDialogScene(dlg);
	}

	@Override
	public void onTimer100msTick(float pct)
	{
		// When the countdown reaches zero, it counts as a win if the starred slot 0 is answered;
		// otherwise the time-up dialog opens.
		if (pct == 0)
		{
			if (!words.isEmpty() && words.get(0).isAnswered())
			{
                controls.pauseTimer();
				addTask(new Task(1000)
				{
					@Override
					public void run()
					{
						SoundPlayer.playApplause();
						showWellDoneDialog();
					}
				});
			}
			else
			{
				SoundPlayer.playTime();
				showDialogScene(dlgLoose);
			}
		}
	}
}
