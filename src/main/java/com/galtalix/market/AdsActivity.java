/*
 * Shows a cover-flow of advertised games with the details of the selected one, and opens a store
 * page for it when the price button is pressed. onCreate makes sure the ad server library is
 * initialised, builds the banner store and the ads container, and hides the detail widgets.
 * onXMLDownload, the IDownload callback, shows them once games exist, selects the first game and
 * starts auto scroll. A weak-referenced handler then moves the cover-flow one step every five
 * seconds. openDetails tries a device-specific chain of store intents and moves to the next store
 * whenever one throws.
 */
package com.galtalix.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.libserver.GATracker;
import com.galtalix.market.engine.Ads;
import com.galtalix.market.engine.AdsContainer;
import com.galtalix.market.engine.BannerImagesStore;
import com.galtalix.market.interfaces.IDownload;
import com.galtalix.market.screenshot.ScreenshotLayout;
import com.galtalix.market.thumbnail.ThumbnailsAdapter;
import com.galtalix.market.thumbnail.ThumbnailsCoverFlow;

import java.io.File;
import java.lang.ref.WeakReference;

public class AdsActivity extends Activity implements IDownload {

	/**
	 * Set in onCreate to the most recently created instance; onCreateOptionsMenu uses it to look
	 * up the menu label.
	 */
	public static Context context;

	private BannerImagesStore 	bannerStore=null;
	/**
	 * True only when this activity's onCreate started AFServerLib; onDestroy closes the library
	 * only in that case, so an instance started elsewhere stays open.
	 */
	private boolean 			isServerInitedHere=false;
	
	protected int videoId;
	
	protected Button buttonGetIt;
	protected TextView gameTitle; 
	protected TextView gameDescription; 
	protected View screenshotLine;
	protected TextView screenshotTitle; 
	protected View gameDescriptionLine; 
	protected TextView gameDescriptionTitle;
	protected TextView buttonMore;
	protected View progressBar;
	protected ThumbnailsCoverFlow mThumbnailsCoverFlow;
	protected ScreenshotLayout mScreenshots;
	protected ThumbnailsAdapter mThumbnailsAdapter;
	
	/**
	 * Whether the description is collapsed; the More button flips it through minimizeDescription.
	 */
	private boolean minimized;

	private AlertDialog alertDialog = null;
	
	// Messages id for UI
	private static final int MSG_AUTO_SCROLL = 1001;
	private static final int AUTO_SCROLL_INTERVAL = 5000;
	private boolean autoScrollEnabled;
	
	public static final int BUTTON_GET_IT = 1;
	public static final int BUTTON_MORE = 2;
	public static final int BUTTON_CLOSE = 3;
	/**
	 * Label for buttonMore while the description is collapsed; HIDE is shown while it is expanded.
	 */
	public static final String MORE = "More\u25BC";
	public static final String HIDE = "Hide\u25B2";
	
	// Variables for NOOK
	public static final String PRODUCT_DETAILS_EAN_KEY = "product_details_ean";
	public static final String INTENT_LAUNCH_PRODUCT_DETAILES_ACTIVITY_NEW = "com.nook.lib.shop.action.show.details";
	public static final String INTENT_LAUNCH_PRODUCT_DETAILES_ACTIVITY = "com.bn.nook.shop.action.show.details";
	public static final String INTENT_LAUNCH_NOOK_SHOP = "com.bn.sdk.shop.details";
	static final int MENU_SETTINGS = 1;
	
	
	/**
	 * Each view using this listener must carry one of the BUTTON_ constants as an Integer tag; any
	 * other integer falls to default and does nothing.
	 */
	protected android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

		public void onClick(View view) {
			
			int action = (Integer)view.getTag();
			switch (action) {
			case BUTTON_GET_IT:
				openMarket();
				break;
			case BUTTON_MORE:
				minimizeDescription(!minimized);
				break;
			case BUTTON_CLOSE:
				finish();
				break;
			default:
				break;
			}
		}
	
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Context here
		context = this;
		
		// Change the theme for SDK VERSION >= 14
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			setTheme(android.R.style.Theme_DeviceDefault);
		
		// Check for AdServer
		if(AFServerLib.getInstance()==null) {
			AFServerLib.init(context);
			isServerInitedHere=true;
		}
		
		if(getIntent().getBooleanExtra(GATracker.ACTION_NOTIFY_CLICK,false)) 
			AFServerLib.getInstance().trackEvent(GATracker.ACTION_NOTIFY_CLICK);
		
		AFServerLib.getInstance().trackEvent(GATracker.ACTION_MORE_GAMES_OPEN);
		
		File bannerDirectory 			= AFServerLib.getInstance().getAdsDirectory();
		// finish only schedules the close, so the rest of onCreate still runs, with bannerStore
		// left null.
		if(bannerDirectory==null) {
			finish();
		} else { 
			bannerStore = new BannerImagesStore(bannerDirectory);
		}
		
		// Subclasses set the content view here and must assign every protected view field, because
		// the following lines dereference them at once.
		onSetContentView();
		gameTitle.setVisibility(View.INVISIBLE);
		gameDescription.setVisibility(View.INVISIBLE);
		
		// Negative spacing makes neighbouring thumbnails overlap; each slide animates for 1000 ms.
		mThumbnailsCoverFlow.setSpacing(-20);
		mThumbnailsCoverFlow.setAnimationDuration(1000);
		mThumbnailsCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Relies on each thumbnail view's tag holding its Ads object.
				onSelectGame((Ads)view.getTag());
				
				
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		
		gameTitle.setVisibility(View.INVISIBLE);
		buttonGetIt.setVisibility(View.INVISIBLE);
		gameDescriptionTitle.setVisibility(View.INVISIBLE);
		gameDescriptionLine.setVisibility(View.INVISIBLE);
		gameDescription.setVisibility(View.INVISIBLE);
		buttonMore.setVisibility(View.INVISIBLE);
		screenshotTitle.setVisibility(View.INVISIBLE);
		screenshotLine.setVisibility(View.INVISIBLE);
		buttonMore.setText(AdsActivity.MORE);
		
		// init UI handler
		uihandler = new UiHandler(this);
		// uihandler must exist before onXMLDownload runs, because enableAutoScroll posts to it.
		xmlLoaded=false;
		adsContainer=new AdsContainer(this,getPackageName(),bannerStore);
		
	}
	
	protected void onSetContentView() {}

	private AdsContainer adsContainer = null;
	/**
	 * Shows the detail widgets only when at least one game is loaded. It then fills the cover-flow
	 * adapter, hides the progress bar and selects game 0.
	 */
	public void onXMLDownload() {
		
		try {
			if(adsContainer!=null && adsContainer.getGamesCount()>0) {
				gameTitle.setVisibility(View.VISIBLE);
				buttonGetIt.setVisibility(View.VISIBLE);
				gameDescriptionTitle.setVisibility(View.VISIBLE);
				gameDescriptionLine.setVisibility(View.VISIBLE);
				gameDescription.setVisibility(View.VISIBLE);
				buttonMore.setVisibility(View.VISIBLE);
				screenshotTitle.setVisibility(View.VISIBLE);
				screenshotLine.setVisibility(View.VISIBLE);
			}
		} catch(Exception e) {e.printStackTrace();}
		
		mThumbnailsAdapter.applyAds(bannerStore, adsContainer);
		
		progressBar.setVisibility(android.view.View.GONE);
		
		if(adsContainer.getGamesCount()>0)
			onSelectGame(adsContainer.getGameByPosition(0));
		
		xmlLoaded=true;
		// Auto scroll is started even with zero games; the handler then stops re-posting on its
		// first tick.
		enableAutoScroll();
	}
	
	protected boolean xmlLoaded;
	private UiHandler uihandler;

	/**
	 * Posts one delayed message, and the handler re-posts it itself; each extra call adds another
	 * message, so two calls give two scroll steps per interval.
	 */
	protected void enableAutoScroll() {
		autoScrollEnabled = true;
		Message msg = uihandler.obtainMessage(MSG_AUTO_SCROLL);
		uihandler.sendMessageDelayed(msg, AUTO_SCROLL_INTERVAL);
	}

	/**
	 * Clears the flag and drops any pending tick; a tick already running also checks the flag and
	 * will not re-post.
	 */
	protected void disableAutoScroll() {
		autoScrollEnabled = false;
		uihandler.removeMessages(MSG_AUTO_SCROLL);
	}

	/**
	 * Collapses the description, fills the title, price and description, and marks the game as
	 * selected in the container. A null game hides the title and description, but null is still
	 * passed to the screenshots.
	 */
	private void onSelectGame(Ads currentGame) {

		if(currentGame!=null) {
			minimizeDescription(true);
			gameTitle.setText(currentGame.title);
			
			// Only the exact text "$0.0", in any case, becomes "Free"; for example "$0.00" is
			// shown as it is.
			if(currentGame.price!=null && currentGame.price.equalsIgnoreCase("$0.0"))
				buttonGetIt.setText("Free");
			else
				buttonGetIt.setText(currentGame.price);
			
			gameDescription.setText(currentGame.description);
			
			gameTitle.setVisibility(View.VISIBLE);
			gameDescription.setVisibility(View.VISIBLE);
			
			if(adsContainer!=null)
				adsContainer.SelectAds(currentGame);
					
			
		} else {
			gameTitle.setVisibility(View.INVISIBLE);
			gameDescription.setVisibility(View.INVISIBLE);
		}
		
		mScreenshots.applyAds(bannerStore, currentGame);
		
	}
	

	private void openMarket() {
		// The selected view's tag supplies the Ads; when nothing is selected, no store is opened.
		View selectedView = mThumbnailsCoverFlow.getSelectedView();
		
		if(selectedView != null)
			openDetails(this,(Ads) selectedView.getTag());
		
	}

	private void minimizeDescription(boolean minimize) {
		
		if(minimize) {
			// The collapsed description is capped at 115 px; expanded, it may grow up to 1024 px.
			gameDescription.setMaxHeight(115);
			buttonMore.setText(AdsActivity.MORE);
		} else {
			gameDescription.setMaxHeight(1024);
			buttonMore.setText(AdsActivity.HIDE);
		}
		
		minimized =minimize;
	}

	/**
	 * Can be called from any thread, so the dialog is built through runOnUiThread. It cannot be
	 * cancelled, and its only button finishes the activity.
	 */
	public void onNetworkError() {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(AdsActivity.this);
				builder.setMessage("Unable to connect to server. Please check you network settings.")
						.setCancelable(false)
						.setPositiveButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										finish();
									}
								});
				// show can throw if the activity's window is gone; the error is logged instead.
				try {
					alertDialog=builder.create();
					alertDialog.show();
				} catch(Exception e) {
					Log.e("AFServerLib","Error dialog open");
				}
			}
		});
	}

	/**
	 * Does nothing when EXTENT_MARKET is set or ad is null. Otherwise it tracks the click and
	 * tries stores in an order chosen by DEVICE_TYPE; an unknown type tracks the click but opens
	 * nothing. A helper that skips because its id is empty returns normally, which ends the chain
	 * without opening any store.
	 */
	public static void  openDetails(Context context,Ads ad) {
		
		if(!AFServerLib.EXTENT_MARKET && ad!=null) {

			AFServerLib.getInstance().trackEvent(GATracker.ACTION_MORE_GAMES_CLICK_BUY);
			
			// On "nook" the order is Nook, Amazon, Samsung, Google; a missing store app throws
			// ActivityNotFoundException from startActivity, which moves on to the next one.
			if(AFServerLib.DEVICE_TYPE.equalsIgnoreCase("nook")) {
				
				
				
				try {
					OpenNook(context, ad);				
				} catch(Exception e1) {
					try {
						OpenAmazon(context, ad);				
					} catch(Exception e2) {
						try {
							OpenSamsung(context, ad);				
						} catch(Exception e3) {
							try {
								OpenGoogle(context, ad);				
							} catch(Exception e4) {}
						}
					}
				}
			} else 	
		if(AFServerLib.DEVICE_TYPE.equalsIgnoreCase("generic")) {
				
				try {
					OpenAmazon(context, ad);				
				} catch(Exception e1) {
					try {
						OpenNook(context, ad);				
					} catch(Exception e2) {
						try {
							OpenSamsung(context, ad);				
						} catch(Exception e3) {
							try {
								OpenGoogle(context, ad);				
							} catch(Exception e4) {}
						}
					}
				}
			} else 	
		if(AFServerLib.DEVICE_TYPE.equalsIgnoreCase("tabeo")) {
				
				try {
					OpenTabeo(context, ad);
				} catch(Exception e1) {
					try {
						OpenGoogle(context, ad);				
					} catch(Exception e2) {}
				}
			} else 	
			if(AFServerLib.DEVICE_TYPE.equalsIgnoreCase("nabi")) {
				
				try {
					OpenNabi(context, ad);
				} catch(Exception e1) {
					try {
						OpenGoogle(context, ad);				
					} catch(Exception e2) {}
				}
			} else 	
			if(AFServerLib.DEVICE_TYPE.equalsIgnoreCase("samsung")) {
				
				try {
					OpenSamsung(context, ad);	
				} catch(Exception e1) {
					try {
						OpenAmazon(context, ad);				
					} catch(Exception e2) {
						try {
							OpenNook(context, ad);				
						} catch(Exception e3) {
							try {
								OpenGoogle(context, ad);				
							} catch(Exception e4) {}
						}
					}
				}
			} else 	
			if(AFServerLib.DEVICE_TYPE.equalsIgnoreCase("google")) {
				
				try {
					OpenGoogle(context, ad);				
				} catch(Exception e4) {
					try {
						OpenAmazon(context, ad);				
					} catch(Exception e1) {
						try {
							OpenSamsung(context, ad);				
						} catch(Exception e2) {
							try {
								OpenNook(context, ad);				
							} catch(Exception e3) {}
						}
					}
				}
			} 
		}
	}
	
	/**
	 * Needs a non-empty EAN; the Nook shop action receives it under PRODUCT_DETAILS_EAN_KEY.
	 */
	private static void OpenNook(Context context, Ads ad) {
		
		if (ad.ean != null && ad.ean.length() > 0) {
            Intent i = new Intent();
            i.setAction(INTENT_LAUNCH_NOOK_SHOP);
            i.putExtra(PRODUCT_DETAILS_EAN_KEY, ad.ean);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
	}
	
	private static void OpenTabeo(Context context, Ads ad)  {
		
		if (ad.ean != null && ad.ean.length() > 0) {
			// getLaunchIntentForPackage returns null when that launcher is not installed; the next
			// line then throws, and openDetails falls back to Google.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.spoiledmilk.launcher");
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.putExtra("com.spoiledmilk.launcher.product_type_code", 13);
			// The EAN must be numeric, or parseLong throws and openDetails falls back as well.
			intent.putExtra("com.spoiledmilk.launcher.product_id", Long.parseLong(ad.ean));
			context.startActivity(intent);
		}
	}
	
	
	private static void OpenNabi(Context context, Ads ad)  {
		
		// Gated on the EAN, though the broadcast carries packageName as "id". A broadcast with no
		// receiver does not throw, so no fallback follows from that case.
		if (ad.ean != null && ad.ean.length() > 0) {
			Intent intent = new Intent("com.fuhu.appzone.SHOWAPP");
			intent.putExtra("id", ad.packageName);
			context.sendBroadcast(intent);
          
		}
	}
	
	
	
	
	
	private static void OpenAmazon(Context context, Ads ad)  {
		
		if (ad.packageName != null && ad.packageName.length() > 0) {
        	// Opens the Amazon app store page for the package through the amzn scheme.
        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + ad.packageName));
        	context.startActivity(browserIntent);
        }
	}
	
	private static void OpenSamsung(Context context, Ads ad)  {
		
		if (ad.packageName != null && ad.packageName.length() > 0) {
        	Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("samsungapps://ProductDetail/" + ad.packageName));
            context.startActivity(intent);
        }
	}
	
	/**
	 * Tries the market scheme first and falls back to the Play Store web page when no app handles
	 * it; if the browser intent also finds no app, the exception reaches openDetails.
	 */
	private static void OpenGoogle(Context context, Ads ad)  {
		
		if (ad.packageName != null && ad.packageName.length() > 0) {
        	try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + ad.packageName)));
        	} catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + ad.packageName)));
        	}
        }
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// The label is looked up by the resource name "settings" through AdsUtils.
		MenuItem item = menu.add(0,MENU_SETTINGS,1,AdsUtils.GetStringId(context,"settings"));
		item.setIcon(android.R.drawable.ic_menu_preferences);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return true;
	}
	

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		switch (item.getItemId()) {
		
		// Falls through to default, which only breaks; the method returns true for every item.
		case MENU_SETTINGS:
			
    		AFServerLib.getInstance().trackEvent(GATracker.ACTION_MORE_GAMES_OPEN_SETTINGS);
    		
	    	Intent intent = new Intent();
	        intent.setClass(this, AdsSettings.class);
	        startActivity(intent);
		
		default:
		break;
		}
		
		return true;
	}
	
	@Override
	protected void onDestroy() {
		
		// Stops pending auto-scroll ticks so none run after destruction. Releases the container
		// and dismisses any open dialog so its window is not left attached.
		super.onDestroy();
		if(uihandler!=null) uihandler.removeMessages(MSG_AUTO_SCROLL);
		
		if(adsContainer!=null)
			adsContainer.Release();
		
		if(alertDialog!=null) {
			alertDialog.dismiss();
			alertDialog=null;
		}
		
		adsContainer=null;
		
		if(AFServerLib.getInstance()!=null)
			AFServerLib.getInstance().trackEvent(GATracker.ACTION_MORE_GAMES_CLOSE);
		
		// Closes the library only if this activity started it, and only after the close event has
		// been tracked.
		if(isServerInitedHere && AFServerLib.getInstance()!=null)
			AFServerLib.getInstance().close();
			
	}
	
	/**
	 * Holds the activity weakly, so queued ticks do not keep a destroyed activity alive; a tick
	 * that finds it collected just returns.
	 */
	private static class UiHandler extends Handler {
		private final WeakReference<AdsActivity> mTarget;
		
		public UiHandler(AdsActivity target) {
			mTarget = new WeakReference<AdsActivity>(target);
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			final AdsActivity activity = mTarget.get();
			if(activity == null) {
				return;
			}
			
			if (msg.what == MSG_AUTO_SCROLL) {
				
				if(activity.adsContainer != null && activity.adsContainer.getGamesCount() > 0) {
					if (activity.autoScrollEnabled) {
						// Moves the cover-flow one item right by feeding it a DPAD_RIGHT key
						// press, which also fires onItemSelected for the new game.
						activity.mThumbnailsCoverFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(0, 0));
						// Re-posts only while auto scroll is enabled and games exist; once either
						// fails, the chain stops until enableAutoScroll is called again.
						sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_INTERVAL);
					}
				}
			}
			super.handleMessage(msg);
		}
	}

}
