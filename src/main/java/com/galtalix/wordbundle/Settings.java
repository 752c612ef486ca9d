/*
 * Keeps the app's settings and per-game records in one Bundle, loaded from and saved to a cache
 * file named settings as a marshalled Parcel. getInstance hands out one shared object, and init
 * must run on it before any getter or setter, since until then the bundle is null. Each setter and
 * stat updater changes the bundle and raises the dirty flag, which only a successful save clears.
 * Per-game data is kept under the Game constant's name (a top-ten array) and under that name plus
 * " stats" (a nested Bundle of counters).
 */
package com.galtalix.wordbundle;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.galtalix.afgl.audio.SoundEngine;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class Settings {

  private static Settings instance;

  public static Settings getInstance() {
    if (instance == null) {
      instance = new Settings();
    }
    return instance;
  }

  /**
   * Constant names are used as storage keys, so renaming or removing one leaves its saved records
   * unreachable.
   */
  public static enum Game {
    BALLOONS_NORMAL, BALLOONS_CHALLENGE, WORD_SEARCH, WORD_JUMBLE, HANGMAN, BALLOONS, CRYPTOGRAM, LETTER_MIX,
  }

  public enum SortOrder {
    ASC, DSC
  };

  private Bundle gset;
  /**
   * Raised by every change since the last successful save; it is not itself saved.
   */
  private boolean isDirty;

  public void init(Context context) {

    // The bundle is created before reading, so a missing file on first run or an unreadable one
    // only prints the error and every getter falls back to its default.
    gset = new Bundle();

    Parcel parcel = Parcel.obtain();
    try {

      File fset = new File(context.getCacheDir(), "settings");

      BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fset));
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] data = new byte[512];
      int n;
      while ((n = bis.read(data)) != -1) {
        baos.write(data, 0, n);
      }
      bis.close();

      parcel.unmarshall(baos.toByteArray(), 0, baos.size());
      // unmarshall leaves the position at the end of the data; rewinding to 0 lets readFromParcel
      // start from the first byte.
      parcel.setDataPosition(0);

      gset.readFromParcel(parcel);

      baos.close();

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      parcel.recycle();
    }
  }

  public void save(Context context) {

    Parcel parcel = Parcel.obtain();
    try {

      // The bundle is marshalled before the file is opened, since opening empties it: a save that
      // fails, e.g. before init has run, leaves the stored settings as they were.
      gset.writeToParcel(parcel, 0);
      byte[] data = parcel.marshall();

      File fset = new File(context.getCacheDir(), "settings");
      fset.createNewFile();
      try (FileOutputStream fos = new FileOutputStream(fset)) {
        fos.write(data);
      }
      
      isDirty = false;
      
      Log.d("WordBundle", "Settings saved");
      
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      parcel.recycle();
    }
  }

  /**
   * Clears only the per-game top-ten arrays and stats bundles; the sound, music and nickname keys
   * are kept.
   */
  public void reset() {
    for(Game game: Game.values()){
      gset.remove(game.name());
      gset.remove(game.name() + " stats");
    }
    isDirty = true;
  }
  
  public boolean isSoundEnabled() {
    return gset.getBoolean("sound", true);
  }

  public boolean isMusicEnabled() {
    return gset.getBoolean("music", true);
  }

  public void setSound(boolean value) {
    isDirty = true;
    // The engine's static flag is set at once, so sound follows the choice before anything is
    // saved.
    SoundEngine.soundEnabled = value;
    gset.putBoolean("sound", value);
  }

  public void setMusic(boolean value) {
    isDirty = true;
    SoundEngine.musicEnabled = value;
    if (value) {
      SoundEngine.getInstance().play();
    } else {
      SoundEngine.getInstance().pause();
    }
    gset.putBoolean("music", value);
  }

  public boolean setNickName(String name) {
    boolean result = true;
    // Trimmed input that is empty or equals player in any case is rejected with false and nothing
    // stored; a null name throws at trim.
    if ("player".equalsIgnoreCase(name.trim()) || "".equals(name.trim())) {
      result = false;
    } else {
      isDirty = true;
      gset.putString("nickname", name.trim());
    }
    return result;
  }

  public String getNickName() {
    String result = gset.getString("nickname");
    if (result == null) {
      result = "";
    }
    return result;
  }
  
  public void updateTopTen(Game game, long value) {
    updateTopTen(game, SortOrder.DSC, value);
  }
  
  /**
   * Merges value into the stored list without duplicates, sorts it and copies the leading entries
   * back. Example with DSC, stored [50,30,0,...] and value 40: the repeated zeros collapse to one,
   * so tmp is [50,30,0,40], sorted to [50,40,30,0], and slots 0 to 3 take those values.
   */
  public void updateTopTen(Game game, final SortOrder sort, long value) {
    long[] arr = getTopTen(game);
    LinkedList<Long> tmp = new LinkedList<Long>();
    for (int i = 0; i < 10; i++) {
      if (!tmp.contains(arr[i])) {
        tmp.add(arr[i]);
      }
    }
    if (!tmp.contains(value)) {
      tmp.add(value);
    }

    Collections.sort(tmp, new Comparator<Long>() {
      @Override
      public int compare(Long lhs, Long rhs) {
        int result = 0;
        if (sort == SortOrder.DSC) {
          if (lhs < rhs) {
            result = 1;
          } else if (lhs > rhs) {
            result = -1;
          }
        } else {
          if (lhs > rhs) {
            result = 1;
          } else if (lhs < rhs) {
            result = -1;
          }
        }
        return result;
      }
    });

    if (sort == SortOrder.DSC) {
      for (int i = 0; i < tmp.size(); i++) {
        if (i < 10) {
          arr[i] = tmp.get(i);
        }
      }
    } else {
      // In ascending order zeros are skipped, so empty slots, which would sort first, do not take
      // the best places; slots past the last copied item keep their previous contents.
      int count = 0;
      for (long item : tmp) {
        if (item == 0) {
          continue;
        }
        if (count < 10) {
          arr[count++] = item;
        }
      }
    }

    gset.putLongArray(game.name(), arr);

    isDirty = true;
  }

  public long[] getTopTen(Game game) {
    // A missing array is replaced by ten zeros and stored, so callers can index 0 to 9.
    long[] arr = gset.getLongArray(game.name());
    if (arr == null) {
      arr = new long[10];
      gset.putLongArray(game.name(), arr);
    }
    return arr;
  }

  public boolean isDirty() {
    return isDirty;
  }

  public void putGameWin(Game game) {
    Bundle bundle = getStatsBundle(game);
    long val = bundle.getLong("wins", 0);
    bundle.putLong("wins", ++val);
    // The stats bundle may be a fresh one not yet held in gset, so it is stored back after each
    // increment.
    gset.putBundle(game.name() + " stats", bundle);
    isDirty = true;
  }
  
  public void putGameLoose(Game game) {
    Bundle bundle = getStatsBundle(game);
    long val = bundle.getLong("loose", 0);
    bundle.putLong("loose", ++val);
    gset.putBundle(game.name() + " stats", bundle);
    isDirty = true;
  }

  public void putWordGuess(Game game) {
    Bundle bundle = getStatsBundle(game);
    long val = bundle.getLong("word", 0);
    bundle.putLong("word", ++val);
    gset.putBundle(game.name() + " stats", bundle);
    isDirty = true;
  }

  /**
   * A stored 0 counts as no record, so the first time is taken as is; after that the smaller time
   * wins when smallTheBest is set, otherwise the larger. Example: stored 0 and time 90 gives 90;
   * then 75 with smallTheBest gives 75, and 120 keeps 75.
   */
  public void putTime(Game game, long time, boolean smallTheBest) {
    Bundle bundle = getStatsBundle(game);
    long val = bundle.getLong("time", 0);
    if(val == 0) {
      val = time;
    }
    
    if (smallTheBest) {
      if(val > time) {
        val = time;
      }
    }else {
      if(val < time) {
        val = time;
      }
    }
    bundle.putLong("time", val);
    gset.putBundle(game.name() + " stats", bundle);
    isDirty = true;
  }
  

  public void putScore(Game game, long score) {
    Bundle bundle = getStatsBundle(game);

    // scoreTop keeps the highest score seen, while scoreSum adds up every score.
    long val = bundle.getLong("scoreTop", 0);
    if(val < score) {
      bundle.putLong("scoreTop", score);
    }
    
    val = bundle.getLong("scoreSum", 0);
    bundle.putLong("scoreSum", val + score);

    gset.putBundle(game.name() + " stats", bundle);

    isDirty = true;
  }

  public Stats getStats(Game game) {
    Stats stats = new Stats();
    Bundle bundle = getStatsBundle(game);
    
    stats.bestScore = bundle.getLong("scoreTop", 0);
    
    stats.bestTime = bundle.getLong("time", 0);
    stats.totalScore = bundle.getLong("scoreSum", 0);
    stats.winsCount = bundle.getLong("wins", 0);
    stats.looseCount = bundle.getLong("loose", 0);
    // Games played is derived as wins plus losses rather than stored.
    stats.gamesPlayed = stats.winsCount + stats.looseCount;
    stats.wordsCount = bundle.getLong("word", 0);
    // BALLOONS reports both balloon modes together: normal records as scores and challenge records
    // in topTenTime; for other games topTenTime stays ten zeros.
    if(game == Game.BALLOONS){
      stats.topTenScores = getTopTen(Game.BALLOONS_NORMAL);
      stats.topTenTime = getTopTen(Game.BALLOONS_CHALLENGE);
    }else {
      stats.topTenScores = getTopTen(game);
    }
    return stats;
  }

  /**
   * Returns a new empty Bundle when none is stored, without adding it to gset.
   */
  private Bundle getStatsBundle(Game game) {
    Bundle bundle = gset.getBundle(game.name() + " stats");
    if (bundle == null) {
      bundle = new Bundle();
    }
    return bundle;
  }

  public class Stats {
    public long[] topTenScores = new long[10];
    public long[] topTenTime = new long[10];
    public long bestScore;
    public long bestTime;
    public long totalScore;
    public long winsCount;
    public long looseCount;
    public long gamesPlayed;
    public long wordsCount;
  }

}
