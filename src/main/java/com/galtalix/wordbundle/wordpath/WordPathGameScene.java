/*
 * Runs the word-path game screen: the letter board, a current-word line, a bonus line and a
 * controls bar with the score and a done button. When a drag ends, the board calls requestCheck.
 * The scene checks the shown word against WordsDb; on a match it counts the word, removes its
 * letters, adds the bonus to the score and flashes the bonus. The done button opens the finish
 * dialog, and YES leads to the result dialog. Its OK sends the score and restarts, and its home
 * status ends the scene.
 */
package com.galtalix.wordbundle.wordpath;

import android.content.Intent;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.anime.Anime;
import com.galtalix.afgl.anime.AnimeAlpha;
import com.galtalix.afgl.anime.AnimeListener;
import com.galtalix.afgl.anime.RepeatListener;
import com.galtalix.afgl.entity.Entity;
import com.galtalix.afgl.entity.Sprite;
import com.galtalix.afgl.entity.TextSprite;
import com.galtalix.afgl.entity.widgets.DownSprite;
import com.galtalix.afgl.interfaces.EntityClickListener;
import com.galtalix.afgl.views.SceneView;
import com.galtalix.lib.AFAds;
import com.galtalix.lib.WordsDb;
import com.galtalix.wordbundle.Fonts;
import com.galtalix.wordbundle.common.BaseDialog;
import com.galtalix.wordbundle.common.ControlsPanel;
import com.galtalix.wordbundle.common.DialogGameDone;
import com.galtalix.wordbundle.common.DialogHelp;

public class WordPathGameScene extends SceneView implements LettersPanel.LetterPanelListener
{
    /**
     * The word and bonus texts share position (300, 930) and take turns being visible.
     */
    private TextSprite wordText;
    private TextSprite bonusText;
    private AnimeAlpha anime;
    private LettersPanel lettersPanel;
    private Controls controls;
    private DialogGameDone dlgDone;
    private DialogFinished dlgFinish;
    /**
     * Words accepted in the current game; reset by startNewGame and shown in the result dialog.
     */
    private int words;

    public WordPathGameScene( BaseGameActivity context )
    {
	super( context );

	addChild( new Sprite( 300, 512, ltxn( "gfx/wordpath/bg.png" ) ) );

	wordText = new TextSprite( Fonts.arialBold, "", 48, 0xFFFFFFFF, 300, 930 );
	bonusText = new TextSprite( Fonts.arialBold, "", 48, 0xFFFFFFFF, 300, 930 );

	lettersPanel = new LettersPanel( this, this, 307, 495, 586, 795 );
	controls = new Controls( this, 300, 45 );
	controls.addToPause( lettersPanel );
	controls.addToPause( wordText );

	addTouchArea( lettersPanel );
	addChilds( wordText, bonusText, lettersPanel, controls );

	dlgDone = new DialogGameDone( context );
	dlgDone.setOnDismissListener( new BaseDialog.OnDismissListener( )
	{
	    @Override
	    public void onDismiss( BaseDialog dlg, int res )
	    {
		switch ( res )
		{
		    case BaseDialog.STATUS_OK:
			// The score is sent before startNewGame resets it to zero.
			controls.sendScore( );
			startNewGame( );
			break;
		    case BaseDialog.STATUS_HOME:
			finish( );
			break;
		}
	    }
	} );

	dlgFinish = new DialogFinished( context );
	dlgFinish.setOnDismissListener( new BaseDialog.OnDismissListener( )
	{
	    @Override
	    public void onDismiss( BaseDialog dlg, int res )
	    {
		switch ( res )
		{
		    // Any status other than OK just closes the dialog and play continues.
		    case BaseDialog.STATUS_OK:
			// the full-screen ad comes with the result, not when the scene loads
			AFAds.showBannerFullscreen( );
			dlgDone.setValues( controls.getScore( ), words );
			showDialogScene( dlgDone );
			break;
		}
	    }
	} );
    }

    @Override
    public void onStart( Intent intent )
    {
	super.onStart( intent );
	controls.setScore( 0 );
	startNewGame( );
    }

    @Override
    public void onStop( )
    {
	super.onStop( );
	controls.sendScore( );
	context.unloadScene( this );
    }

    @Override
    public void onPause( )
    {
	super.onPause( );
	// Drops any chain in progress and blanks the word, so no partly built chain stays highlighted
	// or shown.
	lettersPanel.clearTouch( );
	wordText.setText( "" );
    }

    private void startNewGame( )
    {
	lettersPanel.setVisible( false );

	controls.setScore( 0 );
	words = 0;
	lettersPanel.init( );

	lettersPanel.setVisible( true );
    }

    @Override
    public void onWord( String word )
    {
	wordText.setText( word );
    }

    @Override
    public void requestCheck( int bonus )
    {
	// The word is read from wordText, which onWord keeps in step with the chain. The panel calls
	// this before clearing its chain, so removeSelectedLetters still finds the letters.
	String word = wordText.getText( );
	if ( WordsDb.checkWord( word ) )
	{
	    words++;
	    lettersPanel.removeSelectedLetters( );

	    // A bonus flash still running from an earlier word is stopped, and both texts are hidden
	    // before the new one starts.
	    if ( anime != null && !anime.isFinished( ) )
	    {
		anime.stop( );
		wordText.setVisible( false );
		bonusText.setVisible( false );
	    }

	    wordText.setVisible( false );
	    bonusText.setText( "+" + bonus );
	    controls.addScore( bonus );

	    // Fades bonusText between alpha 0.01 and 1 over 500 ms, with two repeats in REVERSE mode;
	    // each repeat sets a 1000 ms delay.
	    anime = new AnimeAlpha( bonusText, 0.01f, 1f, 500 );
	    anime.setRepeatCount( 2 );
	    anime.setRepeatMode( Anime.REVERSE );
	    anime.setRepeatListener( new RepeatListener( )
	    {
		@Override
		public void onAnimeRepeat( )
		{
		    anime.setDelay( 1000 );
		}
	    } );
	    // Start shows the bonus text; finish hides it and shows the word line again.
	    anime.setAnimeListener( new AnimeListener( )
	    {
		@Override
		public void onAnimeStart( )
		{
		    bonusText.setVisible( true );
		}

		@Override
		public void onAnimeFinish( )
		{
		    wordText.setVisible( true );
		    bonusText.setVisible( false );
		}
	    } );
	    addAnime( anime );
	}
    }

    /**
     * A ControlsPanel with its timer stopped and its timer text removed, the score text moved to x
     * = 300, and an added done button that opens the finish dialog.
     */
    private class Controls extends ControlsPanel
    {
	public Controls( SceneView scene, float x, float y )
	{
	    super( scene, x, y, DialogHelp.Game.ALL );
	    timer.stop( );
	    removeChild( timerText );
	    scoreText.setX( 300 );

	    DownSprite btnDone = new DownSprite( 550, 45, 2, scene.ltxn( "gfx/apply.png" ) );
	    // The button is registered as a touch area on the scene itself, not on this panel.
	    scene.addTouchArea( btnDone );
	    btnDone.setOnClickListener( new EntityClickListener( )
	    {
		@Override
		public void onClick( Entity entity )
		{
		    showDialogScene( dlgFinish );
		}
	    } );
	    addChild( btnDone );
	}
    }
}
