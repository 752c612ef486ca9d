/*
 * A button that always replaces any background given in XML with the feedback drawable, keeping
 * the two-argument constructor for inflation.
 */
package com.galtalix.libserver.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.galtalix.libserver.R;

public class AFFeedBackButton extends Button
{
    public AFFeedBackButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.setBackgroundResource(R.drawable.button_feedback);
    }
}
