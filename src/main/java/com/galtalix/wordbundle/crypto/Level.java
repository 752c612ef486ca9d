/*
 * Holds one cryptogram: the text as single uppercase characters, a code for each character and a
 * base score. Texts are read from the verbs.txt asset into the shared texts list, and make picks
 * one not used recently. Each Level draws a fresh random code table, so the same text gets
 * different codes each time it is played.
 */
package com.galtalix.wordbundle.crypto;

import android.content.Context;

import com.galtalix.afgl.helpers.RND;
import com.galtalix.wordbundle.common.TouchGridHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Level {
    public static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final ArrayList<String> texts = new ArrayList<>();
    /**
     * Holds the indices of texts already used in the current round of levels.
     */
    private static ArrayList<Integer> levelsCache = new ArrayList<>();

    public final String [] letters;
    public final int [] codes;
    private HashMap<String, Integer> table;
    public final long score;

    /**
     * Each character is uppercased with Locale.US. Letters A–Z get their table code and add their
     * TouchGridHelper.Char score, while all other characters get code 0. The sum times 10 is the
     * base score; for example, letter scores adding up to 30 give 300.
     */
    public Level(String text) {
        int len = text.length();
        letters = new String[len];
        codes = new int[len];
        initTable();
        long sc = 0;
        for (int i = 0; i < len; i++) {
            String ch = text.substring(i, i + 1).toUpperCase(Locale.US);
            letters[i] = ch;

            if (CHARS.contains(ch)) {
                sc += TouchGridHelper.Char.valueOf(ch).score;
            }

            if (!CHARS.contains(ch)) {
                codes[i] = 0;
            } else {
                codes[i] = table.get(ch);
            }
        }
        score = 10L * sc;
    }

    /**
     * Puts the text in sentence case for display: the first character uppercase and the rest
     * lowercase, so HELLO WORLD reads Hello world.
     */
    public String toString() {
        String s = "";
        for (int i = 0; i < letters.length; i++) {
            if (i == 0) {
                s += letters[i].toUpperCase(Locale.US);
            } else {
                s += letters[i].toLowerCase(Locale.US);
            }
        }
        return s;
    }

    /**
     * Gives the 26 letters distinct codes from 1 to 50, redrawing any number already taken. With
     * 50 values for 26 letters, the loop can always finish.
     */
    private void initTable() {
        table = new HashMap<>();
        int len = CHARS.length();
        int [] arr = new int[len];
        for (int i = 0; i < len; i++) {
            int rnd;
            do {
                boolean exists = false;
                rnd = RND.getRandomBetweenIncluded(1, 50);
                for (int j = 0; j < i; j++) {
                    if (arr[j] == rnd) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    break;
                }
            } while (true);
            arr[i] = rnd;
        }

        for (int i = 0; i < len; i++) {
            table.put(CHARS.substring(i, i + 1), arr[i]);
        }
    }

    public static void init(Context context) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("verbs.txt")));
        texts.clear();
        String line;
        while ((line = in.readLine()) != null) {
            texts.add(line);
        }
        in.close();
    }

    public static Level make() {
        int total = texts.size();
        int tries = 0;
        int levelId;

        // Retries past used texts up to total times; when the last try also picks a used text
        // (tries passes total) the used list starts over, so the picked text may repeat.
        do {
            levelId = RND.getRandomBetweenIncluded(0, total - 1);
        } while (levelsCache.contains(levelId) && tries++ < total);

        // no unused level found in time: start a new round of levels
        if (tries > total) {
            levelsCache.clear();
        }

        levelsCache.add(levelId);

        return new Level(texts.get(levelId));
    }
}
