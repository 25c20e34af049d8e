/*
 * Once a page view is given, the pager measures that view at its natural height and takes exactly
 * that height; until then it measures like a plain ViewPager.
 */
package com.dalvavik.aptdlearninghub.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** A ViewPager whose height follows the page last passed to measureCurrentView. */
public class AutoHeightViewPager extends ViewPager {

    private View currentView;

    public AutoHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void measureCurrentView(View view) {
        currentView = view;
        // The stored view only takes effect at the next measure pass, which this schedules.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (currentView != null) {
            // Width as given to the pager but height unspecified, so the page reports its full
            // content height.
            currentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(currentView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
