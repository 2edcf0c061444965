package jp.norvemex.mb.bhssimple;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer of the home pager: pages slide as they are, with no extra effect.
 */
public class HomeViewPagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
    }
}
