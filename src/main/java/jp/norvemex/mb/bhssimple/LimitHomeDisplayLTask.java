/*
 * Detects a foreign launcher by two-poll confirmation and shows the limit screen with the
 * limit_home_l_message text. The foreground package comes from getRunningAppProcesses rather than
 * the task list. The task runs only while UiUtils.isMyHomeAppDefault and the PrefAdminSettings
 * restriction are both true. It has no exemptions for Google app screens, settings or wallpaper
 * pickers. armed and streak follow the same rules as in the other home tasks: the 200 ms recheck
 * after one hit, and firing on two hits.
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

public class LimitHomeDisplayLTask extends AsyncTask<Void, Void, Void> {
  public Context context = null;
  public boolean armed = false;
  public int streak = 0;

  public LimitHomeDisplayLTask(Context context) {
    this.context = context;
  }

  @Override
  public Void doInBackground(Void... params) {
    ActivityManager mActivityManager =
            (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
    PackageManager packageManager = this.context.getPackageManager();
    PrefAdminSettings mPrefSettings = new PrefAdminSettings(this.context);
    // This app's own package is skipped along with BHS and Bizhome.
    final String MYPKG = "jp.norvemex.mb.bhssimple";

    this.armed = false;
    this.streak = 0;
    String pkg = null;

    while (! isCancelled()) {
      // Both conditions are read on every poll, so turning the restriction off stops the task
      // within one poll.
      if (! (UiUtils.isMyHomeAppDefault(this.context) && mPrefSettings.getSettingsRestriction())) {
        Log.d("BHSSimple", "isDef LimitHome false");
        cancel(true);
        break;
      }

      // Each poll reads the foreground package anew; a poll that finds none counts as a miss.
      pkg = null;
      for (ActivityManager.RunningAppProcessInfo info : mActivityManager
              .getRunningAppProcesses()) {
        if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
          // The first foreground process in list order wins, and only the first package in its
          // pkgList is checked.
          pkg = info.pkgList[0];
          break;
        }
      }
      // A null or empty result skips detection, but the streak check below still runs, so it
      // counts as a miss for an armed recheck.
      if (pkg != null && !pkg.isEmpty()) {
        if (!pkg.equals(MYPKG) && ! pkg.equals("jp.norvemex.mb.bhs") && !pkg.equals("jp.norvemex.mb.bizhomes") /* Bizhome */) {
          Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
          launcherIntent.addCategory(Intent.CATEGORY_HOME);
          launcherIntent.setPackage(pkg);
          List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(launcherIntent, 0);
          if (resolveInfoList.size() > 0) {
            // Example: a launcher seen on two polls 200 ms apart gives streak 2, which resets both
            // fields and shows the screen.
            this.streak ++;
            /** Show the limit screen on the second consecutive hit */
            if (this.streak > 1) {
              this.armed = false;
              this.streak = 0;
              publishProgress();
            }
          } else {
            if (pkg.equals("com.fujitsu.mobile_phone.SelectHomeScreen") /* Fujitsu */
                    || pkg.equals("jp.co.sharp.android.shhomeswitcher") /* Sharp */
                    || pkg.equals("jp.kyocera.kcmodechanger")) { /* Kyocera */
              publishProgress();
            }
          }
        }
      }
      // The quick recheck found no second hit, so the pending hit is dropped.
      if (this.armed && this.streak == 1) {
        this.armed = false;
        this.streak = 0;
      }
      if (this.streak == 1) {
        this.armed = true;
      }

      // 200 ms while a hit awaits confirmation, otherwise 400 ms; an interrupt ends the loop.
      try {
        if (this.armed) {
          Thread.sleep(200);
        } else {
          Thread.sleep(400);
        }
      } catch (InterruptedException e) {
        break;
      }
    }
    return null;
  }

  @Override
  public void onProgressUpdate(Void... values) {
    Intent lmtIntent = new Intent(this.context, LimitDisplayActivity.class);
    lmtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    lmtIntent.putExtra("MESSAGE", this.context.getResources().getString(R.string.limit_home_l_message));
    try {
      this.context.startActivity(lmtIntent);
    } catch (ActivityNotFoundException e) {
      Log.e("BHSSimple", "an application missing.");
    }
  }
}
