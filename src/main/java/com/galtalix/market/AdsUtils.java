/*
 * Looks up Android resource ids by name, runs a one-time check for a newer app version, and stores
 * small per-user values as binary files in a cache directory. The version check makes sure the
 * AFServerLib singleton exists, registers a listener on it and then requests the latest version.
 * When the reply arrives, the listener decides whether to show AdsNewVersionDialog. Each
 * file-backed getter and setter pair shares a file name, writing with DataOutputStream and reading
 * back with DataInputStream in the same type. Read and write errors are printed and swallowed, so
 * callers always get a value and are never told that a write failed.
 */
package com.galtalix.market;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.galtalix.libserver.AFServerLib;
import com.galtalix.market.interfaces.IOnAdsReady;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AdsUtils
{
   /**
    * Cleared before the check starts, so checkNewVersion runs its body at most once while this
    * class stays loaded, even when that first attempt throws.
    */
   private static boolean FIRST_RUN = true;

   /**
    * Holds one 8-byte long, the last notify id; the file on the next line holds one boolean byte.
    */
   private static final String USER_DATA_FILE = "udf";
   private static final String USER_NOTIFY_FILE = "unf";

   /**
    * getIdentifier returns 0 when no resource of this name and type exists, so a 0 result means
    * either a null context or an unknown name; the four lookups below differ only in the resource
    * type they pass.
    */
   public static int GetXmlId(Context context, String res) {
      int id = 0;
      if (context != null) {
         id = context.getResources().getIdentifier(res,
               "xml", context.getPackageName());
      }
      return id;
   }

   public static int GetDrawableId(Context context, String res) {
      int id = 0;
      if (context != null) {
         id = context.getResources().getIdentifier(res,
               "drawable", context.getPackageName());
      }
      return id;
   }

   public static int GetStringId(Context context, String res) {
      int id = 0;
      if (context != null) {
         id = context.getResources().getIdentifier(res,
               "string", context.getPackageName());
      }
      return id;
   }

   public static int GetResourceId(Context context, String res) {
      int id = 0;
      if (context != null) {
         id = context.getResources().getIdentifier(res,
               "id", context.getPackageName());
      }
      return id;
   }

   public static int GetLayoutId(Context context, String res) {
      int id = 0;
      if (context != null) {
         id = context.getResources().getIdentifier(res,
               "layout", context.getPackageName());
      }
      return id;
   }

    /**
     * Returns at once and shows nothing when the remote version is not newer, when the user
     * skipped it, or when the listener refuses.
     */
    public static void checkNewVersion(final Context context, final IOnAdsReady adsListener) {
        if (AdsUtils.FIRST_RUN) {
            AdsUtils.FIRST_RUN = false;
            try {
                final SharedPreferences settings = context.getSharedPreferences(AdsConstants.ADS_SETTINGS,
                        Context.MODE_PRIVATE);
                // Creates the singleton on demand, because getInstance is dereferenced on the next
                // statements.
                if (AFServerLib.getInstance() == null) {
                    AFServerLib.init(context);
                }
                // The listener is set before getLatestVersion is called below, so it is in place
                // when the result for that request is reported.
                AFServerLib.getInstance().setVersionListener(new AFServerLib.ReceiveVersionListener() {
                    @Override
                    public void onReceiveLatestVersion(AFServerLib.ResultCode result, String version,
                                                       String packageName, String ean,
                                                       String update) {
                        try {
                            if (result == AFServerLib.ResultCode.OK) {
                                String currentVersion = context.getPackageManager()
                                        .getPackageInfo(context.getPackageName(), 0).versionName;
                                // All three must hold: the remote version beats the installed
                                // versionName, the user has not skipped this exact version (key is
                                // SKIP_VERSION followed by the version text, e.g. SKIP_VERSION +
                                // "2.1"), and the listener allows the dialog. Because of
                                // short-circuiting, isNewsDialogCanShow is only asked when the
                                // first two pass.
                                if (AdsNewVersionDialog.versionIsHigher(currentVersion, version)
                                        && !settings.getBoolean(AdsConstants.SKIP_VERSION + version, false)
                                        && adsListener.isNewsDialogCanShow()) {
                                    try {
                                        // Nook builds are identified by EAN, others by package name
                                        new AdsNewVersionDialog(context, settings, version, update,
                                                AFServerLib.isNook() ? ean : packageName).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // Thrown by getPackageInfo if this package's own info cannot be found;
                            // no dialog is shown then.
                            e.printStackTrace();
                        }
                    };
                });
                AFServerLib.getInstance().getLatestVersion();
            } catch (Exception e) {
                // Any failure, including one from init, ends the check; FIRST_RUN is already
                // false, so it is not retried.
                e.printStackTrace();
            }
        }
    }

   /**
    * Returns 0 when the file is missing or cannot be read as a long, for example when it holds
    * fewer than 8 bytes.
    */
   public static long getLastNotifyId(final File adsCacheDir) {
      FileInputStream fIn = null;
      DataInputStream dIn = null;
      long id = 0;
      try {
         File notify = new File(adsCacheDir, USER_DATA_FILE);
         if (!notify.exists()) {
            // With a null directory, File resolves the name as a relative path; if nothing is
            // there, the result is Integer.MAX_VALUE widened to long, 2147483647, instead of 0.
            if (adsCacheDir == null) {
               return Integer.MAX_VALUE;
            }
            return id;
         }
         fIn = new FileInputStream(notify);
         dIn = new DataInputStream(fIn);
         id = dIn.readLong();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (dIn != null) {
            try {
               dIn.close();
            } catch (IOException e) {}
         }
         if (fIn != null) {
            try {
               fIn.close();
            } catch (IOException e) {}
         }
      }
      return id;
   }

   /**
    * FileOutputStream truncates any old file, so the file ends up holding just these 8 bytes.
    */
   public static void setLastNotifyId(final File adsCacheDir, long id) {
      FileOutputStream fOut = null;
      DataOutputStream dOut = null;
      try {
         File notify = new File(adsCacheDir, USER_DATA_FILE);
         fOut = new FileOutputStream(notify);
         dOut = new DataOutputStream(fOut);
         dOut.writeLong(id);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (dOut != null) {
            try {
               dOut.close();
            } catch (IOException e) {}
         }
         if (fOut != null) {
            try {
               fOut.close();
            } catch (IOException e) {}
         }
      }
   }

   /**
    * Missing or unreadable file means notifications are enabled (false).
    */
   public static boolean isNotifyDisabled(final File adsCacheDir) {
      FileInputStream fIn = null;
      DataInputStream dIn = null;
      boolean disabled = false;
      try {
         File notify = new File(adsCacheDir, USER_NOTIFY_FILE);
         if (!notify.exists()) {
            // A null directory with no relative file present is treated as disabled.
            if (adsCacheDir == null) {
               return true;
            }
            return disabled;
         }
         fIn = new FileInputStream(notify);
         dIn = new DataInputStream(fIn);
         disabled = dIn.readBoolean();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (dIn != null) {
            try {
               dIn.close();
            } catch (IOException e) {}
         }
         if (fIn != null) {
            try {
               fIn.close();
            } catch (IOException e) {}
         }
      }
      return disabled;
   }

   /**
    * Writes a single byte, 1 for true and 0 for false, replacing earlier contents.
    */
   public static void setNotifyDisabled(final File adsCacheDir, boolean disabled) {
      FileOutputStream fOut = null;
      DataOutputStream dOut = null;
      try {
         File notify = new File(adsCacheDir, USER_NOTIFY_FILE);
         fOut = new FileOutputStream(notify);
         dOut = new DataOutputStream(fOut);
         dOut.writeBoolean(disabled);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (dOut != null) {
            try {
               dOut.close();
            } catch (IOException e) {}
         }
         if (fOut != null) {
            try {
               fOut.close();
            } catch (IOException e) {}
         }
      }
   }

   /**
    * Reads the activation time stored in a per-game file, e.g. game "chess" uses "chess.dt" in the
    * cache directory.
    */
   public static long getGameActivateTime(final File adsCacheDir, final String game_name) {
      FileInputStream fIn = null;
      DataInputStream dIn = null;
      long time = 0;
      try {
         File notify = new File(adsCacheDir, game_name + ".dt");
         if (!notify.exists()) {
            if (adsCacheDir == null) {
               time = 0;
            }
         } else {
            fIn = new FileInputStream(notify);
            dIn = new DataInputStream(fIn);
            // A file shorter than 8 bytes makes readLong throw, leaving time at 0.
            time = dIn.readLong();
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (dIn != null) {
            try {
               dIn.close();
            } catch (IOException e) {}
         }
         if (fIn != null) {
            try {
               fIn.close();
            } catch (IOException e) {}
         }
      }
      // first call for this game: store the current time in seconds
      if (time == 0) {
         // For example 1,700,000,000,123 ms becomes 1,700,000,000 seconds.
         time = System.currentTimeMillis() / 1000;
         // A stored 0 or an unreadable file is handled like a first call and overwritten with the
         // current time, so later calls return that saved value.
         setGameActivateTime(adsCacheDir, time, game_name);
      }
      return time;
   }

   /**
    * Only called from getGameActivateTime, with a time already in seconds.
    */
   private static void setGameActivateTime(final File adsCacheDir, long time, String game_name) {
      FileOutputStream fOut = null;
      DataOutputStream dOut = null;
      try {
         File notify = new File(adsCacheDir, game_name + ".dt");
         fOut = new FileOutputStream(notify);
         dOut = new DataOutputStream(fOut);
         dOut.writeLong(time);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (dOut != null) {
            try {
               dOut.close();
            } catch (IOException e) {}
         }
         if (fOut != null) {
            try {
               fOut.close();
            } catch (IOException e) {}
         }
      }
   }
}
