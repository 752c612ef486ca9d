/*
 * Timed Letter Mix round: a random 4 to 6 letter word goes into a LettersPanel, and a 30 second
 * countdown in ControlsPanel drives a progress bar. The panel calls onWordReady when the word is
 * solved, which pauses the timer, adds a time bonus, stores the results in Settings and shows a
 * success dialog after a short delay. The timer tick ends the game when progress reaches 0 and
 * shows the fail dialog. Both dialogs share one dismiss listener that either starts a new round or
 * leaves the scene.
 */
package com.galtalix.wordbundle.lettermix;

import android.content.Intent;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.anime.AnimeEmpty;
import com.galtalix.afgl.anime.FinishListener;
import com.galtalix.afgl.audio.SoundEngine;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.afgl.helpers.RND;
import com.galtalix.afgl.textures.Texture;
import com.galtalix.afgl.views.SceneView;
import com.galtalix.lib.WordsDb;
import com.galtalix.wordbundle.R;
import com.galtalix.wordbundle.Settings;
import com.galtalix.wordbundle.SoundPlayer;
import com.galtalix.wordbundle.common.BaseDialog;
import com.galtalix.wordbundle.common.ControlsPanel;
import com.galtalix.wordbundle.common.DialogGameOverWithList;
import com.galtalix.wordbundle.common.DialogHelp;
import com.galtalix.wordbundle.common.DialogLoose;

public class LetterMixGameScene extends SceneView implements ControlsPanel.TimerUpdateListener {
    private static final long TOTAL_TIME_MS = 1000 * 30;

    private ControlsPanel controls;
    private LettersPanel panel;
    private DialogLoose dlgFail;

    private ProgressBar progress;

    private BaseDialog.OnDismissListener dialogListener;
    
    private String answer;

    public LetterMixGameScene(BaseGameActivity context) {
        super(context);
        // The background is added first so later children draw above it.
        addChild(new Sprite(300, 512, tx("bg")));

        progress = new ProgressBar(this, 300, 850);
        controls = new ControlsPanel(this,
                                     300, 55, DialogHelp.Game.LETTER_MIX);
        controls.changeTimerType(ControlsPanel.TimerType.DOWN, TOTAL_TIME_MS);
        controls.setTimerUpdateListener(this);
        controls.setPauseY(400);
        controls.setTimerLowRange(5000);

        panel = new LettersPanel(this,
                                 300, 430, 600, 180);
        // Registering the letter panel with the controls lets pausing the game hide or freeze the
        // letters with the rest of the pause group.
        controls.addToPause(panel);

        addChilds(controls, progress, panel);

        dlgFail = new DialogLoose(context,
                                  "Game over");
        dialogListener = new BaseDialog.OnDismissListener() {
            @Override
            public void onDismiss(BaseDialog dlg, int status) {
                // OK starts a new round and HOME closes the scene; other statuses leave the dialog
                // closed with nothing restarted.
                switch (status) {
                    case BaseDialog.STATUS_OK:
                        startNewGame();
                        break;
                    case BaseDialog.STATUS_HOME:
                        finish();
                        break;
                }
            }
        };

        dlgFail.setOnDismissListener(dialogListener);
    }

    @Override
    public void onStop() {
        // The score is sent before the scene is stopped and unloaded, while controls still hold
        // it.
        controls.sendScore();

        super.onStop();
        context.unloadScene(this);
    }

    @Override
    public void onStart(Intent intent) {
        super.onStart(intent);
        startNewGame();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	panel.onResume();
        SoundEngine.getInstance().play(R.raw.bg_porch_swing_days);
    }
    
    @Override
    public void onPause() {
    	SoundEngine.getInstance().pause();
    	super.onPause();
    }

    public Texture tx(String name) {
        return ltxn("gfx/lettermix/" + name + ".png");
    }

    private void startNewGame() {
        controls.resetTimer();
        // A manual tick with null refreshes the timer display after the reset, before resumeTimer
        // starts counting again.
        controls.onTimerTick(null);
        controls.resumeTimer();
        String word = WordsDb.getRandomWord(RND.getRandomBetweenIncluded(4, 6));

        // The fail dialog is primed with the answer now, because onGameOver only clears the panel
        // and shows it.
        dlgFail.setAnswerTextQuote(word);
        answer = word;
        panel.init(word);
    }

    private void onGameOver() {
        SoundPlayer.playTime();
        panel.clear();
        showDialogScene(dlgFail);
    }

    public void onWordReady(long score) {
        controls.pauseTimer();
        // If getDownTimeLong returns 10000, the bonus is 250 × 20000 / 30000 = 166.67, truncated
        // to 166 by the cast, before the panel's score is added.
        long bonusTotal = (long) (250 * ((TOTAL_TIME_MS - controls.getDownTimeLong()) * 1.0f / TOTAL_TIME_MS));
        bonusTotal += score;
        controls.addScore(bonusTotal);

        Settings.getInstance().putGameWin(Settings.Game.LETTER_MIX);
        Settings.getInstance().putTime(Settings.Game.LETTER_MIX, controls.getDownTimeLong(), true);
        Settings.getInstance().putScore(Settings.Game.LETTER_MIX, bonusTotal);
        Settings.getInstance().updateTopTen(Settings.Game.LETTER_MIX, bonusTotal);

        final DialogDone dlg = new DialogDone(context,
                                              bonusTotal,
                                              controls.getDownTime(), answer);
        dlg.setOnDismissListener(dialogListener);
        // The empty animation only delays the dialog; its finish listener plays applause and then
        // shows it.
        addAnime(new AnimeEmpty(200).setFinishListener(new FinishListener() {
            @Override
            public void onAnimeFinish(Entity entity) {
                SoundPlayer.playApplause();
                showDialogScene(dlg);
            }
        }));
    }

    @Override
    public void onTimer100msTick(float progress) {
        // Negative progress is not shown, and game over fires only on exactly 0.0, so a tick that
        // skips past 0 without landing on it does not end the round.
        if (progress >= 0.0f) {
            this.progress.setProgress(progress);
        }

        if (progress == 0.0f) {
            onGameOver();
        }
    }

    private class DialogDone extends DialogGameOverWithList {
        public DialogDone(BaseGameActivity context, long score, String time, String answer) {
            super(context,
                  "Well done!",
                  Settings.Game.LETTER_MIX, ValueFormat.SCORE, score, 240);

            // The score row moves to y 150, leaving room for the answer row at 110 and the time
            // row at 190.
            ttext.setY(150);
            tvalue.setY(150);

            ttext.setText("Score:");

            TextSprite t1 = createText(50, 110, "Answer:", 32);
            TextSprite t2 = createText(bg.getWidth() / 2, 110, "\"" + answer + "\"", 32);

            t1.setAlign(Align.LEFT);
            t2.setAlign(Align.LEFT);
            bg.addChilds(t1, t2);

            t1 = createText(50, 190, "Time:", 32);
            t2 = createText(bg.getWidth() / 2, 190, time, 32);
            t1.setAlign(Align.LEFT);
            t2.setAlign(Align.LEFT);
            bg.addChilds(t1, t2);
        }
    }

}
