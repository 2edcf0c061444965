/*
 * Gives the pager adapter fixed page indices for left, centre and right positions, and string
 * names for home, calendar, memo and call-history pages, most of them in left and right variants.
 * All page handling comes from DynamicFragmentPagerAdapter; this subclass only passes its
 * arguments up.
 */
package jp.norvemex.mb.bhssimple;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Map;

public class MyPagerAdapter extends DynamicFragmentPagerAdapter {

    /**
     * Indices run 0 to 2, so a three-page pager has left first and right last.
     */
    public static final int DEF_FRAGMENT_PAGE_NO_LEFT = 0;
    public static final int DEF_FRAGMENT_PAGE_NO_CENTER = 1;
    public static final int DEF_FRAGMENT_PAGE_NO_RIGHT = 2;

    public static final String DEF_FRAGMENT_NAME_HOME = "home";
    public static final String DEF_FRAGMENT_NAME_CALENDAR_LEFT = "calendar_left";
    public static final String DEF_FRAGMENT_NAME_CALENDAR_RIGHT = "calendar_right";
    public static final String DEF_FRAGMENT_NAME_MEMO_LEFT = "memo_left";
    public static final String DEF_FRAGMENT_NAME_MEMO_RIGHT = "memo_right";
    public static final String DEF_FRAGMENT_NAME_CALL_HISTORY_INCOMING_LEFT = "call_history_incoming_left";
    public static final String DEF_FRAGMENT_NAME_CALL_HISTORY_INCOMING_RIGHT = "call_history_incoming_right";
    public static final String DEF_FRAGMENT_NAME_CALL_HISTORY_OUTGOING_LEFT = "call_history_outgoing_left";
    public static final String DEF_FRAGMENT_NAME_CALL_HISTORY_OUTGOING_RIGHT = "call_history_outgoing_right";
    public static final String DEF_FRAGMENT_NAME_CALL_HISTORY_ALL_LEFT = "call_history_all_left";
    public static final String DEF_FRAGMENT_NAME_CALL_HISTORY_ALL_RIGHT = "call_history_all_right";

    public MyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Passes the caller's name-to-fragment map straight to the parent adapter.
     */
    public MyPagerAdapter(FragmentManager fm, Map<CharSequence, Fragment> fragmentMap) {
        super(fm, fragmentMap);
    }
}
