package jp.norvemex.mb.bhssimple.compat;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;

/**
 * One launchable activity of one user profile, over android.content.pm.LauncherActivityInfo.
 */
public class LauncherActivityInfoCompat {
    private final LauncherActivityInfo mInfo;

    LauncherActivityInfoCompat(LauncherActivityInfo info) {
        mInfo = info;
    }

    /**
     * The label as a String, since the app list and the chooser show and sort it as one.
     */
    public CharSequence getLabel() {
        CharSequence label = mInfo.getLabel();
        return label == null ? null : label.toString();
    }

    public Drawable getBadgedIcon(int density) {
        return mInfo.getBadgedIcon(density);
    }

    public ComponentName getComponentName() {
        return mInfo.getComponentName();
    }

    public UserHandleCompat getUser() {
        return UserHandleCompat.fromUser(mInfo.getUser());
    }
}
