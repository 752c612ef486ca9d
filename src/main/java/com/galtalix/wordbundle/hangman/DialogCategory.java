/*
 * Modal category picker: a ListPanel filled with one black text row per CATEGORIES entry, framed
 * by top and bottom artwork. Clicking a row dismisses with the id ListPanel reports, and Back
 * dismisses with -1, so callers must treat -1 as no choice. Background clicks are disabled, so
 * only these two paths close it. Entry order matters, because HangmanGameScene uses an index into
 * CATEGORIES as the category id it passes to GameDB.
 */
package com.galtalix.wordbundle.hangman;

import android.graphics.Color;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.wordbundle.Fonts;
import com.galtalix.wordbundle.common.BaseDialog;

public class DialogCategory extends BaseDialog implements ListPanel.ListChildClickListener{

    public static final String[] CATEGORIES = {
        "ZOO ANIMALS",
        "DOG BREEDS",
        "ANIMATED TV SHOWS",
        "UNUSUAL COMPETITIONS AND SPORTS",
        "TOP U.S. CITIES TO OWN A HOME",
            "GREAT NOVELS",
            "NAME THE GAME",
            "CELEBS BEHAVING BADLY",
            "CLASSIC ROCK/POP SONGS",
            "SEA CREATURES",
            "MAGAZINES",
            "WORDS WE BORROW FROM FRENCH",
            "COUNTRIES OF THE WORLD",
            "CAR BRANDS",
            "FRUITS AND VEGETABLES",
            "1980s TV SHOWS",
            "CHRISTMAS CAROLS",
            "BOTANICA",
            "WORDS WE BORROW FROM ITALIAN",
            "CHILDHOOD CANDY FAVORITES",
            "1990s TV SHOWS",
            "FAMOUS OUTLAWS",
            "LAS VEGAS",
            "PRO SPORTS TEAMS",
            "COLORS",
            "BASEBALL GREATS",
            "TOP ACTION MOVIES",
            "CAPITAL CITIES",
            "1950s FILM NOIR",
            "ENGLAND"
    };

    public DialogCategory(BaseGameActivity context) {
        super(context);
        disableBgClick();
        bg.updateTexture(ltxn("gfx/hangman/select_game.png"));
        // The panel is centered on bg and covers all of it. It is registered as a touch area so
        // row clicks reach onListChildClick.
        ListPanel panel = new ListPanel(this,
                bg.getWidth()/2, bg.getHeight()/2,
                bg.getWidth(), bg.getHeight());
        bg.addChild(panel);
        bg.addChild(new Sprite(0,0, ltxn("gfx/hangman/select_game_top.png")).setAlign(Align.LEFT_TOP));
        bg.addChild(new Sprite(0, bg.getHeight(), ltxn("gfx/hangman/select_game_bottom.png")).setAlign(Align.LEFT_BOTTOM));

        addTouchArea(panel);
        // Rows start at y=30 and are 50 units apart, so the 30th entry sits at 30 + 29*50 = 1480.
        float y = 30;
        for (String cat : CATEGORIES) {
            TextSprite t = new TextSprite(Fonts.arialBold,cat,24,Color.BLACK, panel.getWidth()/2, y);
            y+=50;
            panel.addChild(t);
        }
    }

    @Override
    public boolean onBack() {
        dismiss(-1);
        return true;
    }

    @Override
    public void onListChildClick(Entity e, int id) {
        dismiss(id);
    }

}
