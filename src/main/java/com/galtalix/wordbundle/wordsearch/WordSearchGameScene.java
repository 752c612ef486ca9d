/*
 * Runs one word-search round. The constructor builds a background, a word list, a letter grid and
 * a controls bar, and onStart clears everything and calls startNewGame. startNewGame hides both
 * panels behind a spinner and, in a Task given 500, picks up to twelve random words, placing each
 * in the grid before listing it, then fills the rest of the grid, restarts the timer and shows the
 * panels. The grid reports selections through checkWord, which marks and scores a listed word and
 * then calls checkGameOver. Once every word is marked, a time bonus is added, results go to
 * Settings, and a dialog is shown whose OK starts a new round and whose home status finishes the
 * scene.
 */
package com.galtalix.wordbundle.wordsearch;

import android.content.Intent;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.audio.SoundEngine;
import com.galtalix.afgl.entity.ProgressorSprite;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.helpers.Task;
import com.galtalix.afgl.views.SceneView;
import com.galtalix.lib.WordsDb;
import com.galtalix.wordbundle.R;
import com.galtalix.wordbundle.Settings;
import com.galtalix.wordbundle.SoundPlayer;
import com.galtalix.wordbundle.common.BaseDialog;
import com.galtalix.wordbundle.common.ControlsPanel;
import com.galtalix.wordbundle.common.DialogGameOverWithList;
import com.galtalix.wordbundle.common.DialogHelp;
import com.galtalix.wordbundle.common.TouchGridHelper;

import java.util.ArrayList;

public class WordSearchGameScene extends SceneView implements LettersPanel.LettersPanelListener {

    private LettersPanel lettersPanel;
    private ControlsPanel controls;
    private WordsPanel   wordsPanel;
    private ArrayList<String> words;
    /**
     * One listener, built in the constructor, is reused for every game-over dialog, so each
     * dialog's result leads back to startNewGame or finish.
     */
    private BaseDialog.OnDismissListener dialogListener;

    public WordSearchGameScene(BaseGameActivity context, TouchGridHelper.Mode mode) {
        super(context);
        addChild(new Sprite(300, 512, ltxn("gfx/wordsearch/bg.png")));
        words = new ArrayList<String>();
        wordsPanel = new WordsPanel(this, 300, 900);
        lettersPanel = new LettersPanel(this, 300, 420);
        addTouchArea(lettersPanel);
        lettersPanel.setListener(this);

        controls = new ControlsPanel(this, 300, 50, DialogHelp.Game.WORD_SEARCH);
        controls.addToPause(lettersPanel);
        controls.setPauseY(400);

        addChilds(wordsPanel, lettersPanel, controls);
        SetProgressor(new ProgressorSprite(300, 512, 1000, ltxn("gfx/spinner.png")));

        dialogListener = new BaseDialog.OnDismissListener() {
            @Override
            public void onDismiss(BaseDialog dialog, int status) {
                switch(status) {
                    case BaseDialog.STATUS_OK:
                        startNewGame();
                        break;
                    case BaseDialog.STATUS_HOME:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        lettersPanel.setMode(mode);
    }

    @Override
    public void onStart(Intent intent) {
        super.onStart(intent);
        // Score and panels are reset before the clear so the previous round's grid stays hidden
        // while the spinner task builds the new one.
        controls.setScore(0);
        lettersPanel.setVisible(false);
        wordsPanel.setVisible(false);
        clear();
        startNewGame();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes a touch-leave to the grid so its touch handling does not stay active while the
        // scene is paused.
        lettersPanel.onTouchLeave(0, 0);
        SoundEngine.getInstance().pause();
    }

    @Override
    public void onResume() {
        SoundEngine.getInstance().play(R.raw.bg_summer_day);
        super.onResume();
    }

    @Override
    public void onStop() {
        controls.pauseTimer();
        super.onStop();
        context.unloadScene(this);
    }

    /**
     * Matching ignores case and stops at the first listed word that matches. It returns true only
     * for a word not yet marked, so finding a marked word again scores nothing; a new word adds
     * ten points per letter, e.g. 60 for a six-letter word.
     */
    @Override
    public boolean checkWord(String word) {
        boolean found = false;
        for (String s : words) {
            if (s.equalsIgnoreCase(word)) {
                if (!wordsPanel.isMarked(s)) {
                    wordsPanel.mark(s);
                    Settings.getInstance().putWordGuess(Settings.Game.WORD_SEARCH);
                    controls.addScore(s.length() * 10);
                    checkGameOver();
                    found = true;
                }
                break;
            }
        }
        return found;
    }

    /**
     * Ends the round only when the words panel reports every word in the list as marked.
     */
    private void checkGameOver() {
        boolean allSolved = true;
        for (String s : words) {
            if (!wordsPanel.isMarked(s)) {
                allSolved = false;
                break;
            }
        }
        if (allSolved) {
            SoundPlayer.playApplause();
            controls.pauseTimer();
            int bonus = 0;
            // Bonus tiers use the thresholds 180000, 300000 and 420000 with maximum bonuses 5000,
            // 3000 and 1000; a time of 240000 falls in the second tier, giving 3000 - 2400 = 600,
            // and anything over 420000 gets no bonus.
            long time = controls.getTimeLong();
            if (time<=180000L) {
                bonus = calcBonus(time, 180000L, 5000);
            } else if (time<=300000L) {
                bonus = calcBonus(time, 300000L, 3000);
            } else if (time<=420000L) {
                bonus = calcBonus(time, 420000L, 1000);
            }
            controls.addScore(bonus);
            Settings.getInstance().putScore(Settings.Game.WORD_SEARCH, controls.getScore());
            Settings.getInstance().putGameWin(Settings.Game.WORD_SEARCH);
            Settings.getInstance().putTime(Settings.Game.WORD_SEARCH, time, true);
            Settings.getInstance().updateTopTen(Settings.Game.WORD_SEARCH, controls.getScore());

            DialogGameOverWithList dlg = new DialogGameOverWithList(context, "Well done!", 
                    Settings.Game.WORD_SEARCH, DialogGameOverWithList.ValueFormat.SCORE, controls.getScore());
            dlg.setOnDismissListener(dialogListener);
            controls.sendScore();
            controls.setScore(0);
            showDialogScene(dlg);
        }
    }
    
    /**
     * Bonus falls linearly from maxBonus at time 0 to 0 at maxTime, and the cast truncates: time
     * 100000, maxTime 180000 and maxBonus 5000 give pct about 0.5556, 2777 after truncation, and a
     * bonus of 2223.
     */
    private int calcBonus(long time, long maxTime, int maxBonus) {
        int bonus;
        if (time>maxTime) {
            bonus = 0;    
        } else {
            float pct = time * 1f / maxTime;
            bonus = maxBonus - (int)(maxBonus * pct);
        }
        return bonus;
    }
    
    private void clear() {
        lettersPanel.clear();
        wordsPanel.clear();
        words.clear();
    }

    /**
     * Synchronized because it is reached both from onStart and from the dialog listener; the timer
     * stays paused while the grid is rebuilt and is only reset and resumed at the end of the task.
     */
    private synchronized void startNewGame() {
        controls.pauseTimer();
        lettersPanel.setVisible(false);
        wordsPanel.setVisible(false);
        ShowProgressor();

        addTask(new Task(500) {
            @Override
            public void run() {
                clear();
                // Word length starts at 10. A null from WordsDb lowers it by one, and after every
                // second placed word it drops while above 4, so lengths run 10, 10, 9, 9 and so
                // on. After 10000 tries the loop gives up, even with fewer than twelve words.
                int cnt = 0;
                int len = 10;
                int tries = 0;
                while (cnt!=12) {
                    if (tries++<10000) {
                        String word = WordsDb.getRandomWord(len);
                        if (word==null) {
                            len--;
                        } else {
                            // Duplicates are skipped, and a word is listed only after the grid
                            // accepts it, so the list and the grid hold the same words.
                            if (!words.contains(word)) {
                                boolean ok = lettersPanel.addWord(word);
                                if (ok) {
                                    cnt++;
                                    words.add(word);
                                    wordsPanel.addWord(word);
                                    if (cnt%2==0 && len>4) {
                                        len--;
                                    }
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
                // Arranging runs after the last word is added, because each row is centred using
                // its final width.
                wordsPanel.arrange();
                lettersPanel.fillRandom();
                HideProgressor();
                controls.resetTimer();
                controls.onTimerTick(null);
                controls.resumeTimer();
                lettersPanel.setVisible(true);
                wordsPanel.setVisible(true);
            }
        });
    }

}
