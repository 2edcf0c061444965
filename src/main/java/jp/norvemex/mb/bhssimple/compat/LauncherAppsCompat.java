/*
 * Wraps the platform LauncherApps service so callers work with LauncherActivityInfoCompat and
 * UserHandleCompat in place of the platform types. One instance, built on the application context,
 * serves the process. Listing, enable checks and starts go straight to the service. Change
 * callbacks are wrapped in LauncherApps.Callback adapters kept in mCallbacks, so the same wrapper
 * object can be unregistered later.
 */
package jp.norvemex.mb.bhssimple.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launchable activities of every profile and their changes, over
 * android.content.pm.LauncherApps. One instance is shared by the whole process.
 */
public class LauncherAppsCompat {

    /**
     * Told when packages of any profile are added, removed, changed or made (un)available.
     */
    public interface OnAppsChangedCallbackCompat {
        void onPackageRemoved(String packageName, UserHandleCompat user);

        void onPackageAdded(String packageName, UserHandleCompat user);

        void onPackageChanged(String packageName, UserHandleCompat user);

        void onPackagesAvailable(String[] packageNames, UserHandleCompat user, boolean replacing);

        void onPackagesUnavailable(String[] packageNames, UserHandleCompat user, boolean replacing);
    }

    /**
     * Replaced whenever getInstance sees a different application context, and only touched under
     * the class lock of getInstance.
     */
    private static LauncherAppsCompat sInstance;

    private final Context mContext;
    private final LauncherApps mLauncherApps;
    /**
     * Maps each caller callback to the wrapper registered with the service; unregistering needs
     * that exact wrapper object, not the caller's callback.
     */
    private final Map<OnAppsChangedCallbackCompat, LauncherApps.Callback> mCallbacks =
            new HashMap<OnAppsChangedCallbackCompat, LauncherApps.Callback>();

    private LauncherAppsCompat(Context context) {
        mContext = context;
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    /**
     * The instance shared by the application; once made, it also answers a call whose context is
     * null.
     */
    public static synchronized LauncherAppsCompat getInstance(Context context) {
        // Only the application context is stored, so an activity passed in is not held beyond its
        // life. The first call needs a non-null context.
        if (sInstance == null
                || (context != null && sInstance.mContext != context.getApplicationContext())) {
            sInstance = new LauncherAppsCompat(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * @param packageName the package whose activities are listed, or null for all packages
     */
    public List<LauncherActivityInfoCompat> getActivityList(String packageName, UserHandleCompat user) {
        List<LauncherActivityInfoCompat> list = new ArrayList<LauncherActivityInfoCompat>();
        // user must not be null, since its platform handle is read directly; a null packageName
        // lists the activities of all packages.
        for (LauncherActivityInfo info : mLauncherApps.getActivityList(packageName, user.getUser())) {
            list.add(new LauncherActivityInfoCompat(info));
        }
        return list;
    }

    public boolean isActivityEnabled(ComponentName component, UserHandleCompat user) {
        return mLauncherApps.isActivityEnabled(component, user.getUser());
    }

    /**
     * Starts the main activity of the component in the given profile: in this process's own
     * profile as an ordinary launcher start, in another one through LauncherApps.
     */
    public void startMainActivity(ComponentName component, UserHandleCompat user, Rect sourceBounds, Bundle opts) {
        // A null user counts as this process's own profile.
        if (user == null || user.equals(UserHandleCompat.myUserHandle())) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(component);
            intent.setSourceBounds(sourceBounds);
            // NEW_TASK is needed because mContext is the application context, not an activity.
            // RESET_TASK_IF_NEEDED starts the app as a launcher tap does.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mContext.startActivity(intent, opts);
        } else {
            // An activity of another profile is started through the service, which takes that
            // profile's user handle.
            mLauncherApps.startMainActivity(component, user.getUser(), sourceBounds, opts);
        }
    }

    public void addOnAppsChangedCallback(final OnAppsChangedCallbackCompat callback) {
        // Each platform event is forwarded with its UserHandle turned into a UserHandleCompat.
        LauncherApps.Callback wrapper = new LauncherApps.Callback() {
            @Override
            public void onPackageRemoved(String packageName, UserHandle user) {
                callback.onPackageRemoved(packageName, UserHandleCompat.fromUser(user));
            }

            @Override
            public void onPackageAdded(String packageName, UserHandle user) {
                callback.onPackageAdded(packageName, UserHandleCompat.fromUser(user));
            }

            @Override
            public void onPackageChanged(String packageName, UserHandle user) {
                callback.onPackageChanged(packageName, UserHandleCompat.fromUser(user));
            }

            @Override
            public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
                callback.onPackagesAvailable(packageNames, UserHandleCompat.fromUser(user), replacing);
            }

            @Override
            public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
                callback.onPackagesUnavailable(packageNames, UserHandleCompat.fromUser(user), replacing);
            }
        };
        // The wrapper is stored before it is registered, so a later remove finds it; the lock
        // keeps concurrent add and remove calls from corrupting the map.
        synchronized (mCallbacks) {
            mCallbacks.put(callback, wrapper);
        }
        mLauncherApps.registerCallback(wrapper);
    }

    public void removeOnAppsChangedCallback(OnAppsChangedCallbackCompat callback) {
        LauncherApps.Callback wrapper;
        synchronized (mCallbacks) {
            wrapper = mCallbacks.remove(callback);
        }
        // An unknown or already removed callback has no wrapper and is ignored.
        if (wrapper != null) {
            mLauncherApps.unregisterCallback(wrapper);
        }
    }
}
