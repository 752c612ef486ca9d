/*
 * An ImageView that, after a touch down, overlays a selector bitmap that fades in and out over 600
 * ms. onTouchEvent records the touch time. onDraw works out the elapsed time, sets an alpha that
 * rises until halfway and then falls, draws the selector stretched over the view, and keeps
 * invalidating until the delay has passed. A pre-draw listener resets the target rectangle to the
 * measured size before each draw.
 */
package com.galtalix.market.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ShelfImageView extends ImageView {

	public static final int DELAY = 600;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect imageRect = new Rect();
	/**
	 * The source region is fixed at 142x142 pixels of the selector bitmap, which is stretched onto
	 * imageRect.
	 */
	private Rect selectorRect = new Rect(0, 0, 142, 142);
	private Bitmap selector;
	
	public ShelfImageView(Context context) {
		super(context);
		init();
	}
	
	public ShelfImageView(Context context, Bitmap selector) {
		super(context);
		this.selector = selector;
		init();
	}

	public ShelfImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init()
	{
		paint.setColor(Color.BLACK);
		
		ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            
            @Override
            public boolean onPreDraw()
            {
            	// Re-read before every draw so that the overlay follows size changes.
            	imageRect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
                return true;
            }
        });
	}
	
	@Override
    protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// time_clicked starts at 0, so the delay is huge and no overlay is drawn before the first
		// touch.
		long delay = System.currentTimeMillis() - time_clicked;
		
		// Fade the selector in and out after a touch
		if (delay < DELAY)
		{
			// For example, 150 ms gives norm 0.25 and alpha 63, 450 ms gives norm 0.75 and alpha
			// 63, and the peak is 127 at 300 ms.
			float norm = delay / (float) DELAY;
			
			if (norm < 0.5)
				paint.setAlpha((int) (norm * 255));
			else
				paint.setAlpha((int) ((1.0f - norm) * 255));

			if (selector != null)
		    	canvas.drawBitmap(selector, selectorRect, imageRect, paint);
			// Keeps redrawing until the 600 ms have passed.
			postInvalidate();
		}
	}

	
	private long time_clicked;
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	time_clicked = System.currentTimeMillis();
        	postInvalidate();
        }
        // Passes the event on so that the click listener still fires.
        return super.onTouchEvent(event);
    }
	
	public void onClick()
	{
		
	}
}
