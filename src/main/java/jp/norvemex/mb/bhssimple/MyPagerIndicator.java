package jp.norvemex.mb.bhssimple;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Parts of "ViewPager"(Horizontal).<br>
 * This widget calculates current display position, and draws these positions automatically.
 */
public class MyPagerIndicator extends RadioGroup {

    public int pageCount;

    /**
     * {@inheritDoc}
     */
    public MyPagerIndicator(Context context) {
        this(context, null);
    }

    /**
     * {@inheritDoc}
     */
    public MyPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Set a current display position. This method will check the range of value.
     * @param index Pager position.
     */
    public void setCurrentPosition(int index) {
        // Clamps into 0..pageCount-1. With 3 pages, 5 becomes 2 and -4 becomes 0. With no pages
        // nothing is checked.
        if (index >= pageCount) {
            index = pageCount - 1;
        }
        if (index < 0) {
            if (pageCount > 0) {
                index = 0;
            } else {
                index = -1;
            }
        }
        // Only true when pageCount is 0 or less, so getChildAt is never reached without a button.
        if ((index < 0) || (index >= pageCount)) {
            return;
        }
        ((RadioButton) getChildAt(index)).setChecked(true);
    }

    /**
     * Set a number of Pager.
     * @param count Number of Pager.
     * @param buttonDrawable Place a style of indicator icon.
     */
    public void setPageNum(int count, int buttonDrawable) {
        // pageCount is set before the buttons are rebuilt, so the final setCurrentPosition sees
        // the new count.
        pageCount = count;
        // Remove exist views
        removeAllViews();
        // Create new views
        for (int i = 0; i < count; i++) {
            float density = getResources().getDisplayMetrics().density;
            RadioButton rb = new RadioButton(getContext());
            // The buttons only show the position. Taps and focus are ignored.
            rb.setFocusable(false);
            rb.setClickable(false);
            rb.setButtonDrawable(buttonDrawable);
            if (i != (count - 1)) {
                // Every button but the last gets a 16dp right gap. At density 2.0 that is 32px;
                // the +0.5f rounds to the nearest pixel.
                rb.setPadding(0, 0, (int) ((16.0f * density) + 0.5f), 0);
            }
            addView(rb);
        }
        // Reset current position
        setCurrentPosition(-1);
    }
}
