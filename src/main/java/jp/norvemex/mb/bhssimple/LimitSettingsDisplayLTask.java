/*
 * Every 500 ms, while this app is the default home and the PrefAdminSettings restriction is on, it
 * compares the foreground process package with the top task's package. It shows the limit screen
 * when the foreground process is a settings package but the top activity is not. The task has no
 * list of exempt settings screens.
 */
package jp.norvemex.mb.bhssimple;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

public class LimitSettingsDisplayLTask extends AsyncTask<Void, Void, Void> {
    public Context context = null;

    public LimitSettingsDisplayLTask(Context context) {
        this.context = context;
    }

    @Override
    public Void doInBackground(Void... params) {
        ActivityManager mActivityManager =
                (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        PrefAdminSettings mPrefSettings = new PrefAdminSettings(context);
        String pkg = null;

        while (! isCancelled()) {
            if (! (UiUtils.isMyHomeAppDefault(this.context) && mPrefSettings.getSettingsRestriction())) {
                Log.d("BHSSimple", "isDef LimitSetting false");
                cancel(true);
                break;
            }

            // Three fresh getRunningTasks snapshots; only topHome feeds the check below.
            String baseHome = mActivityManager.getRunningTasks(1).get(0).baseActivity.getPackageName();
            String topHome = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            String topClass = mActivityManager.getRunningTasks(1).get(0).topActivity.getClassName();

            // Each poll reads the foreground package anew.
            pkg = null;
            // The first process with IMPORTANCE_FOREGROUND in list order supplies pkg, from its
            // first pkgList entry.
            for (ActivityManager.RunningAppProcessInfo info : mActivityManager
                    .getRunningAppProcesses()) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    pkg = info.pkgList[0];
                    break;
                }
            }
            // No foreground package means no check on this poll.
            if (pkg != null && !pkg.isEmpty()) {
                if (pkg.matches(".*\\.android\\.settings.*")) {
                    // Fires only when the two sources disagree. Example: pkg is
                    // com.android.settings while topHome is another package, so the screen is
                    // shown; if both are settings packages, nothing happens.
                    if (! topHome.matches(".*\\.android\\.settings.*")) {
                        publishProgress();
                    }
                }
            }

            try {
                Thread.sleep(500);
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
        lmtIntent.putExtra("MESSAGE", this.context.getResources().getString(R.string.limit_settings_l_message));
        try {
            this.context.startActivity(lmtIntent);
        } catch (ActivityNotFoundException e) {
            Log.e("BHSSimple", "an application missing.");
        }
    }
}
