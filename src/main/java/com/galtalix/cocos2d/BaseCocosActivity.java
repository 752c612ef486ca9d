/*
 * Base game activity that attaches optional server, ad-shelf, billing, push-notification, music
 * and sharing helpers to the Android lifecycle. Each feature group is switched by the Config given
 * to the constructor: useServerLib enables the feedback button, shelf, leaderboards and server
 * tracking; useBilling binds the billing service; a non-null pushServiceClass enables push
 * subscription and toggling. Most shelf and dialog requests go through sendMessage to AdsHandler,
 * which runs them on the thread that created the activity and holds the activity only weakly.
 * onCreate hands the activity and its FacebookHelper to native code through initServerHelper.
 */
package com.galtalix.cocos2d;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.Toast;

import com.galtalix.cocos2d.pubnub.BasePushService;
import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.AFServerLib.ScoreMode;
import com.galtalix.libserver.R;
import com.galtalix.libserver.feedback.AFFeedbackDialog;
import com.galtalix.libserver.leadersboard.AFLeadersboardDialog;
import com.galtalix.libserver.leadersboard.AFLeadersboardDialog.LeadersBoardStyle;
import com.galtalix.market.AdsActivity;
import com.galtalix.market.AdsScreen;
import com.galtalix.market.AdsShelf;
import com.galtalix.market.AdsUtils;
import com.galtalix.market.engine.Ads;
import com.galtalix.market.interfaces.IOnAdsReady;
import com.android.vending.billing.IInAppBillingService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseCocosActivity extends Activity implements IOnAdsReady
{
	/**
	 * Message codes posted to adsHandler; sendMessage removes any pending message with the same
	 * code before posting, so the codes must stay distinct from each other.
	 */
	private static final int MSG_SHOW_MORE_GAMES = 100001;
	private static final int MSG_SHOW_FEEDBACK_DIALOG = 100002;
	private static final int MSG_SHOW_FEEDBACK_BUTTON_AND_SHELF = 100003;
	private static final int MSG_HIDE_FEEDBACK_BUTTON_AND_SHELF = 100004;
	private static final int MSG_SHOW_SHELF = 100005;
	private static final int MSG_HIDE_SHELF = 100006;
	private static final int MSG_CLOSE_SHELF = 100007;
	private static final int MSG_SHOW_VUNDLEPUB_AD = 100013;
	
	
	
	/**
	 * Inflated only when config.useServerLib is set and stays null otherwise, like feedBackButton,
	 * shelf and feedbackDialog.
	 */
	public FrameLayout feedBackView;
	public Button feedBackButton;
	/**
	 * Read when the show message is handled, not when it is requested; false keeps the button
	 * hidden while the shelf is still shown.
	 */
	public boolean feedbackButtonVisible = true;
	private Cocos2dxMusic music;
	/**
	 * Created during field initialisation, so the Handler binds to the looper of the thread that
	 * constructs the activity, which the system does on the main thread.
	 */
	private AdsHandler adsHandler = new AdsHandler(this);
	private String filename;	
	public AdsShelf shelf;	
	
	/**
	 * Returned to the shelf through isShelfOpenOnStart; only the two isShelfOpenOnStart setters
	 * change it.
	 */
	private boolean isShelfOpenOnStart = true;
	
	
	private BillingHelper billingHelper;
	/**
	 * Read by almost every method to decide whether a feature group exists, so it must be set
	 * before onCreate runs.
	 */
	protected final Config config;
	private AFLeadersboardDialog leaderboardDialog;
	private AFFeedbackDialog feedbackDialog;
	
	private FacebookHelper facebook;
	
	/**
	 * The system creates activities through a no-argument constructor, so a subclass has to supply
	 * its Config from its own constructor.
	 */
	public BaseCocosActivity(Config config)
	{
		this.config = config;
	}
	
	
	public void setMultitouchEnabled(boolean enabled)
	{
	}
	
	/**
	 * Gated because feedbackDialog is only created when the server library is in use, and the
	 * handler calls it without a null check.
	 */
	public void openFeedBackDialog()
	{
		if(config.useServerLib)
			sendMessage(MSG_SHOW_FEEDBACK_DIALOG);
	}
	
	
	/**
	 * Backs isShelfCanShow, which refreshShelf uses to pick between showing and hiding the shelf.
	 */
	private boolean isMenuOpened;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(config.useServerLib)
		{
			//setup feedback button
			feedBackView = (FrameLayout)LayoutInflater.from(this).inflate(R.layout.af_feedback_button, null);
			feedBackButton = (Button)feedBackView.findViewById(R.id.main_btn_feedback);
			feedBackButton.setOnClickListener(feedBackClickListener);
			// Starts hidden; MSG_SHOW_FEEDBACK_BUTTON_AND_SHELF, posted by
			// setCustomerServiceVisible, reveals it.
			feedBackView.setVisibility(View.GONE);
			// The overlay fills the window, so setFeedBackButtonGravity can place the button
			// anywhere inside it.
			addContentView(feedBackView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			shelf = new AdsShelf(this, this);
			AdsUtils.checkNewVersion(this, this);
			
			AFServerLib.init(getApplicationContext());
			AFServerLib.getInstance().setBugReportingEnabled(true, false);
			AFServerLib.getInstance().trackAppStart();
			feedbackDialog=new AFFeedbackDialog(this);
		}
		
		
		// Created regardless of the flags, so the additional background music methods work in
		// every configuration.
		music = new Cocos2dxMusic(this);
		
		// Created on every onCreate because onSaveInstanceState and onActivityResult call it
		// without a null check, and it must exist before initServerHelper receives it.
		facebook = new FacebookHelper(this, config, savedInstanceState);
		
		if(config.useBilling)
		{
			billingHelper = new BillingHelper(this);
			// Binding is asynchronous: billingHelper only gets the service later, in
			// billingServiceConn. setPackage makes the intent explicit, which bindService requires
			// on newer Android versions.
			bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), billingServiceConn, Context.BIND_AUTO_CREATE);
		}
		
		runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				// Prepared with empty text; toast() reuses this instance through setText.
				toast = Toast.makeText(getBaseContext(), "", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 300);
			}
		});
				
		initServerHelper(this, facebook);
		
		if(config.useServerLib){
			// Started last, after AFServerLib.init above has run.
			AFServerLib.startService(getApplicationContext());
		}
	}
	
	public void openMoreGames()
	{
		if(config.useServerLib)
		{
			// The close is queued on adsHandler before the more-games message, and same-time
			// messages are handled in order, so the shelf closes before the games screen opens.
			closeShelf();
			sendMessage(MSG_SHOW_MORE_GAMES);
		}
	}
	
	public void openPlayStore()
	{
		
		if(config.useServerLib)
		{
			closeShelf();
			// Wrapped in runOnUiThread so callers on other threads can start the activity safely.
			BaseCocosActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://search?q=pub:Example%20Publisher"));
					BaseCocosActivity.this.startActivity(intent);
				}
			});
		}
			
	}
	
	public void setFeedBackButtonGravity(int gravity)
	{
		if(config.useServerLib)
		{
			((FrameLayout.LayoutParams)feedBackButton.getLayoutParams()).gravity = gravity;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved state goes back to the helper through the savedInstanceState passed to its
		// constructor in onCreate.
		facebook.save(outState);
	}
	
	/**
	 * Copies the whole source with one channel transfer. Channels are closed in finally, and the
	 * source stream also when the destination cannot be opened.
	 */
	public static void copyFile(File src, File dst) throws IOException {
	    FileInputStream is = new FileInputStream(src);
	    FileOutputStream os;
	    try
	    {
	        os = new FileOutputStream(dst);
	    }
	    catch (IOException e)
	    {
	        is.close();
	        throw e;
	    }
	    FileChannel inChannel = is.getChannel();
	    FileChannel outChannel = os.getChannel();
	    try
	    {
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	    }
	    finally
	    {
	        if (inChannel != null)
	            inChannel.close();
	        if (outChannel != null)
	            outChannel.close();	            
	    }
	    is.close();
	    os.close();
	}
	
	/**
	 * Passes the binder to billingHelper on connect and sets it to null on disconnect; the null
	 * checks cover the case where billing is off.
	 */
	ServiceConnection billingServiceConn = new ServiceConnection() {
		@Override public void onServiceDisconnected(ComponentName name) { if(billingHelper!=null) billingHelper.setService(null); }
		@Override public void onServiceConnected(ComponentName name, IBinder service) { if(billingHelper!=null) billingHelper.setService(IInAppBillingService.Stub.asInterface(service)); }
	};

	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// billingHelper exists only with useBilling, while the facebook helper is always present.
		if(billingHelper!=null) billingHelper.onActivityResult(requestCode, resultCode, data);
		facebook.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
		// After a rotation the shelf and padding are recalculated, and any open leaderboard is
		// dismissed and dropped rather than kept.
		if(config.useServerLib)
		{
			shelf.onConfigurationChanged(newConfig);
			updateHandleButtonPaddingOnKindle();
			if(leaderboardDialog!=null)
			{
				leaderboardDialog.dismiss();
				leaderboardDialog=null;
			}
		}
	}
	
	public void showShelf()
	{
		if(config.useServerLib)
			sendMessage(MSG_SHOW_SHELF);
	}
	
	public void closeShelf()
	{
		if(config.useServerLib)
			sendMessage(MSG_CLOSE_SHELF);

	}
	
	/**
	 * For example, after setMenuOpened isShelfCanShow returns true, so a show message is posted;
	 * after setMenuClosed a hide is posted instead.
	 */
	public void refreshShelf()
	{
		if(config.useServerLib)
		{
			if(!isShelfCanShow())
				hideShelf();
			else
				showShelf();
		}
	}
	
	
	public void hideShelf()
	{
		if(config.useServerLib)
			sendMessage(MSG_HIDE_SHELF);
	}
	
	
	/**
	 * Only sets the flag; the shelf changes on the next refreshShelf call.
	 */
	public void setMenuOpened()
	{
		isMenuOpened = true;
	}
	
	public void setMenuClosed()
	{
		isMenuOpened = false;
	}
	
	public void isShelfOpenOnStartTrue()
	{
		Log.i("tag", "isShelfOpenOnStartTrue");
		isShelfOpenOnStart = true;
	}
	
	public void isShelfOpenOnStartFalse()
	{
		Log.i("tag", "isShelfOpenOnStartFalse");
		isShelfOpenOnStart = false;
	}
	
	public void showLeaderboardTop(){
		showLeaderboard(ScoreMode.TOP);
	}
	
	public void showLeaderboardSum()
	{
		showLeaderboard(ScoreMode.SUM);
	}
	
	public void showLeaderboardLast(){
		showLeaderboard(ScoreMode.LAST);
	}
	
	public void openUrl(String url)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
	}
	
	/**
	 * Builds an Ads record holding just the ean and package name, which is all this method gives
	 * the details screen.
	 */
	public void openApplicationDetails(String ean, String packageName)
	{
		Ads ads = new Ads();
		ads.ean = ean;
		ads.packageName = packageName;
		AdsActivity.openDetails(this, ads);
	}
	
	private Toast toast;
	
	/**
	 * One Toast is reused, so a new message replaces the text of the current one instead of
	 * queueing another toast. The 300 px offset is measured from the top.
	 */
	public void toast(final String message)
	{
		runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				if(toast==null)
				{
					toast = Toast.makeText(BaseCocosActivity.this.getBaseContext(), message, Toast.LENGTH_SHORT);
				}
				else
					toast.setText(message);
				toast.setGravity(Gravity.TOP, 0, 300);
				toast.show();
			}
		});
	}
	
	public void shareImage(String foldername, String filename, String subject)
	{
		// copyFileToStorage returns the new name even when the copy fails, so the chooser opens
		// either way.
		String newName = copyFileToStorage(foldername, filename);
        	      
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("image/jpeg");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        emailIntent.putExtra(Intent.EXTRA_STREAM, 
        		Uri.fromFile(new File(getMediaDirectory(foldername)+"/"+newName)));
        startActivity(Intent.createChooser(emailIntent, "Share image by..."));
	}
	
	/**
	 * Falls back to the fixed default when external storage is not mounted and
	 * AFServerLib.isNook() is false. For example, foldername "Shots" on mounted storage gives the
	 * public Pictures directory plus "/Shots". mkdirs is repeated on every call and does nothing
	 * when the folder already exists.
	 */
	public String getMediaDirectory(String foldername)
	{
		String directory = "mnt/sdcard/";
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{						
			File path = new File(Environment.getExternalStoragePublicDirectory(
		            Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/"+foldername);
			path.mkdirs();
			directory = path.getAbsolutePath();
		}else if(AFServerLib.isNook()){
			directory="/media/"+foldername;
			new File(directory).mkdirs();
		}
		
		return directory;
	}
	
	public String copyFileToStorage(String foldername,String filename)
	{
		// Locale.US keeps the digits ASCII. For example, "shot.png" becomes "shot-" plus the
		// current time in yy-MM-dd-HH-mm-ss form plus ".png". A filename without a dot makes
		// substring(0, -1) throw.
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd-HH-mm-ss",Locale.US);
		String currentDateandTime = sdf.format(new Date());
		String newfilename = filename.substring(0, filename.lastIndexOf('.'))
						 +"-"+currentDateandTime
						 +filename.substring(filename.lastIndexOf('.'));
		File file = new File(getMediaDirectory(foldername),
		newfilename);
		
		try {
			// The source is read from the app's private files directory. Any exception is caught
			// and reported with a toast, and the method still returns the new name.
			copyFile(new File(getFilesDir()+"/"+filename), file);
			toast("File saved as "+file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			toast("There was an error when saving file");
		}
		
		return newfilename;
	}
	
	
	/**
	 * Native entry point that receives the activity and helper; onCreate calls it after both
	 * exist.
	 */
	private static native void initServerHelper(BaseCocosActivity activity,
			FacebookHelper facebook);
	
	public void showVundlePubAds()
	{
		sendMessage(MSG_SHOW_VUNDLEPUB_AD);
	}
	
	public void openSMSApp(String addr, String body)
	{
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setType("vnd.android-dir/mms-sms");
		smsIntent.putExtra("address", addr);
		smsIntent.putExtra("sms_body", body);
		
		// When no app handles the intent the exception is only logged, and the user sees nothing.
		try {
		    startActivity(smsIntent);
		} catch (ActivityNotFoundException ex) {
		    ex.printStackTrace();
		}
	}
	
	public void openEmailApp(String subj, String body, String emailAddress)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // NEW_TASK lets the chooser start in its own task.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("vnd.android.cursor.item/email");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,  new String[] {emailAddress});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subj);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
	}
	
	public void sendScore(String nick, long score) {
		// Every exception from the server call is swallowed, so a failed score submission never
		// reaches the caller.
		try
		{
			if(config.useServerLib)
				AFServerLib.getInstance().sendScore(nick, score);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds with a one-shot connection that calls subscribe and then unbinds itself.
	 * BIND_AUTO_CREATE starts the service if needed, and the cast to LocalBinder requires the
	 * service to run in this process.
	 */
	public void subscribeForNotifications(final long pid)
	{
		if(config.pushServiceClass!=null)
		{
			Intent service = new Intent(this, config.pushServiceClass);
			ServiceConnection conn = new ServiceConnection() {			
				@Override
				public void onServiceDisconnected(ComponentName name) {}
				
				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					BasePushService ps = ((BasePushService.LocalBinder)service).getService();
					ps.subscribe(pid);
					unbindService(this);
				}
			};
			
			bindService(service, conn, BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Uses the same one-shot bind pattern. onPause passes true and onResume passes false, so the
	 * service is enabled only while the activity is not in the foreground.
	 */
	private void updatePushServiceState(final boolean enabled)
	{
		if(config.pushServiceClass!=null)
		{
			Intent service = new Intent(this, config.pushServiceClass);
			ServiceConnection conn = new ServiceConnection() {			
				@Override
				public void onServiceDisconnected(ComponentName name) {}
				
				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					BasePushService ps = ((BasePushService.LocalBinder)service).getService();
					ps.setEnabled(enabled);
					unbindService(this);
				}
			};
			
			bindService(service, conn, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Hiding is posted at once, while showing waits for delay milliseconds. Each call first
	 * removes the pending message of its own kind, so only the latest show request fires. A
	 * hide also drops a pending show, so the latest request wins.
	 */
	public void setCustomerServiceVisible(boolean visible, long delay)
	{
		if(config.useServerLib)
		{
			if(!visible)
			{
				adsHandler.removeMessages(MSG_HIDE_FEEDBACK_BUTTON_AND_SHELF);
				adsHandler.removeMessages(MSG_SHOW_FEEDBACK_BUTTON_AND_SHELF);
				Message msg = adsHandler.obtainMessage(MSG_HIDE_FEEDBACK_BUTTON_AND_SHELF);
		       	adsHandler.sendMessage(msg);
			}else
			{
				adsHandler.removeMessages(MSG_SHOW_FEEDBACK_BUTTON_AND_SHELF);
		       	Message msg = adsHandler.obtainMessage(MSG_SHOW_FEEDBACK_BUTTON_AND_SHELF);
		       	adsHandler.sendMessageDelayed(msg, delay);
			}
		}
	}
	
	public void exitGame()
	{
		// Closes the server library before finishing, but only when it was set up and an instance
		// exists.
		if(config.useServerLib && AFServerLib.getInstance()!=null){
			AFServerLib.getInstance().close();
		}	
		finish();
	}
	
	
	private OnClickListener feedBackClickListener = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			sendMessage(MSG_SHOW_FEEDBACK_DIALOG);					
		}
	};
	
	/**
	 * Removing pending copies first collapses repeated requests: three showShelf calls made before
	 * the handler runs produce a single show.
	 */
	protected void sendMessage(int what) {
		adsHandler.removeMessages(what);
		Message msg = adsHandler.obtainMessage(what);
		adsHandler.sendMessage(msg);
	}
	
	/**
	 * Any open dialog is dismissed before it is replaced. Its onDismiss can run after the new
	 * dialog has been assigned, so the identity check keeps that late callback from clearing the
	 * new reference.
	 */
	private void showLeaderboard(final ScoreMode mode)
	{
		if(config.useServerLib)
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(leaderboardDialog!=null)
						leaderboardDialog.dismiss();
					leaderboardDialog = new AFLeadersboardDialog(BaseCocosActivity.this, LeadersBoardStyle.Green, mode);
					leaderboardDialog.setOnDismissListener(new OnDismissListener() {				
						@Override
						public void onDismiss(DialogInterface dialog) {
							if(leaderboardDialog==dialog)
								leaderboardDialog = null;
						}
					});
					leaderboardDialog.show();
				}
			});
	}
	
	protected void onPause() {
		super.onPause();
		updatePushServiceState(true);
	}
	
	private void updateHandleButtonPaddingOnKindle()
	{
		if(config.useServerLib && AFServerLib.needFixHandleButtonPadding() && shelf!=null)
		{
			// The padding is mirrored by orientation: a 10 dp offset on one side and -250 dp on
			// another, swapped between landscape and portrait.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				shelf.setHandleButtonPadding(AFServerLib.DP_to_PX(10), 0, 0, AFServerLib.DP_to_PX(-250));
			}else
			{
				shelf.setHandleButtonPadding(AFServerLib.DP_to_PX(-250), AFServerLib.DP_to_PX(10), 0, 0);
			}
		}
	}
	
	protected void onResume(){
		super.onResume();
		updatePushServiceState(false);
		updateHandleButtonPaddingOnKindle();
	};
	
	@Override
	protected void onDestroy() {
		// Unbinds only under the same useBilling condition that bound the service in onCreate.
		if(config.useBilling &&  billingServiceConn!=null)
			unbindService(billingServiceConn);
		super.onDestroy();
	}
	
	@Override
	public boolean isShelfOpenOnStart() {
		return isShelfOpenOnStart;
	}

	/**
	 * Tied to the menu flag, so the shelf may appear only while the game reports its menu open.
	 */
	@Override
	public boolean isShelfCanShow() {			
		return isMenuOpened;
	}

	@Override
	public boolean isShelfEnabled() {
		return true;
	}


	public void playAdditionalBackgroundMusic(final String pPath, final boolean isLoop) 
	{
		music.playBackgroundMusic(pPath, isLoop);
	}

	public void setAdditionalBackgroundMusicVolume(final float pVolume) 
	{
		music.setBackgroundVolume(pVolume);	
	}

	public void stopAdditionalBackgroundMusic() 
	{
		music.stopBackgroundMusic();
	}

	public void pauseAdditionalBackgroundMusic() 
	{
		music.pauseBackgroundMusic();
	}

	public void resumeAdditionalBackgroundMusic() 
	{
		music.resumeBackgroundMusic();
	}

	public boolean isAdditionalBackgroundMusicPlaying()
	{
		return music.isBackgroundMusicPlaying();
		
	}	
	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public String getAppVesion()
	{
		String version = "";		
		try 
		{
			version = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
		} catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}		
		return version;
	}
	@Override
	public boolean isNewsDialogCanShow() {		
		return true;
	}
	
	public String getDeviceName()
	{
		return Build.BRAND+" "+Build.MODEL;
	}
	
	/**
	 * Scans Build.VERSION_CODES for constants equal to SDK_INT and appends each match. For
	 * example, SDK_INT 19 adds ": KITKAT : SDK=19" after the release string. If nothing matches,
	 * only the release is returned. The fields are static, so the object passed to getInt is
	 * ignored.
	 */
	public String getOSVersion()
	{
		StringBuilder builder= new StringBuilder();
		builder.append("Android: " +  Build.VERSION.RELEASE);

		Field[] fields = Build.VERSION_CODES.class.getFields();
		for (Field field : fields) {
		    String fieldName = field.getName();
		    int fieldValue = -1;

		    try {
		        fieldValue = field.getInt(new Object());
		    } catch (IllegalArgumentException e) {
		        e.printStackTrace();
		    } catch (IllegalAccessException e) {
		        e.printStackTrace();
		    } catch (NullPointerException e) {
		        e.printStackTrace();
		    }

		    if (fieldValue == Build.VERSION.SDK_INT) {
		        builder.append(": ").append(fieldName).append(" : ");
		        builder.append("SDK=").append(fieldValue);
		    }
		}

		return builder.toString();
	}
	
	public String getLanguage()
	{
		// Returns the language name written in the default locale itself.
		return Locale.getDefault().getDisplayLanguage();
	}
	
	/**
	 * Holding the activity weakly keeps pending delayed messages from keeping a finished activity
	 * alive; once it has been collected, messages are dropped.
	 */
	private static class AdsHandler extends Handler
	{

		private final WeakReference<BaseCocosActivity> mTarget;
		public AdsHandler(final BaseCocosActivity target)
		{
			this.mTarget = new WeakReference<BaseCocosActivity>(target);
		}
		@Override
	  	public void handleMessage(Message msg) {
			BaseCocosActivity pntActivity = mTarget.get();
			if(pntActivity!=null)
			{
		    	switch(msg.what)
		    	{
		    	case MSG_SHOW_MORE_GAMES:
		    		// The more-games screen opens only when EXTENT_MARKET is false; otherwise the
		    		// message does nothing.
		    		if(!AFServerLib.EXTENT_MARKET)
		    		{
			            Intent intent = new Intent(pntActivity, AdsScreen.class);
			            pntActivity.startActivity(intent);
			            // Zero animation resources turn off the transition into the games screen.
			            pntActivity.overridePendingTransition(0, 0);
		    		}
		            break;
		    	case MSG_SHOW_SHELF:
		    		if(pntActivity.shelf!=null)
		    			pntActivity.shelf.show();
		    		break;
		    	case MSG_HIDE_SHELF:
		    		if(pntActivity.shelf!=null)
		    			pntActivity.shelf.hide();
		    		break;
		    	case MSG_CLOSE_SHELF:
		    		if(pntActivity.shelf!=null)
		    			pntActivity.shelf.close();
		    		
		    		
		    		break;
		    	case MSG_SHOW_FEEDBACK_DIALOG:
		    		// feedbackDialog exists only with useServerLib. This code is reached only from
		    		// openFeedBackDialog, which checks the flag, and from the button, which is
		    		// created only under that flag.
		    		if(!pntActivity.feedbackDialog.isShowing())
		    		{
		    			pntActivity.feedbackDialog.show();
		    		}
		    		break;
		    	case MSG_SHOW_FEEDBACK_BUTTON_AND_SHELF:
	    			// The visibility flag is checked now, at delivery, which can be up to the
	    			// requested delay after setCustomerServiceVisible was called.
	    			if(pntActivity.feedbackButtonVisible)
	    				pntActivity.feedBackView.setVisibility(View.VISIBLE);
	    			pntActivity.shelf.show();
	    			break;
		    	case MSG_HIDE_FEEDBACK_BUTTON_AND_SHELF:
	    			pntActivity.feedBackView.setVisibility(View.GONE);
	    			pntActivity.shelf.hide();
	    			break;    	
		    	
		    	}
			}
	    }
		
	}
}
