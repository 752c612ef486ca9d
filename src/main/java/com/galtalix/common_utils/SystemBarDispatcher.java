/*
 * Keeps a view's or activity window's system bars out of the way on Honeycomb and later. Each call
 * dims the bars to low-profile at once and installs a listener. Whenever the bars become fully
 * visible again, the listener posts a message, delayed by DELAY, to a handler that applies a flag
 * again: low-profile for Register, hidden navigation for Hide. The handler holds the view weakly,
 * so a pending message for a discarded view does nothing. Calling again on a view replaces its
 * earlier listener.
 */
package com.galtalix.common_utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnSystemUiVisibilityChangeListener;

import java.lang.ref.WeakReference;

public class SystemBarDispatcher{
    /**
     * Milliseconds: bars shown at time t get the flag back at about t + 1000.
     */
    public static final int DELAY = 1000;
    
    /**
     * Only used to tell the two actions apart in handleMessage.
     */
    public static final int MSG_DIM_SYSTEM_BAR = 10001;
    public static final int MSG_HIDE_SYSTEM_BAR = 10002;
    
    private static class SystemBarHandler extends Handler {
        /**
         * Weak so queued messages don't keep the view alive; once it is collected, messages are
         * ignored.
         */
        private final WeakReference<View> mTarget;
        
        public SystemBarHandler(View view) {
            mTarget =  new WeakReference<View>(view);
        }
        
        @Override
        public void handleMessage(Message msg) {
            View view  = mTarget.get();
            if (view != null) {
                if (msg.what == MSG_DIM_SYSTEM_BAR) {
                    // setSystemUiVisibility replaces the whole flag set with this single flag.
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);                
                } else if (msg.what == MSG_HIDE_SYSTEM_BAR) {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);                
                }                
            }
            

        }
    }
    
    private static class SystemBarListener implements OnSystemUiVisibilityChangeListener {
        private SystemBarHandler handler;
        
        public SystemBarListener(View view) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            handler = new SystemBarHandler(view);
        }

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Exact match with VISIBLE, so nothing is posted while any other flag is still set.
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                dim();
            }
        }

        private void dim() {
            // Earlier pending messages are not removed, so repeated visibility changes can queue
            // several, each setting the same flag.
            handler.sendEmptyMessageDelayed(
                    SystemBarDispatcher.MSG_DIM_SYSTEM_BAR, SystemBarDispatcher.DELAY);
        }
    }
    
    private static class SystemBarHideListener implements OnSystemUiVisibilityChangeListener {
        private SystemBarHandler handler;
        
        public SystemBarHideListener(View view) {
            // Starts by dimming, like Register; the navigation bar is hidden only after the bars
            // next become visible.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            handler = new SystemBarHandler(view);
        }

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                hide();
            }
        }

        private void hide() {
            handler.sendEmptyMessageDelayed(
                    SystemBarDispatcher.MSG_HIDE_SYSTEM_BAR, SystemBarDispatcher.DELAY);
        }
    }
    
    
    public static void Register(View view) {
        // A null view, or a version below Honeycomb, where these system UI calls are unavailable,
        // leaves the view untouched.
        if (view != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            view.setOnSystemUiVisibilityChangeListener(new SystemBarListener(view));
        }
    }
    
    public static void Hide(View view) {
        if (view != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            view.setOnSystemUiVisibilityChangeListener(new SystemBarHideListener(view));
        }
    }
    
    public static void Register(Activity activity) {
        if (activity != null) {
            // The decor view is the window's top-level view, so the flags cover the whole
            // activity.
            SystemBarDispatcher.Register(activity.getWindow().getDecorView());
        }
    }
    
    public static void Hide(Activity activity) {
        if (activity != null) {
            SystemBarDispatcher.Hide(activity.getWindow().getDecorView());
        }
    }
}
