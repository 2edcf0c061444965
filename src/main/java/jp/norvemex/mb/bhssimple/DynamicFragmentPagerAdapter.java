package jp.norvemex.mb.bhssimple;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A pager adapter whose pages are fragments that the caller creates and can add, insert, replace
 * and remove at run time. Each page keeps the fragment it was given; instantiateItem returns that
 * fragment. Pages touched by insert, replace, remove or needAllChange are rebuilt on the next
 * notifyDataSetChanged.
 */
public class DynamicFragmentPagerAdapter extends PagerAdapter {

    /** Fragment manager that holds the pages */
    public final FragmentManager mFragmentManager;
    /** Page fragments, left to right */
    public final List<Fragment> mFragments = new ArrayList<>();
    /** Fragment tags, in the same order as mFragments */
    public final List<String> mTags = new ArrayList<>();
    /** Pages to rebuild on the next notifyDataSetChanged */
    public final Set<Fragment> mChanged = new HashSet<>();
    /** Transaction opened by instantiateItem / destroyItem and committed in finishUpdate */
    public FragmentTransaction mCurTransaction;

    public DynamicFragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Adds the map's fragments in its iteration order, each under its key as tag.
     */
    public DynamicFragmentPagerAdapter(FragmentManager fm, Map<CharSequence, Fragment> fragmentMap) {
        this(fm);
        for (Map.Entry<CharSequence, Fragment> entry : fragmentMap.entrySet()) {
            add(entry.getKey().toString(), entry.getValue());
        }
    }

    /**
     * Appends a page.
     */
    public void add(String tag, Fragment fragment) {
        mFragments.add(fragment);
        mTags.add(tag);
    }

    /**
     * Inserts a page at index; it and the pages after it are rebuilt.
     */
    public void insert(int index, String tag, Fragment fragment) {
        mFragments.add(index, fragment);
        mTags.add(index, tag);
        mChanged.addAll(mFragments.subList(index, mFragments.size()));
    }

    /**
     * Puts a new fragment on the page at index; the old one is dropped.
     */
    public void replace(int index, String tag, Fragment fragment) {
        mFragments.set(index, fragment);
        mTags.set(index, tag);
        mChanged.add(fragment);
    }

    /**
     * Removes the page at index; the pages after it are rebuilt.
     */
    public void remove(int index) {
        mFragments.remove(index);
        mTags.remove(index);
        mChanged.addAll(mFragments.subList(index, mFragments.size()));
    }

    /**
     * Marks every page to be rebuilt.
     */
    public void needAllChange() {
        mChanged.addAll(mFragments);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        int position = mFragments.indexOf(object);
        if (position < 0 || mChanged.contains(object)) {
            return POSITION_NONE;
        }
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mChanged.clear();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = mFragments.get(position);
        String tag = mTags.get(position);
        if (fragment.isDetached()) {
            transaction().attach(fragment);
        } else if (!fragment.isAdded()) {
            // A fragment left under the same tag (e.g. restored after recreation) gives way.
            Fragment old = mFragmentManager.findFragmentByTag(tag);
            if (old != null && old != fragment) {
                transaction().remove(old);
            }
            transaction().add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (mFragments.contains(fragment)) {
            // Still a page: only its view goes, and attach builds it again.
            transaction().detach(fragment);
        } else {
            transaction().remove(fragment);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    private FragmentTransaction transaction() {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        return mCurTransaction;
    }
}
