/*
 * Singleton access to a SQLite words database that is shipped as an app asset and tracks a play
 * status for each word. The first open creates an empty database, whose helper flags it, and open
 * then closes it, copies the asset over the file and reopens it. Every query reads the db field
 * that open sets, so initialize or open must run before any query. Queries pick the next puzzle by
 * status, count words per category and status, and record wins, losses and resets. All public
 * methods synchronize on the instance.
 */
package com.galtalix.wordbundle.hangman.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import com.galtalix.wordbundle.hangman.engine.Puzzle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GameDB {    
    public static final String TAG = GameDB.class.getSimpleName();

    private static GameDB instance;

    private static final String DATABASE_NAME = "hangman_db";
    private static final String WORDS_TABLE = "words";
    private static final int DATABASE_VERSION = 1;
    private static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * Word status values: RESET means unplayed, LOST and WIN are outcomes.
     */
    public static final int STATUS_RESET = 1;
    public static final int STATUS_LOST = 2;
    public static final int STATUS_WIN = 3;
    
    private SQLiteDatabase db;
    public Context mContext;

    /**
     * Lazily creates the single instance; it has no database until initialize or open is called.
     */
    public synchronized static GameDB getInstance() {
        if (instance == null) {
            instance = new GameDB();
        }
        return instance;
    }

    public static boolean inited() {
        return instance != null;        
    }

    public synchronized void initialize(Context context) {
        mContext = context;
        open(context);
    }

    public synchronized void open(Context context) {
        // Keeps the first context given, so a later open(context) does not replace the one from
        // initialize.
        if (mContext == null) {
            mContext = context;
        }

        open();
    }

    private synchronized void open() {
        try {
            OpenHelper oh = new OpenHelper(mContext);
            db = oh.getWritableDatabase();
            // needUpdate is set only when the helper had to create the database, meaning the file
            // holds none of the asset's data yet.
            if (oh.needUpdate) {
                db.close();
                copyFromAssets();
                oh = new OpenHelper(mContext);
                db = oh.getWritableDatabase();
                // A failed copy deleted the file, so this made a new empty database: version 0
                // makes the next open copy the asset again.
                if (oh.needUpdate) {
                    db.setVersion(0);
                }
            }
        } catch (SQLiteException ext) {
            ext.printStackTrace();
        }
    }

    public synchronized void close() {
        if (db.isOpen()) {
            db.close();
        }
    }

    public synchronized void copyFromAssets() {
        try {
            Log.e(DATABASE_NAME, "update database");
            // The asset is written straight over the database file, so the db connection is closed
            // before this is called.
            File db = new File(mContext.getDatabasePath(DATABASE_NAME).getAbsolutePath());
            try (InputStream in = mContext.getAssets().open(DATABASE_NAME);
                    OutputStream out = new FileOutputStream(db)) {
                byte[] b = new byte[IO_BUFFER_SIZE];
                int count;
                // Copies in 4 KB chunks until read returns -1.
                while ((count = in.read(b)) != -1) {
                    out.write(b, 0, count);
                }
            }
            return;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed copy leaves an empty or partial database, which is deleted so that it is not
        // opened as it is from now on.
        mContext.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Version tracking only: onCreate makes no tables and just flags that the asset must be copied
     * in.
     */
    private static class OpenHelper extends SQLiteOpenHelper {
        public boolean needUpdate = false;

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version change drops words and falls through to onCreate, which also flags the
            // asset copy.
            db.execSQL("DROP TABLE IF EXISTS " + WORDS_TABLE);
            onCreate(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            needUpdate = true;
        }
    }

    /**
     * Picks the lowest word_id in the category with status RESET, falling back to LOST and then to
     * any word, so unplayed words come first and lost ones are replayed before won ones. If the
     * category has no words, name stays null and id and category stay 0.
     */
    public synchronized Puzzle getPuzzleToPlay(int category) {
        Puzzle puzzle = new Puzzle();
        
        try {
            // One projection string names both columns, read back as columns 0 and 1.
            Cursor c = db.query(WORDS_TABLE, new String [] {"word_id, name"}, 
                                "category=" + category + " and status=" + STATUS_RESET, null, 
                                null, null, "word_id asc");
            if (c.moveToFirst()) {
                puzzle.id = c.getInt(0);
                puzzle.name = c.getString(1);
                puzzle.category = category;
            }
            c.close();
        } catch (SQLException ex) {
            Log.e(TAG, ex.toString());
        }
        
        if (puzzle.name == null) {
            try {
                Cursor c = db.query(WORDS_TABLE, new String [] {"word_id, name"}, 
                                    "category=" + category + " and status=" + STATUS_LOST, null, 
                                    null, null, "word_id asc");
                if (c.moveToFirst()) {
                    puzzle.id = c.getInt(0);
                    puzzle.name = c.getString(1);
                    puzzle.category = category;
                }
                c.close();
            
            } catch (SQLException ex) {
                Log.e(TAG, ex.toString());
            }
        }

        if (puzzle.name == null) {
            try {
                Cursor c = db.query(WORDS_TABLE, new String [] {"word_id, name"}, 
                                    "category=" + category, null, 
                                    null, null, "word_id asc");
                if (c.moveToFirst()) {
                    puzzle.id = c.getInt(0);
                    puzzle.name = c.getString(1);
                    puzzle.category = category;
                }
                c.close();
            
            } catch (SQLException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        
        return puzzle;
    }

    public synchronized int getWordsTotal(int category) {
        int result = 0;
        try {
            Cursor c = db.query(WORDS_TABLE, new String [] {"count(word_id)"}, 
                                "category=" + category, null, null, null, null);
            if (c.moveToFirst()) {
                result = c.getInt(0);
            }
            c.close();
        } catch (SQLException ex) {
            Log.e(TAG, ex.toString());
        }
        return result;        
    }

    /**
     * Groups word counts by category; status 0 counts all words into total, STATUS_WIN fills win
     * and STATUS_LOST fills lose. With status 3 and a row (category 2, count 5), the array gets
     * key 2 with win 5 and the other fields 0; any other status still adds keys but leaves every
     * field 0.
     */
    public synchronized SparseArray<CategoryInfo> getStat(int status) {
        SparseArray<CategoryInfo> list = new SparseArray<CategoryInfo>();
        try {
            Cursor c;
            if (status != 0) {
                c = db.query(WORDS_TABLE, new String [] {"category, count(word_id)"}, 
                             "status=" + status, null, "category", null, null);
            } else {
                c = db.query(WORDS_TABLE, new String [] {"category, count(word_id)"}, 
                             null, null, "category", null, null);                
            }
            if (c.moveToFirst()) {
                do {
                    CategoryInfo info = new CategoryInfo();
                    if (status == STATUS_WIN) {
                        info.win = c.getInt(1);
                    }
                    if (status == STATUS_LOST) {
                        info.lose = c.getInt(1);
                    }

                    if (status == 0) {
                        info.total = c.getInt(1);
                    }

                    list.append(c.getInt(0), info);
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLException ex) {
            Log.e(TAG, ex.toString());
        }
        return list;        
    }

    /**
     * Counts the category's words whose status is anything but RESET.
     */
    public synchronized int getWordsPlayed(int category) {
        int result = 0;
        try {
            Cursor c = db.query(WORDS_TABLE, new String [] {"count(word_id)"}, 
                                "category=" + category + " and status<>" + STATUS_RESET, null, 
                                null, null, null);
            if (c.moveToFirst()) {
                result = c.getInt(0);
            }
            c.close();
        } catch (SQLException ex) {
            Log.e(TAG, ex.toString());
        }
        return result;        
    }

    public synchronized void updateState(Puzzle puzzle, int status) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("status", status);
            // The status<>WIN clause keeps a won word from being changed by a later loss or reset
            // through this call; errors are silently ignored.
            db.update(WORDS_TABLE, cv, "word_id=" + puzzle.id + " and status<>" + STATUS_WIN, null);
        } catch (SQLiteException ex) {
        } catch (IllegalStateException ex2) {
        }
    }

    public synchronized void resetAllWords(int category) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("status", STATUS_RESET);
            // Moves every played word in one category back to RESET; resetAllWords() does the same
            // for all categories.
            db.update(WORDS_TABLE, cv, "status<>" + STATUS_RESET + " and category=" + category, null);
        } catch (SQLiteException ex) {
        } catch (IllegalStateException ex2) {
        }
    }
    
    public synchronized void resetAllWords() {
        try {
            ContentValues cv = new ContentValues();
            cv.put("status", STATUS_RESET);
            db.update(WORDS_TABLE, cv, "status<>" + STATUS_RESET, null);
        } catch (SQLiteException ex) {
        } catch (IllegalStateException ex2) {
        }
    }
}
