/*
 * A button that always sets the leaderboard drawable as its background, overriding any background
 * taken from XML attributes.
 */
package com.galtalix.libserver.leadersboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.galtalix.libserver.R;

public class AFLeadersBoardButton extends Button
{
    public AFLeadersBoardButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.setBackgroundResource(R.drawable.button_leadersboard);
    }
}
