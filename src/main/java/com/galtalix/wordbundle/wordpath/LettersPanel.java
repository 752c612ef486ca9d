/*
 * Holds a 14 by 11 grid of random scored letters with three cells cut from each corner, and lets
 * the player drag a chain across neighbouring letters. Touch moves grow or trim the chain in
 * touchedLetters and report its text through onWord. Lifting or leaving submits the chain's score
 * through requestCheck. A listener that accepts the word calls removeSelectedLetters, which
 * empties those slots and lets letters above fall in. The array index of each letter and its row
 * and col fields must stay in step, since removal and dropDown rely on both.
 */
package com.galtalix.wordbundle.wordpath;

import android.graphics.Color;

import com.galtalix.afgl.entity.Panel;
import com.galtalix.afgl.views.SceneView;
import com.galtalix.wordbundle.common.Letter;
import com.galtalix.wordbundle.common.TouchGridHelper;

import java.util.LinkedList;

public class LettersPanel extends Panel
{
    /**
     * The newest letter added to the chain, or the letter the chain was trimmed back to; null when
     * no chain is in progress.
     */
    private Letter lastTouchedLetter;
    /**
     * Indexed [row][col]; a null slot is an emptied cell that dropDown fills from above.
     */
    private Letter letters[][];
    private SceneView scene;
    private LetterPanelListener listener;
    private LinkedList<Letter> touchedLetters;
    private static final float CELL_SIZE = 52;
    private static final int ROWS = 14, COLS = 11;
    private static final int LETTER_COLOR = Color.parseColor( "#034f00" );

    public LettersPanel( SceneView scene, LetterPanelListener listener, float x, float y, float w, float h )
    {
	super( x, y, w, h );
	this.scene = scene;
	this.listener = listener;

	touchedLetters = new LinkedList<Letter>( );
    }

    public void clear( )
    {
	removeChilds( );
	// A fresh array on every call, so init fills all 154 slots before it cuts the corners.
	letters = new Letter[ROWS][COLS];
	lastTouchedLetter = null;
	touchedLetters.clear( );
    }

    public void init( )
    {
	clear( );
	float x, y;
	// Cell (i, j) sits at x = 26 + 52j, y = 26 + 52i; the last column, j = 10, lands at x = 546
	// and the last row, i = 13, at y = 702.
	x = y = 26;

	for ( int i = 0; i < ROWS; i++ )
	{
	    x = 26;
	    for ( int j = 0; j < COLS; j++ )
	    {
		TouchGridHelper.Char chr = TouchGridHelper.getRandomCharWithScore( );
		Letter letter = new Letter( scene.ltxn( "gfx/wordpath/cell1.png" ), scene.ltxn( "gfx/wordpath/cell2.png" ), chr.letter, x, y, i, j, LETTER_COLOR, -1 );
		letters[i][j] = letter;
		addChild( letter );
		letter.score = chr.score;
		x += CELL_SIZE;
	    }
	    y += CELL_SIZE;
	}

	// cut off the three cells at each corner of the board
	removeChild( letters[0][0] );
	// Only the sprites are removed; the array slots stay non-null, so dropDown keeps these corner
	// cells in place, and getLetter skips them as they are no children.
	removeChild( letters[0][1] );
	removeChild( letters[1][0] );
	removeChild( letters[0][10] );
	removeChild( letters[0][9] );
	removeChild( letters[1][10] );
	removeChild( letters[13][0] );
	removeChild( letters[13][1] );
	removeChild( letters[12][0] );
	removeChild( letters[13][10] );
	removeChild( letters[13][9] );
	removeChild( letters[12][10] );

	invalidateChildCoordinates( );
    }

    public void removeSelectedLetters( )
    {
	for ( Letter l : touchedLetters )
	{
	    removeChild( l );
	    letters[l.row][l.col] = null;
	}
	clearTouch( );
	dropDown( );
    }

    @Override
    public void onTouchDown( float x, float y )
    {
	clearTouch( );
    }

    @Override
    public void onTouchMove( float x, float y )
    {
	Letter letter = getLetter( x, y );
	// Moves onto the same letter or onto no cell are ignored. Once the chain holds more than 12
	// letters, every move is ignored, backtracking included, which caps a chain at 13.
	if ( letter == lastTouchedLetter || letter == null || touchedLetters.size( ) > 12 )
	{
	    return;
	}

	if ( letter.isChecked( ) )
	{
	    // Moving back onto a letter already in the chain unchecks and drops every letter after it,
	    // so retracing undoes the path.
	    int pos = touchedLetters.indexOf( letter );
	    while ( touchedLetters.size( ) > pos + 1 )
	    {
		touchedLetters.removeLast( ).setChecked( false );
	    }
	    lastTouchedLetter = letter;
	    updateWord( );
	    return;
	}

	if ( touchedLetters.isEmpty( ) )
	{
	    letter.setChecked( true );
	    touchedLetters.add( letter );
	    lastTouchedLetter = letter;
	    updateWord( );
	}
	else
	{
	    // A later letter is kept only if the helper finds a direction other than NONE from the
	    // last letter. It is added first so that validateLettersChain judges the whole chain, and
	    // it is taken off again if rejected.
	    TouchGridHelper.Direction dir = TouchGridHelper.getTouchDirection( letter, lastTouchedLetter );
	    if ( dir != TouchGridHelper.Direction.NONE )
	    {
		touchedLetters.add( letter );
		boolean validLetter = TouchGridHelper.validateLettersChain( touchedLetters );
		if ( validLetter )
		{
		    letter.setChecked( true );
		    lastTouchedLetter = letter;
		    updateWord( );
		}
		else
		{
		    touchedLetters.removeLast( );
		}
	    }
	}
    }

    @Override
    public void onTouchUp( float x, float y )
    {
	// The bonus is the sum of the letter scores times the chain length; scores 1, 2 and 3 give 6 ×
	// 3 = 18.
	int score = 0;
	for ( Letter l : touchedLetters )
	{
	    score += l.score;
	}
	if ( listener != null )
	{
	    // This runs before clearTouch because an accepting listener calls removeSelectedLetters,
	    // which needs the chain still filled. The later updateWord then reports an empty word.
	    listener.requestCheck( score * touchedLetters.size( ) );
	}
	clearTouch( );
	updateWord( );
    }

    @Override
    public void onTouchLeave( float x, float y )
    {
	// Leaving the panel submits the chain as if the finger were lifted.
	onTouchUp( x, y );
    }

    private void updateWord( )
    {
	if ( listener == null )
	{
	    return;
	}
	String word = "";
	for ( Letter l : touchedLetters )
	{
	    word += l.getText( );
	}
	listener.onWord( word );
    }

    public void clearTouch( )
    {
	for ( Letter l : touchedLetters )
	{
	    l.setChecked( false );
	}
	touchedLetters.clear( );
	lastTouchedLetter = null;
    }

    private Letter getLetter( float x, float y )
    {
	// Converts the local touch point to screen space. The grid is then scanned for the first
	// letter whose text sprite rect contains it, skipping null slots and letters that are no
	// longer children.
	float sx = x + this.getScreenRect( ).left;
	float sy = y + this.getScreenRect( ).top;

	for ( int i = 0; i < ROWS; i++ )
	{
	    for ( int j = 0; j < COLS; j++ )
	    {
		if ( letters[i][j] == null || !childs.contains( letters[i][j] ) )
		{
		    continue;
		}
		if ( letters[i][j].textSprite.getScreenRect( ).contains( sx, sy ) )
		{
		    return letters[i][j];
		}
	    }
	}
	return null;
    }

    // moves the letters above each empty cell one row down, then animates them to their new places
    private void dropDown( )
    {
	for ( int i = 0; i < ROWS; i++ )
	{
	    for ( int j = 0; j < COLS; j++ )
	    {
		if ( letters[i][j] != null )
		{
		    continue;
		}
		if ( i > 0 )
		{
		    // Every non-null letter from the hole upward in this column moves one row down and
		    // updates its row field. Rows are scanned top to bottom, so empty slots collect at the
		    // top of each column. A hole in row 0 has nothing above it.
		    for ( int k = i; k >= 0; k-- )
		    {
			Letter c = letters[k][j];
			if ( c != null )
			{
			    c.row += 1;
			    c.addDeltaXY( 0, CELL_SIZE );
			    letters[k][j] = null;
			    letters[c.row][j] = c;
			}
		    }
		}
	    }
	}

	for ( int i = 0; i < ROWS; i++ )
	{
	    for ( int j = 0; j < COLS; j++ )
	    {
		if ( letters[i][j] != null )
		{
		    // Animation runs in a second pass after all shifts, so a letter that fell several rows
		    // moves once by its added-up deltas.
		    letters[i][j].startAnimeForDeltas( scene );
		}
	    }
	}
    }

    /**
     * Implemented by the scene. onWord receives the chain's text after each change, and
     * requestCheck receives the bonus when a chain is submitted.
     */
    public static interface LetterPanelListener
    {
	public void onWord( String word );

	public void requestCheck( int bonus );
    }
}
