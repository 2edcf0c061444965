package jp.norvemex.mb.bhssimple.compat;

import android.os.Process;
import android.os.UserHandle;

/**
 * A user profile. Two instances are equal when they wrap the same android.os.UserHandle.
 */
public class UserHandleCompat {
    private final UserHandle mUser;

    UserHandleCompat(UserHandle user) {
        mUser = user;
    }

    /**
     * The profile this process runs in.
     */
    public static UserHandleCompat myUserHandle() {
        return new UserHandleCompat(Process.myUserHandle());
    }

    static UserHandleCompat fromUser(UserHandle user) {
        return user == null ? null : new UserHandleCompat(user);
    }

    UserHandle getUser() {
        return mUser;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UserHandleCompat && mUser.equals(((UserHandleCompat) other).mUser);
    }

    @Override
    public int hashCode() {
        return mUser.hashCode();
    }

    @Override
    public String toString() {
        return mUser.toString();
    }
}
