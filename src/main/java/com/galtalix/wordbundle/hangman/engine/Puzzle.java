package com.galtalix.wordbundle.hangman.engine;

/**
 * This class contain all data about current puzzle.
 */
public class Puzzle {
    /**
     * Null until a database query finds a word.
     */
    public String name;
    public int id;
    public int category;
}
