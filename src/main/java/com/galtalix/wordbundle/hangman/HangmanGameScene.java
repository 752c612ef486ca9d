/*
 * Runs hangman rounds one after another. startNewGame picks a random category index, resets that
 * category in GameDB once all its words are played, fetches a puzzle, and hands the answer to
 * AnswerPanel and the loss dialog. Letter taps from LettersPanel go through onLetterClick, which
 * advances the gallows on a miss and ends the game at the tenth miss. AnswerPanel calls onAnswered
 * once every letter is shown. Both endings record the result in GameDB and Settings and show a
 * dialog whose OK starts a new round and whose Home finishes the scene.
 */
package com.galtalix.wordbundle.hangman;

import android.content.Intent;
import android.graphics.Color;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.anime.Anime;
import com.galtalix.afgl.anime.AnimeAlpha;
import com.galtalix.afgl.anime.RepeatListener;
import com.galtalix.afgl.audio.SoundEngine;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.MultilineTextSprite;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.helpers.RND;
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
import com.galtalix.wordbundle.hangman.db.GameDB;
import com.galtalix.wordbundle.hangman.engine.Puzzle;

public class HangmanGameScene extends SceneView
        implements EntityClickListener,
                   LettersPanel.LetterClickListener,
                   AnswerPanel.AnswerListener{

    private static final int BTN_HOME = 1;

    private HangmanSprite manSprite;
    private AnswerPanel answerPanel;
    private LettersPanel lettersPanel;
    
    private Controls controls;

    private Puzzle puzzle;
    /**
     * Wrong guesses in the current round, from 0 to 10. startNewGame sets it to zero, and each
     * miss increments it before the sprite frame changes.
     */
    private int hangmanStep;
    
    private DialogLoose dlgLoose;
    private BaseDialog.OnDismissListener dialogListener;
    
    private MultilineTextSprite categoryText;
    private Anime categoryAnime;

    public HangmanGameScene(BaseGameActivity context) {
        super(context);

        addChild(new Sprite(300,512,tx("bg")));

        // Initializes the shared GameDB only if it has not been initialized yet.
        if (!GameDB.inited()) {
            GameDB.getInstance().initialize(context);
        }

        manSprite = new HangmanSprite(this, 300, 285);
        addChild(manSprite);
        
        categoryText = new MultilineTextSprite(Fonts.arialBold, "", 28, 400, Color.WHITE, 300, 45);
        categoryText.setTextAlign(MultilineTextSprite.TextAlign.CENTER);

        // answer
        answerPanel = new AnswerPanel(300, 530, this);

        // letters
        lettersPanel = new LettersPanel(this, 300, 930, 600, 500,  this);

        controls = new Controls(this, 300,45);
        // The letter and answer panels are registered with the pause handling in Controls. The
        // category label is a child of controls and is placed through it.
        controls.addToPause(lettersPanel);
        controls.addToPause(answerPanel);
        controls.setPauseY(512);
        controls.addChild(categoryText);
        addChilds(answerPanel, lettersPanel, controls);
        
        dlgLoose = new DialogLoose(context, "Game over");
        // The loss dialog and every win dialog share this listener: OK starts another round, Home
        // finishes the scene, and any other status does nothing.
        dialogListener = new BaseDialog.OnDismissListener() {
			
			@Override
			public void onDismiss(BaseDialog dialog, int status) {
		        switch (status) {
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
		
		dlgLoose.setOnDismissListener(dialogListener);
    }

    /**
     * Stops the timer and submits the score before the base stop, then unloads this scene from the
     * activity.
     */
    @Override
    public void onStop() {
        controls.pauseTimer();
        controls.sendScore();
        super.onStop();
        context.unloadScene(this);
    }

    @Override
    public void onStart(Intent intent) {
    	super.onStart(intent);
        // The score restarts at zero. The database is closed and reopened before the first round
        // reads from it.
        controls.setScore(0);
        GameDB.getInstance().close();
        GameDB.getInstance().open(context);
        startNewGame();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        SoundEngine.getInstance().play(R.raw.bg_clear_air);
    }
    
    @Override
    public void onPause() {
    	SoundEngine.getInstance().pause();
    	super.onPause();
    }

    public Texture tx(String name) {
        return ltxn("gfx/hangman/" + name + ".png");
    }

    @Override
    public void onClick(Entity entity) {
        switch (entity.getId()) {
            case BTN_HOME:
                onBack();
                break;
        }
    }

    @Override
    public boolean onLetterClick(String ch) {
        boolean valid = answerPanel.testLetter(ch);
        if (!valid) {
            SoundPlayer.playNo();
            manSprite.setStep(++hangmanStep);
            // The game ends exactly at the tenth miss, which matches the last frame h10.
            // onGameOver then hides every letter through lettersPanel.disable.
            if (hangmanStep == 10) {
                onGameOver();
            }
        } else {
            SoundPlayer.playOk();
        }
        return valid;
    }

    @Override
    public void onAnswered() {
        SoundPlayer.playApplause();
        controls.pauseTimer();
        GameDB.getInstance().updateState(puzzle, GameDB.STATUS_WIN);
        // Score is ten points per character of the answer, spaces included, so "NEW YORK" adds 80.
        controls.addScore(puzzle.name.length()*10);
        Settings.getInstance().putGameWin(Settings.Game.HANGMAN);
        Settings.getInstance().putTime(Settings.Game.HANGMAN, controls.getTimeLong(), true);
        // The elapsed time is saved as the game time and entered into the top-ten list with
        // SortOrder.ASC.
        Settings.getInstance().updateTopTen(Settings.Game.HANGMAN, Settings.SortOrder.ASC, controls.getTimeLong());
        DialogDone dlg = new DialogDone(context, controls.getTimeLong(), puzzle.name);
        dlg.setOnDismissListener(dialogListener);
        showDialogScene(dlg);
    }

    private void onGameOver() {
        GameDB.getInstance().updateState(puzzle, GameDB.STATUS_LOST);
        Settings.getInstance().putGameLoose(Settings.Game.HANGMAN);
        SoundPlayer.playTime();
        controls.pauseTimer();
        lettersPanel.disable();
        showDialogScene(dlgLoose);
    }
    
    /**
     * When played equals total, every word in the category is reset so the category can be drawn
     * from again.
     */
    private void checkCategory(int category) {
    	int total = GameDB.getInstance().getWordsTotal(category);
    	int played = GameDB.getInstance().getWordsPlayed(category);
    	if (played == total) {
    		GameDB.getInstance().resetAllWords(category);
    	}
    }
    
    /**
     * Any unfinished category animation is stopped and its listeners cleared, so its repeat
     * callback cannot overwrite the new text. The new animation fades the label from 1 to almost 0
     * over 250 and then reverses. The text is swapped in the repeat callback, at the faded end of
     * a pass.
     */
    private void showCategoryAnime(final String text) {
    	if (categoryAnime != null && !categoryAnime.isFinished()) {
    		categoryAnime.clearAllListteners();
    		categoryAnime.stop();
    	}
    	categoryAnime = new AnimeAlpha(categoryText, 1f, 0.0001f, 250);
    	categoryAnime.setRepeatMode(Anime.REVERSE);
    	categoryAnime.setRepeatCount(2);
    	categoryAnime.setRepeatListener(new RepeatListener() {
			
			@Override
			public void onAnimeRepeat() {
				categoryText.setText(text);
			}
		});
    	addAnime(categoryAnime);
    }

    /**
     * The timer is reset, redrawn via onTimerTick(null) and resumed before the board is rebuilt.
     * checkCategory must run before getPuzzleToPlay so an exhausted category is refilled first.
     */
    private void startNewGame() {
        controls.resetTimer();
        controls.onTimerTick(null);
        controls.resumeTimer();
        // The inclusive bounds give an index from 0 to length-1, which also serves as the category
        // id passed to GameDB.
        int category = RND.getRandomBetweenIncluded(0, DialogCategory.CATEGORIES.length-1);
        checkCategory(category);
        hangmanStep = 0;
        manSprite.setStep(hangmanStep);
        answerPanel.clear();
        lettersPanel.clear();
        puzzle = GameDB.getInstance().getPuzzleToPlay(category);
        answerPanel.setAnswer(puzzle.name);
        dlgLoose.setAnswerTextQuote(puzzle.name);
        showCategoryAnime(DialogCategory.CATEGORIES[category]);
    }

    /**
     * Standard controls with the score and timer texts hidden. The timer still runs and supplies
     * the win time.
     */
    private class Controls extends ControlsPanel {
        public Controls(SceneView sc, float x, float y) {
            super(sc, x, y, DialogHelp.Game.HANGMAN);
            scoreText.setVisible(false);
            timerText.setVisible(false);
        }
    }
    
    /**
     * Win dialog that adds the quoted answer near the top and moves the title and value texts down
     * to y=190.
     */
    private class DialogDone extends DialogGameOverWithList {

        public DialogDone(BaseGameActivity context, long time, String answer) {
            super(context, "Well done!", Settings.Game.HANGMAN, DialogGameOverWithList.ValueFormat.TIME, time, 260);
            ttext.setY(190);
            tvalue.setY(190);
            MultilineTextSprite answerText = new MultilineTextSprite(Fonts.arialBold, "\"" + answer + "\"", 32, (int)(bg.getWidth()-50), TEXT_COLOR, bg.getWidth()/2, 100);
            answerText.setAlign(Align.TOP);
            answerText.setShadow(1, 1, 1, Color.BLACK);
            answerText.setTextAlign(MultilineTextSprite.TextAlign.CENTER);
            bg.addChild(answerText);
        }
    }
}
