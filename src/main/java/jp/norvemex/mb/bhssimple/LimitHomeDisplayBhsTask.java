/*
 * Watches the foreground task on a background thread and, while UiUtils.isBhsHomeAppDefault holds,
 * opens LimitDisplayActivity when another home app stays on top. doInBackground reads the top
 * task's base package, top package and top class on each poll. A package that answers a HOME
 * intent must be seen on two polls in a row before publishProgress fires, while the listed
 * home-switcher packages fire at once. isWallpaperChooser exempts known wallpaper pickers, and it
 * publishes progress itself for image pickers opened from BHS or settings. onProgressUpdate runs
 * on the UI thread and starts the limit screen.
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

public class LimitHomeDisplayBhsTask extends AsyncTask<Void, Void, Void> {
  /**
   * Used on the worker thread for system services and on the UI thread to start the limit screen.
   */
  public Context context = null;
  /**
   * True for the poll after a first hit, which shortens the next sleep from 400 ms to 200 ms for a
   * quick recheck.
   */
  public boolean armed = false;
  /**
   * Count of consecutive polls whose top package is a foreign launcher; it goes back to 0 after
   * the limit screen fires or after the quick recheck misses.
   */
  public int streak = 0;

  public LimitHomeDisplayBhsTask(Context context) {
    this.context = context;
  }

  /** Returns true when the top activity is a known wallpaper chooser.
   * Known image pickers opened from BHS or the settings show the limit screen.
   */
  public final boolean isWallpaperChooser(String basePkgName, String topPkgName, String topClassName) {
    // Only these exact package and class pairs count as wallpaper choosers; a package match with
    // any other class falls through.
    if ((topPkgName.equals("com.google.android.googlequicksearchbox")
            && topClassName.equals("com.google.android.launcher.GelWallpaperPickerActivity"))
        || (topPkgName.equals("jp.co.sharp.android.wallpaper3d")
            && topClassName.equals("jp.co.sharp.android.wallpaper3d.Wallpaper3DChooser"))
        || (topPkgName.equals("jp.kyocera.kyocerahome.launcher")
            && topClassName.equals("jp.kyocera.kyocerahome.launcher.WallpaperPickerActivity"))
        || (topPkgName.equals("com.sonyericsson.lockscreen.uxpnxt")
            && topClassName.equals("com.sonymobile.lockscreen.wallpaper.SetHomeOrLockscreenWallpaperActivity"))
        || (topPkgName.equals("com.sonyericsson.lockscreen.uxpnxt")
            && topClassName.equals("com.sonymobile.lockscreen.settings.WallpaperChooser"))
        || (topPkgName.equals("com.sonyericsson.lockscreen.uxpnxt")
            && topClassName.equals("com.sonymobile.lockscreen.settings.WallpaperPickerGallery"))
        || (topPkgName.equals("ginlemon.flowerfree")
            && topClassName.equals("ginlemon.flower.WallpaperChooser"))
        || (topPkgName.equals("com.sonyericsson.wallpaperpicker")
            && topClassName.equals("com.sonyericsson.wallpaperpicker.WallpaperChooser"))
        || (topPkgName.equals("com.sonyericsson.album")
            && topClassName.equals("com.sonyericsson.album.picker.Wallpaper"))
        || (topPkgName.equals("com.google.android.apps.plus")
            && topClassName.equals("com.google.android.apps.photos.phone.SetWallpaperActivityAlias"))
        || (topPkgName.equals("com.android.wallpaper.livepicker")
            && topClassName.equals("com.android.wallpaper.livepicker.LiveWallpaperActivity"))
        || (topPkgName.equals("com.sprint.w.installer")
            && topClassName.equals("com.sprint.w.installer.WallpaperChooser"))
        || (topPkgName.equals("com.android.wallpapercropper")
            && topClassName.equals("com.android.wallpapercropper.WallpaperCropActivity"))
        ) {
      return true;

    } else if (basePkgName.equals("jp.norvemex.mb.bhs")
         || basePkgName.equals("com.android.settings")) {

      // Reached only when no chooser pair matched and the task was started from BHS or settings;
      // these image pickers trigger the limit screen here, and the method still returns false.
      if ((topPkgName.equals("com.sonyericsson.album")
              && topClassName.equals("com.sonyericsson.album.picker.PickerActivity"))
          || (topPkgName.equals("com.google.android.apps.plus")
              && topClassName.equals("com.google.android.apps.photos.phone.GetContentActivity"))
          || (topPkgName.equals("jp.co.sharp.android.picturemanager")
              && topClassName.equals("jp.co.sharp.android.picturemanager.media.PictureManager"))
          || (topPkgName.equals("jp.co.sharp.android.cm")
              && topClassName.equals("jp.co.sharp.android.cm.main.view.ContentManagerActivity"))
          || (topPkgName.equals("com.google.android.apps.photos")
              && topClassName.equals("com.google.android.apps.photos.picker.external.ExternalPickerActivity"))
          ) {
        publishProgress();
      }
    }
    // Also returned after the picker branch has published progress, so the caller treats that
    // screen as not exempt.
    return false;
  }

  @Override
  public Void doInBackground(Void... params) {
    @SuppressWarnings("deprecation")
    ActivityManager manager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
    PackageManager packageManager = this.context.getPackageManager();

    // Each run starts with no pending hit.
    this.armed = false;
    this.streak = 0;

    while (! isCancelled()) {
      // Rechecked on every poll, so changing the default home ends the loop within one poll;
      // cancel(true) also marks the task cancelled.
      if (! UiUtils.isBhsHomeAppDefault(this.context)) {
        Log.d("BHSSimple", "isDef LimitHome false");
        cancel(true);
        break;
      }
      
      // Each getRunningTasks(1) call takes a fresh snapshot, so the three values can come from
      // different moments if the top task changes between the calls.
      @SuppressWarnings("deprecation")
      String baseHome = manager.getRunningTasks(1).get(0).baseActivity.getPackageName();
      String topHome = manager.getRunningTasks(1).get(0).topActivity.getPackageName();
      String topClass = manager.getRunningTasks(1).get(0).topActivity.getClassName();
      
      // BHS, Bizhome and the limit screen itself never count as hits, so showing
      // LimitDisplayActivity cannot trigger itself.
      if (! topHome.equals("jp.norvemex.mb.bhs")
          && ! topHome.equals("jp.norvemex.mb.bizhomes") /* Bizhome */
          && ! (topHome.equals("jp.norvemex.mb.bhssimple")
                  && topClass.equals("jp.norvemex.mb.bhssimple.LimitDisplayActivity"))
         ) {

        // A non-empty result for MAIN plus HOME limited to topHome means the foreground package
        // provides a launcher activity.
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        launcherIntent.setPackage(topHome);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(launcherIntent, 0);
        if (resolveInfoList.size() > 0) {
          // Example: poll one hits, streak becomes 1 and armed is set below, so the next sleep is
          // 200 ms; poll two hits, streak becomes 2, both reset and the screen is shown unless
          // exempt.
          this.streak ++;
          /** Show the limit screen on the second consecutive hit */
          if (this.streak > 1) {
            this.armed = false;
            this.streak = 0;
            // The exemptions are checked only on the second hit, and the streak has already been
            // reset, so an exempt screen starts counting again from zero.
            if ((topHome.equals("com.google.android.googlequicksearchbox")
                       && ! topClass.startsWith("com.google.android.launcher"))
                   || isWallpaperChooser(baseHome, topHome, topClass)
                   || topHome.equals("com.android.settings")
               ) {
              /** Non-launcher Google app screens, wallpaper choosers and settings are allowed */
              
            } else {
              publishProgress();
            }
          }
        } else {
          // These packages have no HOME activity but switch the home app, so they trigger on the
          // first sighting with no streak.
          if (topHome.equals("com.fujitsu.mobile_phone.SelectHomeScreen") /* Fujitsu */
              || topHome.equals("jp.co.sharp.android.shhomeswitcher") /* Sharp */
              || topHome.equals("jp.kyocera.kcmodechanger")) { /* Kyocera */
            publishProgress();
          }
        }
      }
      
      // The quick recheck found no second hit: reset the streak
      if (this.armed && this.streak == 1) {
        this.armed = false;
        this.streak = 0;
      }
      
      // After a first hit, recheck sooner
      if (this.streak == 1) {
        this.armed = true;
      }

      // An interrupt, as from cancel(true) while sleeping, ends the loop.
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
    // Called on the UI thread once for each publishProgress; FLAG_ACTIVITY_NEW_TASK lets the
    // activity start from a Context that need not be an Activity.
    Intent lmtIntent = new Intent(this.context, LimitDisplayActivity.class);
    lmtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    lmtIntent.putExtra("MESSAGE", this.context.getResources().getString(R.string.limit_home_bhs_message));
    try {
      this.context.startActivity(lmtIntent);
    } catch (ActivityNotFoundException e) {
      // A failed start is only logged; polling goes on.
      Log.e("BHSSimple", "an application missing.");
    }
  }
}
