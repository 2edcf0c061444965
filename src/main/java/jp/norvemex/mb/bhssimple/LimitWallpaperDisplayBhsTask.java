/*
 * Watches the front activity while UiUtils.isBhsHomeAppDefault reports true, and brings up
 * LimitDisplayActivity when a listed picker stays on top for two checks in a row. doInBackground
 * loops on the AsyncTask worker thread and reads the top task every 500 ms. It keeps the streak in
 * mMatchCount and mLimitPending, and calls publishProgress once a streak is confirmed.
 * onProgressUpdate then starts the limit screen on the UI thread. The loop ends on cancel, on an
 * interrupted sleep, or on the first check that finds the app is no longer the default home.
 */
package jp.norvemex.mb.bhssimple;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Polls the foreground task every 500 ms while BHS is the default home. It opens
 * LimitDisplayActivity when a wallpaper picker or an image picker stays on top. Cancelling the
 * task ends the loop.
 */
public class LimitWallpaperDisplayBhsTask extends AsyncTask<Void, Void, Void> {
    /**
     * Read on the worker thread for the ActivityManager and the home check, and on the UI thread
     * to start the limit screen.
     */
    public Context mContext = null;
    /**
     * True when the previous check ended with exactly one match. It lets the next check tell a
     * repeated match from a single passing one.
     */
    public boolean mLimitPending = false;
    /**
     * Counts consecutive checks with a listed activity on top. It is reset to 0 when the limit
     * screen is requested or the streak breaks. It rises by at most one per check, because no
     * package and class pair appears in both lists.
     */
    public int mMatchCount = 0;

    public LimitWallpaperDisplayBhsTask(Context context){
        mContext = context;
    }

    @Override
    public Void doInBackground(Void... unused) {
        // Fetched once. getRunningTasks is then called on it on every pass.
        ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);

        mLimitPending = false;
        mMatchCount = 0;

        while(!isCancelled()) {
            // Runs before the top task is read on each pass, so the loop stops within one 500 ms
            // period of the app losing the default-home role. cancel(true) makes the task report
            // as cancelled, so onCancelled runs instead of onPostExecute; the break leaves at
            // once.
            if (!UiUtils.isBhsHomeAppDefault(mContext)) {
                Log.d("BHSSimple", "isDef LimitWallpaper false");
                cancel(true);
                break;
            }

            // Each of these three lines calls getRunningTasks(1) again and takes element 0, the
            // front task. base is the package of that task's root activity; the top package and
            // class identify the activity showing on screen.
            String base = am.getRunningTasks(1).get(0).baseActivity.getPackageName();
            String topPkgName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
            String topClassName = am.getRunningTasks(1).get(0).topActivity.getClassName();

            // The limit screen is shown once a picker is seen on two consecutive checks.
            if ((
                (topPkgName.equals("com.google.android.googlequicksearchbox") && topClassName.equals("com.google.android.launcher.GelWallpaperPickerActivity"))
                    || (topPkgName.equals("jp.co.sharp.android.wallpaper3d") && topClassName.equals("jp.co.sharp.android.wallpaper3d.Wallpaper3DChooser"))
                    || (topPkgName.equals("jp.kyocera.kyocerahome.launcher") && topClassName.equals("jp.kyocera.kyocerahome.launcher.WallpaperPickerActivity"))
                    || (topPkgName.equals("jp.kyocera.kyocerahome.launcher") && topClassName.equals("jp.kyocera.kyocerahome.launcher.wallpaper.WallpaperPickerActivity"))
                    || (topPkgName.equals("com.sonyericsson.lockscreen.uxpnxt") && topClassName.equals("com.sonymobile.lockscreen.wallpaper.SetHomeOrLockscreenWallpaperActivity"))
                    || (topPkgName.equals("com.sonyericsson.lockscreen.uxpnxt") && topClassName.equals("com.sonymobile.lockscreen.settings.WallpaperChooser"))
                    || (topPkgName.equals("com.sonyericsson.lockscreen.uxpnxt") && topClassName.equals("com.sonymobile.lockscreen.settings.WallpaperPickerGallery"))
                    || (topPkgName.equals("ginlemon.flowerfree") && topClassName.equals("ginlemon.flower.WallpaperChooser"))
                    || (topPkgName.equals("com.sonyericsson.wallpaperpicker") && topClassName.equals("com.sonyericsson.wallpaperpicker.WallpaperChooser"))
                    || (topPkgName.equals("com.sonyericsson.album") && topClassName.equals("com.sonyericsson.album.picker.Wallpaper"))
                    || (topPkgName.equals("com.google.android.apps.plus") && topClassName.equals("com.google.android.apps.photos.phone.SetWallpaperActivityAlias"))
                    || (topPkgName.equals("com.android.wallpaper.livepicker") && topClassName.equals("com.android.wallpaper.livepicker.LiveWallpaperActivity"))
                    || (topPkgName.equals("com.sprint.w.installer") && topClassName.equals("com.sprint.w.installer.WallpaperChooser"))
                    || (topPkgName.equals("com.android.wallpapercropper") && topClassName.equals("com.android.wallpapercropper.WallpaperCropActivity"))
            ) && ++mMatchCount > 1)
            {
                // A second consecutive match. Clear the streak so the next request needs two fresh
                // matches, then ask for the limit screen.
                mLimitPending = false;
                mMatchCount = 0;
                publishProgress();
            }
            // Image pickers count only when the task's base activity belongs to jp.norvemex.mb.bhs
            // or Settings. The same gallery opened on its own is not limited. Because of &&, the
            // count only advances when a listed activity is on top.
            if (
                (base.equals("jp.norvemex.mb.bhs") || base.equals("com.android.settings"))
                && (
                (topPkgName.equals("com.sonyericsson.album") && topClassName.equals("com.sonyericsson.album.picker.PickerActivity"))
                    || (topPkgName.equals("com.google.android.apps.plus") && topClassName.equals("com.google.android.apps.photos.phone.GetContentActivity"))
                    || (topPkgName.equals("jp.co.sharp.android.picturemanager") && topClassName.equals("jp.co.sharp.android.picturemanager.media.PictureManager"))
                    || (topPkgName.equals("jp.co.sharp.android.cm") && topClassName.equals("jp.co.sharp.android.cm.main.view.ContentManagerActivity"))
                    || (topPkgName.equals("com.google.android.apps.photos") && topClassName.equals("com.google.android.apps.photos.picker.external.ExternalPickerActivity"))
                    || (topPkgName.equals("jp.kyocera.kyoceragallery7") && topClassName.equals("jp.kyocera.kyoceragallery7.ThumbnailViewerActivity"))
                )
                && ++mMatchCount > 1)
            {
                // Same reset and request as for wallpaper pickers. The base test means a listed
                // picker started from any other task never adds to the count.
                mLimitPending = false;
                mMatchCount = 0;
                publishProgress();
            }

            // Example: check 1 sees a picker, so the count goes from 0 to 1. This test fails
            // because pending is still false, and the next test sets pending. If check 2 sees the
            // picker again, the count reaches 2, the screen is requested and both fields reset. If
            // check 2 sees anything else, the count stays 1 with pending true, so this branch
            // drops the streak back to 0.
            if (mLimitPending == true && mMatchCount == 1)
            {
                mLimitPending = false;
                mMatchCount = 0;
            }
            // Marks a first match so that the next pass can judge it.
            if (mMatchCount == 1)
            {
                mLimitPending = true;
            }

            // cancel(true) interrupts this worker thread. The sleep then lands in the catch, which
            // leaves the loop without another check.
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ie) {
                break;
            }
        }

        // The result is unused; the work is done through publishProgress.
        return(null);
    }

    @Override
    public void onProgressUpdate(Void... unused) {
        // Runs on the UI thread once for each publishProgress call. It passes the message text
        // from resources under the MESSAGE extra.
        Intent intent = new Intent(mContext, LimitDisplayActivity.class);
        // NEW_TASK is needed whenever mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("MESSAGE", mContext.getResources().getString(R.string.limit_wallpaper_bhs_message));
        // A missing activity is only logged, and the watch loop keeps running.
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("BHSSimple", "an application missing.");
        }
    }
}
