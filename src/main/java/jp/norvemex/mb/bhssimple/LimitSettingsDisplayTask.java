/*
 * Every 500 ms, while this app is the default home and the PrefAdminSettings restriction is on, it
 * reads the top task and opens LimitDisplayActivity on settings-type screens. It has the same
 * exemption list as the BHS settings task. Settings opened in a task whose base is this app's own
 * package pass. Phone settings, mobile network settings and the system UI shortcut editor are
 * always limited. With no streak, every matching poll requests the screen again.
 */
package jp.norvemex.mb.bhssimple;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

public class LimitSettingsDisplayTask extends AsyncTask<Void, Void, Void> {
  public Context context = null;

  public LimitSettingsDisplayTask(Context context) {
    this.context = context;
  }

  @Override
  public Void doInBackground(Void... params) {
    ActivityManager mActivityManager =
            (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
    PrefAdminSettings mPrefSettings = new PrefAdminSettings(context);

    while (! isCancelled()) {
      // Rechecked each poll, so the task ends within one poll after either condition turns false.
      if (! (UiUtils.isMyHomeAppDefault(this.context) && mPrefSettings.getSettingsRestriction())) {
        Log.d("BHSSimple", "isDef LimitSetting false");
        cancel(true);
        break;
      }
      
      String baseHome = mActivityManager.getRunningTasks(1).get(0).baseActivity.getPackageName();
      String topHome = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
      String topClass = mActivityManager.getRunningTasks(1).get(0).topActivity.getClassName();
      
      // Any package containing ".android.settings" counts as settings.
      if (topHome.matches(".*\\.android\\.settings.*")) { // *.android.settings : settings
        // The listed class fragments cover pairing, device admin, lock setup, lock screen
        // notifications and widget picking. Settings started in this app's own task, taken from
        // getPackageName, pass too.
        if (! topClass.matches(".*BluetoothPairingDialog.*")                      // confirm dialog
                && ! topClass.matches(".*DeviceAdminAdd.*")                           // device manager
                && ! topClass.matches(".*ChooseLockGeneric.*")                        // locks
                && ! topClass.matches(".*ChooseLockPatternTutorial.*")
                && ! topClass.matches(".*ChooseLockPassword.*")
                && ! topClass.matches(".*ConfirmLockPassword.*")
                && ! topClass.matches(".*ChooseLockPatternExample.*")
                && ! topClass.matches(".*ConfirmLockPattern.*")
                && ! topClass.matches(".*ChooseLockPattern.*")
                && ! topClass.matches(".*RedactionInterstitial.*")                    // 通知のロック画面
                && ! topClass.matches(".*\\.AppWidgetPickActivity.*")                 // Widget追加中
                && ! baseHome.equals(this.context.getPackageName())) {   // for my pkg
          publishProgress();
        }
      } else if ((topHome.equals("com.android.phone")
              && topClass.equals("com.android.phone.Settings"))  // for phone settings
              || (topHome.equals("com.android.phone")
              && topClass.equals("com.android.phone.MobileNetworkSettings"))) {  // for mobile network
        publishProgress();
      } else if (topHome.equals("com.android.systemui")
              && topClass.equals("com.android.systemui.statusbar.phone.settings.ApplicationShortcutEditActivity")) {
        publishProgress();
      }

      try {
        // Fixed 500 ms interval; an interrupt ends the loop.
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
    // limit_settings_message is passed under the key MESSAGE.
    lmtIntent.putExtra("MESSAGE", this.context.getResources().getString(R.string.limit_settings_message));
    try {
      this.context.startActivity(lmtIntent);
    } catch (ActivityNotFoundException e) {
      Log.e("BHSSimple", "an application missing.");
    }
  }
}
