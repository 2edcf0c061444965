/*
 * Starts or stops one background limit task per screen kind (home, settings, wallpaper) in
 * response to broadcasts carrying a LimitType string and a LimitStartFlag boolean. The tasks sit
 * in static fields, so later broadcasts in the same process can find and cancel them. A start
 * creates a task only when none is held or the held one was cancelled, and then announces it with
 * a matching "Booted" broadcast; a stop cancels and drops the held task. Nothing happens when
 * HomeActivity reports no system authority, or for any other LimitType.
 */
package jp.norvemex.mb.bhssimple;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * BHS-App Limit関連のレシーバクラスです。
 */
public class BhsLimitReceiver extends BroadcastReceiver {
    /**
     * ホーム画面のBHS-Appの制限がかかっているかのチェックを行うAsyncTaskオブジェクトです。
     */
    public static LimitHomeDisplayBhsTask homeDisplayTask;
    /**
     * 端末設定画面のBHS-Appの制限がかかっているかのチェックを行うAsyncTaskオブジェクトです。
     */
    public static LimitSettingsDisplayBhsTask settingsDisplayTask;
    /**
     * 壁紙画面のBHS-Appの制限がかかっているかのチェックを行うAsyncTaskオブジェクトです。
     */
    public static LimitWallpaperDisplayBhsTask wallpaperDisplayTask;

    @Override
    public void onReceive(Context context, Intent intent) {
        // intentから制限種別、開始フラグを取得
        Bundle bundle = intent.getExtras();
        String limitType = bundle.getString("LimitType");
        // A missing start flag counts as false, so such a broadcast is handled as a stop request.
        boolean limitFlag = bundle.getBoolean("LimitStartFlag", false);

        // BHSシンプルアプリのメーカーモデルがシステム権限を保有していないかチェック
        boolean noSystemAuthority = HomeActivity.isNotSimpleModeHaveSystemAuthority();
        // This check runs before any branch, so without system authority neither the tasks nor the
        // global setting below are touched.
        if (noSystemAuthority) {
            return;
        }

        if (limitType.equals("updateLimitHomeDisplay")) {
            if (limitFlag) {
                //タスクが未起動またはキャンセル済みか確認
                if (homeDisplayTask == null || homeDisplayTask.isCancelled()) {
                    homeDisplayTask = new LimitHomeDisplayBhsTask(context);
                    // executeOnExecutor with THREAD_POOL_EXECUTOR lets the three limit tasks run
                    // in parallel instead of queuing behind each other on the serial default
                    // executor.
                    homeDisplayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    //タスクを起動したことをBroadcastで通知
                    Intent launchIntent = new Intent();
                    // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach packages in the
                    // stopped state, and the permission argument limits delivery to receivers
                    // holding ACCESS_BHS_LIMIT.
                    launchIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    launchIntent.setAction("jp.norvemex.mb.bhs.BHS_ACTION_LIMIT");
                    launchIntent.putExtra("LimitType", "updateLimitHomeDisplayBooted");
                    context.sendBroadcast(launchIntent, "jp.norvemex.mb.bhssimple.permission.ACCESS_BHS_LIMIT");
                }
            } else {
                // cancel(true) may interrupt the running thread, and clearing the field lets the
                // next start create a fresh task; a stop with no task held does nothing.
                if (homeDisplayTask != null) {
                    // タスクキャンセル
                    homeDisplayTask.cancel(true);
                    homeDisplayTask = null;
                }
            }
        } else if (limitType.equals("updateLimitSettingsDisplay")) {
            if (limitFlag) {
                //タスクが未起動またはキャンセル済みか確認
                if (settingsDisplayTask == null || settingsDisplayTask.isCancelled()) {
                    settingsDisplayTask = new LimitSettingsDisplayBhsTask(context);
                    settingsDisplayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    //タスクを起動したことをBroadcastで通知
                    Intent launchIntent = new Intent();
                    launchIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    launchIntent.setAction("jp.norvemex.mb.bhs.BHS_ACTION_LIMIT");
                    launchIntent.putExtra("LimitType", "updateLimitSettingsDisplayBooted");
                    context.sendBroadcast(launchIntent, "jp.norvemex.mb.bhssimple.permission.ACCESS_BHS_LIMIT");
                }

                // This runs on every settings start request, even when a task is already held, and
                // only on Android 6.0 and newer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 画面ロックが設定されている場合、ロック中のユーザー追加設定を無効にする
                    KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    if (keyguardManager.isKeyguardSecure()) {
                        String ADD_USERS_WHEN_LOCKED = "add_users_when_locked";
                        ContentResolver resolver = context.getContentResolver();
                        // A missing add_users_when_locked value reads as 0 and is left alone; only
                        // a stored 1 is rewritten, and writing global settings needs the matching
                        // system permission.
                        int value = Settings.Global.getInt(resolver, ADD_USERS_WHEN_LOCKED, 0);
                        if (value == 1) {
                            Settings.Global.putInt(resolver, ADD_USERS_WHEN_LOCKED, 0);
                        }
                    }
                }
            } else {
                if (settingsDisplayTask != null) {
                    // タスクキャンセル
                    settingsDisplayTask.cancel(true);
                    settingsDisplayTask = null;
                }
            }
        } else if (limitType.equals("updateLimitWallpaperDisplay")) {
            if (limitFlag) {
                //タスクが未起動またはキャンセル済みか確認
                if (wallpaperDisplayTask == null || wallpaperDisplayTask.isCancelled()) {
                    wallpaperDisplayTask = new LimitWallpaperDisplayBhsTask(context);
                    wallpaperDisplayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    //タスクを起動したことをBroadcastで通知
                    Intent launchIntent = new Intent();
                    launchIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    launchIntent.setAction("jp.norvemex.mb.bhs.BHS_ACTION_LIMIT");
                    launchIntent.putExtra("LimitType", "updateLimitWallpaperDisplayBooted");
                    context.sendBroadcast(launchIntent, "jp.norvemex.mb.bhssimple.permission.ACCESS_BHS_LIMIT");
                }
            } else {
                if (wallpaperDisplayTask != null) {
                    // タスクキャンセル
                    wallpaperDisplayTask.cancel(true);
                    wallpaperDisplayTask = null;
                }
            }
        }
    }
}
