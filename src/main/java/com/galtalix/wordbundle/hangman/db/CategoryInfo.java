/*
 * Per-category word counts, one field filled per GameDB.getStat call.
 */
package com.galtalix.wordbundle.hangman.db;

public class CategoryInfo {
    public int total;
    public int win;
    public int lose;
}
