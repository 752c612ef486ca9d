/*
 * Keeps one push subscription alive in a bound Android service and hands each JSON message to a
 * subclass through onMessage. The channel is the numeric id saved under "pid" in the default
 * shared preferences. subscribe compares a new id with the saved one: a changed id leaves the old
 * channel, saves the new id and starts a background listener task, while the same id resubscribes
 * only when not connected. The shared receiver sets the connected flag from connection callbacks
 * and forwards messages while enabled. onCreate builds the client from the static keys, and
 * onStart resumes the saved id.
 */
package com.galtalix.cocos2d.pubnub;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class BasePushService extends Service {
    /**
     * Returned from onBind; getService gives same-process clients this instance so they can call
     * subscribe and setEnabled directly.
     */
    private final IBinder mBinder = new LocalBinder();
    private PushReceiver mPushReceiver = new PushReceiver();
    /**
     * Null until the first _subscribe; subscribe uses that to tell whether there is a channel to
     * leave.
     */
    private PushListener mPushListener;
    
    private Pubnub pubnub;
    private String channel;
    /**
     * Volatile because clients and the subscription's callbacks read and write these flags on
     * different threads.
     */
    private volatile boolean isEnabled = true;
    private volatile boolean isConnected;

    /**
     * Read only in onCreate, so a subclass must assign them before the service is created.
     */
    protected static String PUBLISH_KEY;
    protected static String SUBSCRIBE_KEY;
    protected static String SECRET_KEY;

    public class LocalBinder extends Binder {
        public BasePushService getService() {
            return BasePushService.this;
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    /**
     * Called for each JSON message while enabled; anything thrown here is caught and printed, and
     * the message is then not logged.
     */
    protected abstract void onMessage(JSONObject message);
    
    protected void generateNotification(
                    Context context, 
                    int icon,
                    int id,
                    String title, 
                    String message, 
                    String action) {

        final long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, message, when);
        notification.defaults = Notification.DEFAULT_SOUND;
        // The notification clears itself when tapped; tapping starts an activity for the given
        // action, and reusing an id replaces the earlier notification.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        Intent notificationIntent = new Intent(action);
        PendingIntent contentIntent = PendingIntent.getActivity(
                        getApplicationContext(), 
                        0, 
                        notificationIntent, 0);

        notification.setLatestEventInfo(
                        getApplicationContext(), 
                        title, 
                        message, contentIntent);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }
    
    public void subscribe(long pid) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Example: with 42 saved, subscribe(42) while connected does nothing, and subscribe(7)
        // leaves "42", saves 7 and subscribes to "7".
        long savedpid = prefs.getLong("pid", -1l);
        
        if (savedpid != pid) {
            // The old channel is left, and its listener cancelled, whether or not it has
            // connected yet.
            if (mPushListener != null) {
                _unsubscribe();
            }
            
            SharedPreferences.Editor ed = prefs.edit();
            ed.putLong("pid", pid);
            // commit writes synchronously, so a later onStart reads the new id.
            ed.commit();
            
            _subscribe(pid);
        } else {
            // isConnected stays false until a connect callback arrives, so this branch also runs
            // while an earlier task is still connecting.
            if (!isConnected) {
                _subscribe(pid);
            }
        }
    }
    
    public void setEnabled(boolean v) {
        isEnabled = v;
    }
    
    public boolean isSubscribed() {
        return isConnected;
    }
    
    private void _subscribe(long pid) {
        // Replacing the field makes a later _unsubscribe cancel this task; the channel name is the
        // id in decimal, e.g. 42 becomes "42".
        mPushListener = new PushListener();
        channel = String.valueOf(pid);
        // the subscription blocks, so from Honeycomb on, where execute queues tasks one after
        // another, it must not hold the queue the server library's tasks wait on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mPushListener.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channel);
        } else {
            mPushListener.execute(channel);
        }
    }
    
    /**
     * Needs a prior _subscribe for channel and mPushListener; cancel(true) interrupts the blocked
     * background thread.
     */
    private void _unsubscribe() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("channel", channel);
        pubnub.unsubscribe(map);
        mPushListener.cancel(true);
    }
    
    private class PushListener extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                pubnub.subscribe(params[0], mPushReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is the same whether subscribe returns or throws, and nothing reads it.
            return true;
        }
    }
    
    private class PushReceiver implements Callback {
        public boolean subscribeCallback(String channel, Object message) {
            // While disabled, messages are dropped rather than kept for later.
            if (isEnabled) {
                try {
                    // A message that is not a JSONObject throws here and is skipped by the catch
                    // below.
                    JSONObject msg = (JSONObject) message;
                    onMessage(msg);
                    Log.d("BasePushService", "message: " + msg.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        
        public boolean presenceCallback(String channel, Object message) {
            return true;
        }
        
        public void errorCallback(String channel, Object message) {
            // Errors are only logged; isConnected is left as it was.
            Log.d("BasePushService", "error " + channel);
        }
        
        public void connectCallback(String channel) {
            // Connect and reconnect set the flag and disconnect clears it; subscribe and
            // isSubscribed both read it.
            isConnected = true;
            Log.d("BasePushService", "connected to channel: " + channel);
        }
        
        public void disconnectCallback(String channel) {
            isConnected = false;
            Log.d("BasePushService", "disconnected from channel: " + channel);
        }
        
        public void reconnectCallback(String channel) {
            isConnected = true;
            Log.d("BasePushService", "reconnected to channel: " + channel);
        }
    }
    
    @Override 
    public void onCreate() {
        super.onCreate();
        pubnub = new Pubnub(
                        PUBLISH_KEY, 
                        SUBSCRIBE_KEY, 
                        SECRET_KEY, 
                        false);
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        long pid = prefs.getLong("pid", -1);
        
        // -1 means no id was ever saved, so nothing subscribes until a client calls subscribe.
        if (pid != -1) {
            subscribe(pid);
        }
    }
}
