/*
 * Runs one cryptogram round: a sentence panel of coded cells above 26 draggable letter tiles, with
 * a hint button, a give-up button and a timer panel. startNewGame picks a Level, clears the
 * counters and timer, fades the sentence and tiles in, and then opens two letters by hint. Letters
 * dropped from a LetterTile arrive at onLetterDrop, and letters taken back from a CodeTile arrive
 * at onResetLetter; both go through the sentence panel. After each placed letter or hint,
 * checkSolved asks the panel whether the puzzle is done, and onGameSolved then scores the round,
 * stores the results in Settings and shows the result dialog. In challenge mode the timer counts
 * down, and reaching zero shows the time's-up dialog.
 */
package com.galtalix.wordbundle.crypto;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.anime.AnimeAlpha;
import com.galtalix.afgl.anime.AnimeEmpty;
import com.galtalix.afgl.anime.AnimeListener;
import com.galtalix.afgl.anime.FinishListener;
import com.galtalix.afgl.audio.SoundEngine;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.ButtonTextSprite;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.MultilineTextSprite;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.afgl.entity.widgets.DownSprite;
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
import com.galtalix.wordbundle.common.TimerAnime;

import java.io.IOException;
import java.util.ArrayList;

public class CryptoGameScene extends SceneView implements ControlsPanel.TimerUpdateListener {
    private int levelId;
    private Level level;
    private Controls controls;


    public enum Mode {
        CHALLENGE,
        NORMAL
    }

    private Mode mode = Mode.NORMAL;

    private SentencePanel sentence;
    private ArrayList<LetterTile> letterTiles;
    private DownSprite btnHint;
    private BaseDialog.OnDismissListener dialogListener;
    private DialogLoose dlgLoose;
    /**
     * hintsCount includes the two automatic hints of each round. totalHitsCount counts letters
     * placed by dragging, and firstHitsCount counts those drags after which the sentence reports
     * the letter as permanent.
     */
    private int hintsCount;
    private int firstHitsCount;
    private int totalHitsCount;
    /**
     * Holds the SystemClock.elapsedRealtime value of the last hint the player asked for. It is 0
     * at the start of a round, so the first request is compared against the full clock value.
     */
    private long lastHintTime;
    private ButtonTextSprite btnGiveUp;
    private Toast hintToast;

    public CryptoGameScene(BaseGameActivity context, Mode mode) {
        super(context);

        this.mode = mode;

        addChild(new Sprite(300, 512, tx("bg")));

        // The text list is static and shared, so it is read from assets only once. A read error is
        // only printed and leaves the list empty.
        if (Level.texts.isEmpty()) {
            try {
                Level.init(context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        btnHint = new DownSprite(550, 980, 2, ltxn("gfx/btn_hint.png"));
        createButton(new EntityClickListener() {
            @Override
            public void onClick(Entity entity) {
                showHint(true);
            }
        }, btnHint);

        sentence = new SentencePanel(this, 300, 90, 580, 450);
        sentence.setAlign(Align.TOP);

        // The sentence starts almost transparent. startNewGame fades it to full opacity and copies
        // that alpha to the letter tiles.
        sentence.setAlpha(0.0001f);

        controls = new Controls(this, 300, 50);
        controls.setTimerUpdateListener(this);
        controls.addToPause(sentence);
        controls.addToPause(btnHint);
        controls.setPauseY(300);
        addChilds(controls, sentence);

        letterTiles = new ArrayList<>();

        // Lays out the 26 tiles in four rows, 74 px apart: tiles 0–6 start at x 80, tiles 7–14 at
        // x 45, tiles 15–20 at x 120 and tiles 21–25 at x 155, with each row 85 px lower. The row
        // start is set after x has already advanced, so the next tile lands exactly at the new
        // start.
        float x = 80, y = 650;
        String letters = Level.CHARS;
        for (int i = 0; i < letters.length(); i++) {
            LetterTile t = new LetterTile(this, x, y, String.valueOf(letters.charAt(i)));
            addChild(t);
            t.setAlpha(0.0001f);
            letterTiles.add(t);
            controls.addToPause(t);

            x += 74;
            if (i == 6) {
                x = 45;
                y = 735;
            }
            if (i == 14) {
                x = 120;
                y = 820;
            }
            if (i == 20) {
                x = 155;
                y = 905;
            }
        }

        // Shared by every end-of-round dialog: OK starts a new round, HOME leaves the scene, and
        // any other status does nothing.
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
                }
            }
        };

        btnGiveUp = new ButtonTextSprite(215, 47, ltxn("gfx/dlg/button-d1.png"),
                ltxn("gfx/dlg/button-d1-p.png"),
                Fonts.arialBold, "Give up", 28, BaseDialog.BTN_TEXT_COLOR);
        btnGiveUp.setTextOffset(0, -3);
        btnGiveUp.setScale(0.8f);

        controls.addChild(btnGiveUp);
        controls.addToPause(btnGiveUp);
        addTouchArea(btnGiveUp);

        btnGiveUp.setOnClickListener(new EntityClickListener() {
            @Override
            public void onClick(Entity entity) {
                // Acts only once a level exists, and the dialog quotes the solution.
                if (level != null) {
                    SoundPlayer.playClick();
                    DialogLoose dlg = new DialogLoose(context, "");
                    dlg.setOnDismissListener(dialogListener);
                    dlg.setAnswerTextQuote(level.toString());
                    showDialogScene(dlg);
                }
            }
        });

        dlgLoose = new DialogLoose(context, "Time's up");
        dlgLoose.setOnDismissListener(dialogListener);
    }

    public Texture tx(String name) {
        return ltxn("gfx/crypto/" + name + ".png");
    }

    @Override
    public void onStart(Intent intent) {
        super.onStart(intent);

        // The timer type is set before startNewGame resets and resumes the timer. Challenge mode
        // counts down (60 × 7 × 1000 = 420000 ms here, later replaced by the length chosen for the
        // text), and normal mode counts up.
        controls.pauseTimer();
        if (mode == Mode.NORMAL) {
            controls.changeTimerType(ControlsPanel.TimerType.NORMAL, 0);
        } else {
            controls.changeTimerType(ControlsPanel.TimerType.DOWN, 60L * 7 * 1000);
        }
        startNewGame();
    }

    @Override
    public void onStop() {
        controls.pauseTimer();
        super.onStop();
        context.unloadScene(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        SoundEngine.getInstance().play(R.raw.bg);

        // Stops every letter tile's animation and snaps the tile back home, so a tile that was
        // mid-drag when the scene paused does not stay where it was. Visibility is left unchanged.
        for (LetterTile t : letterTiles) {
            t.reset();
        }
    }

    @Override
    public void onPause() {
        SoundEngine.getInstance().pause();
        super.onPause();
    }

    private void onGameSolved() {
        controls.pauseTimer();

        SoundPlayer.playApplause();

        // The score is the level's base score minus 25 per hint, raised by the share of drops that
        // were first hits, plus, in challenge mode, one point per 500 ms of getTimeLong. For
        // example, base 500 with 3 hints gives 425; then 6 first hits out of 8 drops add 425 ×
        // 0.75 = 318.75, and the compound assignment truncates 743.75 to 743.
        long score = level.score - (hintsCount * 25);

        // With no drops, totalHitsCount is 0 and pct is NaN, so the cast in the compound
        // assignment below turns the score into 0.
        float pct = firstHitsCount * 1.0f / totalHitsCount;

        score += score * pct;

        if (mode == Mode.CHALLENGE) {
            score += controls.getTimeLong() / 500;
        }

        // The score is 0 when the deductions push it below zero, or when the number of hidden
        // letter tiles equals hintsCount, as when hints alone opened every letter.
        if (score < 0 || usedLetters() == hintsCount) {
            score = 0;
        }

        controls.setScore(score);
        controls.sendScore();

        long timeLong;

        // Records use the elapsed time in normal mode and getDownTimeLong in challenge mode, and
        // the top ten is sorted ascending by that value.
        if (mode == Mode.NORMAL) {
            timeLong = controls.getTimeLong();
        } else {
            timeLong = controls.getDownTimeLong();
        }

        Settings.getInstance().putGameWin(Settings.Game.CRYPTOGRAM);
        Settings.getInstance().putScore(Settings.Game.CRYPTOGRAM, score);
        Settings.getInstance().updateTopTen(Settings.Game.CRYPTOGRAM, Settings.SortOrder.ASC, timeLong);
        Settings.getInstance().putTime(Settings.Game.CRYPTOGRAM, timeLong, true);

        final DialogDone dlg = new DialogDone(context, score, timeLong, level.toString());
        dlg.setOnDismissListener(dialogListener);

        // The result dialog appears after a 1000 ms empty animation.
        addAnime(new AnimeEmpty(1000).setFinishListener(new FinishListener() {
            @Override
            public void onAnimeFinish(Entity entity) {
                showDialogScene(dlg);
            }
        }));
    }

    /**
     * A CodeTile calls this when a placed letter is taken back. The sentence clears that code, and
     * the first tile with the same letter jumps to the touch point and slides home.
     */
    public void onResetLetter(int code, String letter, float x, float y) {
        SoundPlayer.playSwap();
        sentence.resetAll(code);
        for (LetterTile t : letterTiles) {
            if (t.getLetter().equals(letter)) {
                t.resetWithAnime(x, y);
                break;
            }
        }
    }

    /**
     * Only a drop that the sentence accepts is counted. A rejected drop returns false, and
     * LetterTile slides the tile back home.
     */
    public boolean onLetterDrop(float x, float y, String letter) {
        boolean isDrop = sentence.onLetterDrop(x, y, letter);
        if (isDrop) {
            totalHitsCount++;

            if (sentence.isPermanentLetter(letter)) {
                firstHitsCount++;
            }

            SoundPlayer.playOk();
            checkSolved();
        }
        return isDrop;
    }

    private void checkSolved() {
        if (sentence.isSolved()) {
            btnHint.setEnabled(false);
            sentence.setAllGreen();
            onGameSolved();
        }
    }

    /**
     * In the result dialog, the base title row is moved to y 190 and relabelled as the score. The
     * time row sits at y 230, and the quoted answer is placed at the top.
     */
    private class DialogDone extends DialogGameOverWithList {
        public DialogDone(BaseGameActivity context, long score, long time, String answer) {
            super(context, "Well done!", Settings.Game.CRYPTOGRAM,
                    DialogGameOverWithList.ValueFormat.TIME, time, 270);

            ttext.setY(190);
            tvalue.setY(190);
            ttext.setText("Score:");
            tvalue.setText(String.valueOf(score));

            MultilineTextSprite answerText = new MultilineTextSprite(Fonts.arialBold,
                    "\"" + answer + "\"", 32, (int) (bg.getWidth() - 50),
                    TEXT_COLOR, bg.getWidth() / 2, 85);
            answerText.setAlign(Align.TOP);
            answerText.setShadow(1, 1, 1, Color.BLACK);
            answerText.setTextAlign(MultilineTextSprite.TextAlign.CENTER);

            TextSprite t1 = createText(50, 230, "Time:", 32);
            TextSprite t2 = createText(bg.getWidth() / 2, 230, TimerAnime.convertToString(time), 32);

            t1.setAlign(Align.LEFT);
            t2.setAlign(Align.LEFT);
            bg.addChilds(t1, t2, answerText);
        }
    }


    /**
     * Hides the sentence and tiles until the fade-in, clears every per-round counter and resets
     * the timer before the next level is picked.
     */
    private void startNewGame() {
        sentence.setVisible(false);

        for (LetterTile t : letterTiles) {
            t.reset();
            t.setVisible(false);
        }

        btnHint.setEnabled(true);
        lastHintTime = 0;

        hintsCount = 0;
        firstHitsCount = 0;
        totalHitsCount = 0;

        controls.setScore(0);
        controls.pauseTimer();

        level = Level.make();
        Log.d("level " + levelId, level.toString());

        // Challenge time follows the text length in characters, spaces and punctuation included:
        // over 45 gives 7 minutes, over 35 gives 6, over 25 gives 5, and anything shorter gives 4.
        // A 40-character text gets 6 × 60 × 1000 = 360000 ms.
        if (mode == Mode.CHALLENGE) {
            long time;
            if (level.letters.length > 45) {
                time = 7L;
            } else if (level.letters.length > 35) {
                time = 6L;
            } else if (level.letters.length > 25) {
                time = 5L;
            } else {
                time = 4L;
            }
            controls.resetTimer(time * 60L * 1000);
        } else {
            controls.resetTimer();
        }
        controls.onTimerTick(null);

        sentence.init(level);

        // Fades the sentence in over 500 ms after a 500 ms delay. Every frame copies the
        // sentence's alpha to the letter tiles and makes them visible.
        addAnime(new AnimeAlpha(sentence, sentence.getAlpha(), 1, 500) {
            @Override
            public void onModify(float progress) {
                super.onModify(progress);

                for (LetterTile tile : letterTiles) {
                    tile.setAlpha(sentence.getAlpha());
                    tile.setVisible(true);
                }
            }
        }.setDelay(500).setAnimeListener(new AnimeListener() {
            @Override
            public void onAnimeStart() {
                sentence.setVisible(true);
            }

            @Override
            public void onAnimeFinish() {
                // The two opening hints skip the cooldown but still raise hintsCount, so the base
                // score of each round loses at least 50 points.
                int numOpened = 2;

                for (int i = 0; i < numOpened; i++) {
                    showHint(false);
                }
            }
        }));

        // The timer resumes at once, so it runs during the delayed fade-in.
        controls.resumeTimer();
    }

    private void showHint(boolean isUserClick) {

        // Player requests are limited to one every 30 s. An earlier request plays the refusal
        // sound and shows the remaining wait; for example, a request 12 s after the last one
        // reports 18000 ms. A single toast is reused, so each new message replaces the previous
        // one.
        if (isUserClick) {
            long tdiff = SystemClock.elapsedRealtime() - lastHintTime;

            if (tdiff < 1000 * 30) {
                SoundPlayer.playNo();

                String t = TimerAnime.convertToString(1000 * 30 - tdiff);
                String hint = "Next hint will be available after " + t;
                if (hintToast == null) {
                    hintToast = Toast.makeText(context, hint, Toast.LENGTH_SHORT);
                } else {
                    hintToast.setText(hint);
                }
                hintToast.show();
                return;
            } else {
                SoundPlayer.playClick();
            }

            lastHintTime = SystemClock.elapsedRealtime();
        }

        // Makes up to 51 random picks of a text position. The first pick whose character has a
        // code and is not yet permanent ends the search. That letter is placed on the first cell
        // for its code, if the sentence returns one, and its letter tile is hidden. If no pick
        // qualifies, nothing opens, yet hintsCount still grows.
        boolean ready = false;
        for (int limit = 0; !ready && limit <= 50; limit++) {
            int n = RND.getRandomBetweenIncluded(0, level.codes.length - 1);
            int code = level.codes[n];
            String letter = level.letters[n];
            if (code != 0 && !sentence.isPermanentLetter(letter)) {
                PointF p = sentence.getFirstLetterXY(code);
                if (p != null) {
                    sentence.onLetterDrop(p.x, p.y, letter);
                    for (LetterTile tile : letterTiles) {
                        if (tile.getLetter().equals(letter)) {
                            tile.setVisible(false);
                            break;
                        }
                    }
                }
                ready = true;
            }
        }
        hintsCount++;
        // A hint can place the last missing letter, so it is checked just like a drop.
        checkSolved();
    }

    /**
     * Counts the hidden letter tiles, which are the letters placed by drop or hint since the tiles
     * were shown this round.
     */
    private int usedLetters() {
        int cnt = 0;

        for (LetterTile tile : letterTiles) {
            if (!tile.isVisible()) {
                cnt++;
            }
        }

        return cnt;
    }

    private class Controls extends ControlsPanel {

        public Controls(SceneView sc, float x, float y) {
            super(sc, x, y, DialogHelp.Game.CRYPTOGRAM);

            scoreText.setVisible(false);
        }
    }

    @Override
    public void onTimer100msTick(float pct) {
        // Shows the time's-up dialog when the challenge timer reports pct 0.
        if (mode == Mode.CHALLENGE && pct == 0) {
            SoundPlayer.playTime();

            dlgLoose.setAnswerTextQuote(level.toString());
            showDialogScene(dlgLoose);
        }
    }
}
