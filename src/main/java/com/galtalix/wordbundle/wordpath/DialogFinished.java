/*
 * Builds a "Finished?" confirmation dialog whose YES and NO buttons report STATUS_OK and
 * STATUS_CANCEL; background clicks are disabled.
 */
package com.galtalix.wordbundle.wordpath;

import com.galtalix.afgl.BaseGameActivity;
import com.galtalix.afgl.engine.Align;
import com.galtalix.afgl.entity.Panel;
import com.galtalix.wordbundle.common.BaseDialog;

public class DialogFinished extends BaseDialog
{
    public DialogFinished( BaseGameActivity context )
    {
	super( context );
	disableBgClick( );

	bg.updateTexture( ltxn( "gfx/dlg/d1-panel.png" ) );

	bg.addChild( createText( ( bg.getWidth( ) / 2f ), 55, "Finished?", 48 ) );
	createButtonSmall( 130, 160, "YES", STATUS_OK );
	createButtonSmall( 360, 160, "NO", STATUS_CANCEL );

	// A 100 by 100 touch area pinned to the panel's top-right corner sends its clicks to the
	// dialog's own click handler.
	Panel closePanel = new Panel( bg.getWidth( ), 0, 100, 100 );
	closePanel.setAlign( Align.RIGHT_TOP );
	addTouchArea( closePanel );
	closePanel.setOnClickListener( this );
	bg.addChild( closePanel );
    }
}
