/*
 * Polls the top task every 200 or 400 ms. While this app is the default home and the
 * PrefAdminSettings restriction is on, it shows the limit screen once a foreign launcher is on top
 * for two consecutive polls. Non-launcher Google app screens and settings are let through on that
 * second hit. Home-switcher packages without a HOME activity fire on first sight. onProgressUpdate
 * starts LimitDisplayActivity on the UI thread with the limit_home_message text.
 */
package jp.norvemex.mb.bhssimple;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

public class LimitHomeDisplayTask extends AsyncTask<Void, Void, Void> {
  public Context context = null;
  public boolean armed = false;
  public int streak = 0;

  public LimitHomeDisplayTask(Context context) {
    this.context = context;
  }

  @Override
  public Void doInBackground(Void... params) {
    ActivityManager mActivityManager =
            (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
    PackageManager packageManager = this.context.getPackageManager();
    PrefAdminSettings mPrefSettings = new PrefAdminSettings(this.context);
    final String MYPKG = "jp.norvemex.mb.bhssimple";

    this.armed = false;
    this.streak = 0;

    while (! isCancelled()) {
      // Ends the loop as soon as either this app stops being the default home or the restriction
      // setting is off.
      if (! (UiUtils.isMyHomeAppDefault(this.context) && mPrefSettings.getSettingsRestriction())) {
        Log.d("BHSSimple", "isDef LimitHome false");
        cancel(true);
        break;
      }

      // Two separate getRunningTasks calls, so package and class can come from different snapshots
      // if the top task changes between them.
      String topHome = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
      String topClass = mActivityManager.getRunningTasks(1).get(0).topActivity.getClassName();

      // This app, BHS and Bizhome are never hits.
      if (!topHome.equals(MYPKG) && !topHome.equals("jp.norvemex.mb.bhs") && !topHome.equals("jp.norvemex.mb.bizhomes") /* Bizhome */) {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        launcherIntent.setPackage(topHome);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(launcherIntent, 0);
        // A non-empty result means topHome has a MAIN and HOME activity, so it is treated as a
        // launcher.
        if (resolveInfoList.size() > 0) {
          this.streak ++;
          /** Show the limit screen on the second consecutive hit */
          if (this.streak > 1) {
            this.armed = false;
            this.streak = 0;
            // The streak is already reset here, so an exempt screen must again be seen twice
            // before it is checked.
            if ((topHome.equals("com.google.android.googlequicksearchbox")
                    && ! topClass.startsWith("com.google.android.launcher"))
                    || topHome.equals("com.android.settings")
                    ) {
              /** Non-launcher Google app screens and settings are allowed */

            } else {
              publishProgress();
            }
          }
        } else {
          // Listed home-switcher packages trigger immediately without the streak.
          if (topHome.equals("com.fujitsu.mobile_phone.SelectHomeScreen") /* Fujitsu */
                  || topHome.equals("jp.co.sharp.android.shhomeswitcher") /* Sharp */
                  || topHome.equals("jp.kyocera.kcmodechanger")) { /* Kyocera */
            publishProgress();
          }
        }
      }

      // Example: streak 1 and armed after a hit, then the recheck misses, so both reset and the
      // next hit starts again at 1.
      if (this.armed && this.streak == 1) {
        this.armed = false;
        this.streak = 0;
      }

      // After a first hit, the next poll comes sooner.
      if (this.streak == 1) {
        this.armed = true;
      }

      try {
        if (this.armed) {
          Thread.sleep(200);
        } else {
          Thread.sleep(400);
        }
      } catch (InterruptedException e ) {
        break;
      }
    }
    return null;
  }

  @Override
  public void onProgressUpdate(Void... values) {
    Intent lmtIntent = new Intent(this.context, LimitDisplayActivity.class);
    lmtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    lmtIntent.putExtra("MESSAGE", this.context.getResources().getString(R.string.limit_home_message));
    try {
      this.context.startActivity(lmtIntent);
    } catch (ActivityNotFoundException e) {
      Log.e("BHSSimple", "an application missing.");
    }
  }
}
