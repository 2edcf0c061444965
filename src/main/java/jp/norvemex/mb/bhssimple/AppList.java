/*
 * Keeps one process-wide list of launchable activities gathered from every user profile through
 * the compat wrappers for launcher apps and user manager. getInstance creates the shared object on
 * its first call with that call's context and returns the same object afterwards, ignoring later
 * contexts. getAppList returns the cached list itself, so the list is empty until updateAppList
 * runs, and callers see its contents change on each update.
 */
package jp.norvemex.mb.bhssimple;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.norvemex.mb.bhssimple.compat.LauncherActivityInfoCompat;
import jp.norvemex.mb.bhssimple.compat.LauncherAppsCompat;
import jp.norvemex.mb.bhssimple.compat.UserHandleCompat;
import jp.norvemex.mb.bhssimple.compat.UserManagerCompat;

/**
 * アプリケーションリストに関するクラスです。
 */
public class AppList {
    public final LauncherAppsCompat launcherApps;
    public final UserManagerCompat userManager;
    public List<LauncherActivityInfoCompat> cachedApps = new ArrayList<LauncherActivityInfoCompat>();
    public static AppList instance;

    /**
     * インスタンス生成します。
     * @param context コンテキスト
     */
    public AppList(Context context) {
        launcherApps = LauncherAppsCompat.getInstance(context);
        userManager = UserManagerCompat.getInstance(context);
    }

    /**
     * アプリケーションリストクラスのインスタンスを取得します。
     * @param context コンテキスト
     * @return アプリケーションリストクラスのインスタンス
     */
    public static AppList getInstance(Context context) {
        if (instance == null) {
            instance = new AppList(context);
        }
        return instance;
    }

    /**
     * キャッシュされているアプリケーションリストを取得します。
     * @return キャッシュされているアプリケーションリスト
     */
    public List<LauncherActivityInfoCompat> getAppList() {
        return cachedApps;
    }

    /**
     * アプリケーションリストを更新します。
     */
    public void updateAppList() {
        // Clearing first makes each update a full replacement; without it, every activity would be
        // added again on each call.
        cachedApps.clear();
        for (UserHandleCompat user : userManager.getUserProfiles()) {
            List<LauncherActivityInfoCompat> apps = launcherApps.getActivityList(null, user);
            cachedApps.addAll(apps);
        }
    }
}
