/*
 * Keeps the Android system bars out of the way on a view or on an activity's decor view. Register
 * and Hide both set low-profile mode at once and install a listener. Whenever the bars become
 * fully visible again, the listener posts a message delayed by DELAY to a handler, which sets low
 * profile again for Register or hides navigation for Hide. Null arguments and API levels below
 * Honeycomb are ignored.
 */
package com.galtalix.cocos2d;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

public class SystemBarDispatcher {

    public static final int MSG_DIM_SYSTEM_BAR  = 10001;
    public static final int MSG_HIDE_SYSTEM_BAR = 10002;
    /**
     * In milliseconds, the unit sendEmptyMessageDelayed takes.
     */
    public static final int DELAY = 1000;


    /**
     * A view has a single visibility listener, so calling Register and then Hide on the same view
     * leaves only the later listener.
     */
    public static void Register(View view) {
        if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                view.setOnSystemUiVisibilityChangeListener(new SystemBarListener(view));
            }
        }
    }

    public static void Hide(View view) {
        if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                view.setOnSystemUiVisibilityChangeListener(new SystemBarHideListener(view));
            }
        }
    }

    public static void Register(Activity activity) {
    	if(activity != null)
    	{
    		Register(activity.getWindow().getDecorView());
    	}
    }

    public static void Hide(Activity activity) {
    	if(activity != null)
    	{
    		Hide(activity.getWindow().getDecorView());
    	}
    }


    /**
     * Holds the view weakly, so a pending message does not keep a dropped view alive; if the view
     * is gone, the message is ignored.
     */
    private static class SystemBarHandler extends Handler {
        private final WeakReference<View> mTarget;

        public SystemBarHandler(View view) {
            // The no-argument Handler binds to the Looper of the constructing thread, so listeners
            // must be installed on a thread that has one, such as the UI thread.
            super();
            mTarget = new WeakReference<View>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            View view = mTarget.get();
            if (view != null) {
                if (msg.what == MSG_DIM_SYSTEM_BAR)
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                else if (msg.what == MSG_HIDE_SYSTEM_BAR)
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    private static class SystemBarHideListener implements View.OnSystemUiVisibilityChangeListener {
        private SystemBarHandler handler;

        public SystemBarHideListener(View view) {
            super();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            handler = new SystemBarHandler(view);
        }

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Fires only when no visibility flag at all is set.
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) 
            {
                hide();
            }
        }

        private void hide() {
            handler.sendEmptyMessageDelayed(MSG_HIDE_SYSTEM_BAR, DELAY);
        }
    }

    private static class SystemBarListener implements View.OnSystemUiVisibilityChangeListener {
        private SystemBarHandler handler;

        public SystemBarListener(View view) {
            super();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            handler = new SystemBarHandler(view);
        }

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) 
            {
                hide();
            }
        }

        private void hide() {
            handler.sendEmptyMessageDelayed(MSG_DIM_SYSTEM_BAR, DELAY);
        }
    }

}
