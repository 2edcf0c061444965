/*
 * Every 500 ms, while BHS is the default home, it reads the top task and opens
 * LimitDisplayActivity when a settings-type screen is on top. There is no streak, so the limit
 * screen is requested again on every matching poll while the screen stays on top. Settings screens
 * whose class matches one of the listed fragments, and those in a task started from BHS, are let
 * through. Phone settings, mobile network settings and the system UI shortcut editor are always
 * limited.
 */
package jp.norvemex.mb.bhssimple;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

public class LimitSettingsDisplayBhsTask extends AsyncTask<Void, Void, Void> {
  public Context context = null;

  public LimitSettingsDisplayBhsTask(Context context) {
    this.context = context;
  }

  @Override
  public Void doInBackground(Void... params) {
    @SuppressWarnings("deprecation")
    ActivityManager manager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);

    while (! isCancelled()) {
      if (! UiUtils.isBhsHomeAppDefault(this.context)) {
        Log.d("BHSSimple", "isDef LimitSetting false");
        cancel(true);
        break;
      }
      
      @SuppressWarnings("deprecation")
      String baseName = manager.getRunningTasks(1).get(0).baseActivity.getPackageName();
      String topName = manager.getRunningTasks(1).get(0).topActivity.getPackageName();
      String className = manager.getRunningTasks(1).get(0).topActivity.getClassName();
      // Matches any package containing ".android.settings", e.g. com.android.settings.
      if (topName.matches(".*\\.android\\.settings.*")) { // *.android.settings : settings
        // Each pattern is a substring test over the whole class name, so ".*ChooseLockPattern.*"
        // also matches any longer class name that contains it.
        if (! className.matches(".*BluetoothPairingDialog.*")                      // confirm dialog
            && ! className.matches(".*DeviceAdminAdd.*")                          // device manager
            && ! className.matches(".*ChooseLockGeneric.*")                       // locks
            && ! className.matches(".*ChooseLockPatternTutorial.*")
            && ! className.matches(".*ChooseLockPassword.*")
            && ! className.matches(".*ConfirmLockPassword.*")
            && ! className.matches(".*ChooseLockPatternExample.*")
            && ! className.matches(".*ConfirmLockPattern.*")
            && ! className.matches(".*ChooseLockPattern.*")
            && ! className.matches(".*RedactionInterstitial.*")                   // 通知のロック画面
            && ! className.matches(".*\\.AppWidgetPickActivity.*")                // Widget追加中
            && ! baseName.equals("jp.norvemex.mb.bhs")) { // for BHS
          publishProgress();
        }
      } else if ((topName.equals("com.android.phone")
              && className.equals("com.android.phone.Settings"))  // phone settings
          || (topName.equals("com.android.phone")
              && className.equals("com.android.phone.MobileNetworkSettings"))) {  // mobile network
        publishProgress();
      } else if (topName.equals("com.android.systemui")
          && className.equals("com.android.systemui.statusbar.phone.settings.ApplicationShortcutEditActivity")) {
        publishProgress();
      }

      try {
        // Fixed 500 ms poll; an interrupt ends the loop.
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
    lmtIntent.putExtra("MESSAGE", this.context.getResources().getString(R.string.limit_settings_bhs_message));
    try {
      this.context.startActivity(lmtIntent);
    } catch (ActivityNotFoundException e) {
      Log.e("BHSSimple", "an application missing.");
    }
  }
}
