/*
 * Wraps the Facebook SDK Session for native game code: it creates or restores the active session,
 * logs in with publish permission, shows feed dialogs, uploads photos, likes objects and loads the
 * user or friends, reporting results through static native notify methods. Every public method
 * does nothing when config.facebookAppID was null. Work is posted with runOnUiThread, and graph
 * requests use executeAsync and answer in callbacks. The shared state is the SDK's static active
 * session, which the constructor installs and login may replace. The hosting activity must forward
 * onActivityResult and call save so that login can finish and the session survives recreation.
 */
package com.galtalix.cocos2d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FacebookHelper {

	private Activity activity;
	/**
	 * Set once in the constructor from whether an app ID was given.
	 */
	private boolean isEnabled;
	private String appID;

	private static final String TAG = "Facebook";

	/**
	 * Sets up a session only when none is active yet. It first tries to restore one from saved
	 * state, otherwise builds a new one with appID, and opens it right away only when a cached
	 * token was loaded.
	 */
	public FacebookHelper(Activity context, Config config, Bundle savedInstanceState) {
		this.activity = context;
		this.isEnabled = config.facebookAppID != null;
		this.appID = config.facebookAppID;
		if (isEnabled) {
			Session session = Session.getActiveSession();
			if (session == null) {
				if (savedInstanceState != null) {
					// statusCallback is declared lower in the class, but as an instance field
					// initializer it is already set when this constructor body runs.
					session = Session.restoreSession(context, null, statusCallback,	savedInstanceState);
				}
				if (session == null) {
					session = new Session.Builder(context).setApplicationId(appID).build();
				}
				Session.setActiveSession(session);
				if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
					openSession(session, context);
				}
			}			
		}	
	}

	/**
	 * Asks for publish_actions, and sends every state change of this open to statusCallback.
	 */
	private void openSession(Session session, Activity context) {
		List<String> lst = new ArrayList<String>();
		lst.add("publish_actions");
		session.openForPublish(new Session.OpenRequest(context).setCallback(statusCallback).setPermissions(lst));
	}

	/**
	 * Writes the active session into the bundle, which the constructor can later restore from
	 * savedInstanceState.
	 */
	public void save(Bundle outState) {
		if (isEnabled) {
			Session session = Session.getActiveSession();
			Session.saveSession(session, outState);
		}
	}

	/**
	 * Lets the SDK finish a login that was shown in another activity, which then fires
	 * statusCallback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (isEnabled) {
			Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	/**
	 * Shows a feed dialog to id with a fixed link. It is skipped silently when no session is open.
	 */
	public void publish(final String id, final String name, final String caption, final String description) {
		if (!isEnabled) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession()))
							.setTo(id)
							.setCaption(caption)
							.setDescription(description)
							.setName(name)
							.setLink("https://game-backend.example/logo.png")
							.build();
					feedDialog.show();
				}
			}
		});
	}

	/**
	 * Same as the four-argument form, but uses the caller's link and picture.
	 */
	public void publish(final String id, final String imglink, final String link, final String name, final String caption, final String description) {
		if (!isEnabled) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession()))
							.setTo(id)
							.setCaption(caption)
							.setDescription(description)
							.setName(name)
							.setLink(link)
							.setPicture(imglink)
							.build();
					feedDialog.show();
				}
			}
		});
		
	}

	/**
	 * A feed dialog with only the target set.
	 */
	public void publish(final String id) {
		if (!isEnabled) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession()))
							.setTo(id)
							.build();
					feedDialog.show();
				}
			}
		});
		
	}

	/**
	 * Uploads a file from the app's files directory. notifyPublishImage gets "ok" or the error
	 * text, and a toast confirms success.
	 */
	public void publishImage(final String fileName) {
		if (!isEnabled) {
			return;
		}

		activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Session session = Session.getActiveSession();
                File file = new File(activity.getFilesDir() + "/" + fileName);
                // If building the request throws, for example for a missing file, the error is
                // only logged and no notification is sent.
                try
                {
                    Request photoRequest = Request.newUploadPhotoRequest(session, file, new Request.Callback()
                    {
                        @Override
                        public void onCompleted(Response response)
                        {
                            boolean ok = response.getError() == null;
                            FacebookHelper.notifyPublishImage(ok, ok ? "ok" : response.getError().toString());
                            if (ok)
                            {
                                // The toast is posted through runOnUiThread so it shows on the UI
                                // thread whatever thread the callback runs on.
                                activity.runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        Toast toast = Toast.makeText(activity, "Image posted on your wall", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.TOP, 0, 300);
                                        toast.show();
                                    }
                                });
                            }
                        }
                    });
                    photoRequest.executeAsync();
                }
                catch (Exception e)
                {
                    Log.e("tag", "Exception", e);
                }
            }
        });
		
	}

	/**
	 * Opens the active session if it is neither open nor closed. Otherwise, even if it is already
	 * open, it is replaced by a new session with the same appID, and that one is opened.
	 */
	public void login() {
		if (!isEnabled) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getActiveSession();
				if (!session.isOpened() && !session.isClosed()) {
					openSession(session, activity);
				} else {
					session = new Session.Builder(activity).setApplicationId(appID).build();
					Session.setActiveSession(session);
					openSession(session, activity);
				}
			}
		});
		
	}

	/**
	 * Clearing the token information means the next launch no longer finds a cached token, so the
	 * constructor will not open a session by itself.
	 */
	public void logout() {
		if (!isEnabled) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getActiveSession();
				if (!session.isClosed()) {
					session.closeAndClearTokenInformation();				
				}
			}
		});
	}

	/**
	 * POSTs the object URL to me/og.likes. Success needs a non-empty returned id; a JSONException
	 * leaves id as "" and reports false. Nothing is sent when no session is open.
	 */
	public void like(final String objectUrl) {
		if (!isEnabled) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getActiveSession();
				if (session.isOpened()) {
					Bundle params = new Bundle();
					params.putString("object", objectUrl);
					Request request = new Request(session, "me/og.likes", params, HttpMethod.POST, new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							if (response.getError() == null && response.getGraphObject() != null) {
								String id = "";
								try {
									id = response.getGraphObject().getInnerJSONObject().getString("id");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								FacebookHelper.notifyLike(!"".equals(id), objectUrl, id);
							} else {
								FacebookHelper.notifyLike(false, objectUrl, "");
							}
						}
					});
					request.executeAsync();
				}
			}
		});
	}

	/**
	 * GETs this app's likes and tests whether the whole response text contains id. Any substring
	 * match counts as existing.
	 */
	public void isLike(final String id) {
		if (!isEnabled) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getActiveSession();
				if (session.isOpened()) {
					Bundle params = new Bundle();
					params.putString("app_id_filter", appID);					
					Request request = new Request(session, "me/og.likes", params, HttpMethod.GET, new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							if (response.getError() == null && response.getGraphObject() != null) {
								FacebookHelper.notifyIsLikeExists(response.getGraphObject().toString().contains(id), id);
							} else {
								FacebookHelper.notifyIsLikeExists(false, id);
							}
						}
					});
					request.executeAsync();
				}
			}
		});
	}

	public void requestMe() {
		requestUser(false);
	}

	public void requestFriends() {
		requestUser(true);
	}

	/**
	 * Both request types answer to the shared userCallback. The friends request asks only for the
	 * name and installed fields.
	 */
	private void requestUser(final boolean isFriends) {
		if (!isEnabled) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getActiveSession();
				if (session.isOpened()) {
					Request request;
					if (isFriends) {
						request = Request.newMyFriendsRequest(session, userCallback);
						Bundle parameters = request.getParameters();
						parameters.putString("fields", "name,installed");
						request.setParameters(parameters);
					} else {
						request = Request.newMeRequest(session, userCallback);
					}
					request.executeAsync();
				}
			}
		});
	}

	/**
	 * These are called from the SDK callbacks in this class.
	 */
	private static native void notifySessionChange(int state);
	private static native void notifyPublishImage(boolean success, String message);
	private static native void notifyLike(boolean success, String objectUrl, String id);
	private static native void notifyIsLikeExists(boolean exists, String id);
	private static native void notifyMe(boolean success, String id, String firstName, String lastName, String username, String name);
	private static native void notifyFriend(boolean success, int id, int total, String user_id, String firstName, String lastName, String username, String name, boolean installed);

	/**
	 * Handles both request types; the SDK calls whichever onCompleted overload fits the request.
	 */
	private class UserCallback implements Request.GraphUserCallback, Request.GraphUserListCallback {
		@Override
		public void onCompleted(GraphUser user, Response response) {
			if (response.getError() == null) {
				notifyMe(true, user.getId(), user.getFirstName(), user.getLastName(), user.getUsername(), user.getName());
			} else {
				notifyMe(false, null, null, null, null, null);
			}

		}

		@Override
		public void onCompleted(List<GraphUser> users, Response response) {
			// With two friends, notifyFriend runs with id 0 and 1 and total 2. An empty list sends
			// nothing. installed stays false if that field is missing.
			if (response.getError() == null) {
				int id = 0;
				int total = users.size();
				for (GraphUser user : users) {
					boolean isInstalled = false;
					try {
						isInstalled = user.getInnerJSONObject().getBoolean("installed");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					notifyFriend(true, id++, total, user.getId(), user.getFirstName(), user.getLastName(), user.getUsername(), user.getName(), isInstalled);
				}
			} else {
				notifyFriend(false, 0, 0, null, null, null, null, null, false);
			}
		}
	}

	/**
	 * One instance of each callback is shared by every session and request that this helper makes.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private UserCallback userCallback = new UserCallback();

	private class SessionStatusCallback implements Session.StatusCallback 
	{
		@Override
		public void call(Session session, SessionState state, Exception exception) 
		{
			Log.d(TAG, "session " + state + ", error: " + exception);
			// Sends OPENED as 0, CLOSED_LOGIN_FAILED as 1, CLOSED as 2 and OPENED_TOKEN_UPDATED as
			// 3. Any other state sends nothing.
			switch (state) 
			{
			case CREATED:
				break;
			case CREATED_TOKEN_LOADED:
				break;
			case OPENING:
				break;
			case OPENED:
				notifySessionChange(0);
				break;
			case OPENED_TOKEN_UPDATED:
				notifySessionChange(3);
				break;
			case CLOSED_LOGIN_FAILED:
				notifySessionChange(1);
				break;
			case CLOSED:
				notifySessionChange(2);
				break;
			}
		}
	}
}
