/*
 * Holds one launchable activity as label, icon, component name and user handle, one per app built
 * by AppListScreen.loadAppList. Equality uses only the component name and user handle, so the same
 * activity with a different label or icon still compares equal, and an instance whose component
 * name or user handle is null equals no object.
 */
package jp.norvemex.mb.bhssimple;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import jp.norvemex.mb.bhssimple.compat.UserHandleCompat;

public class AppInfo {

    public CharSequence mLabel;
    public Drawable mIcon;
    public ComponentName mComponentName;
    public UserHandleCompat mUserHandle;

    public AppInfo(CharSequence label, Drawable icon, ComponentName componentName, UserHandleCompat userHandle) {
        mLabel = label;
        mIcon = icon;
        mComponentName = componentName;
        mUserHandle = userHandle;
    }

    @Override
    public boolean equals(Object appInfo) {
        if (!(appInfo instanceof AppInfo)) {
            return false;
        }

        if (mComponentName == null || mUserHandle == null) {
            return false;
        }

        return mComponentName.equals(((AppInfo) appInfo).mComponentName) &&
                mUserHandle.equals(((AppInfo) appInfo).mUserHandle);
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "mLabel=" + mLabel +
                ", mIcon=" + mIcon +
                ", mComponentName=" + mComponentName +
                ", mUserHandle=" + mUserHandle +
                '}';
    }
}
