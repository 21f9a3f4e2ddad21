/*
 * A ViewPager that, when its parent gives it an AT_MOST height, shrinks to the height of its first
 * child. It does so with a second measuring pass after the standard one.
 */
package dw.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class HeightWrappedViewPager extends ViewPager {
    public HeightWrappedViewPager(Context context) {
        super(context);
    }

    public HeightWrappedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only AT_MOST triggers wrapping; under EXACTLY or UNSPECIFIED the first super.onMeasure
        // result stands unchanged.
        boolean wrapHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST;
        if (wrapHeight) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int measuredHeight = height;
            // Pinning the width to the first pass's result makes the child measure against the
            // pager's real width.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            if (getChildCount() > 0) {
                View firstChild = getChildAt(0);
                // Only the child at index 0 is measured, and its height is capped by the first
                // pass's height. Example: a bound of 800 px and a child wanting 300 px give a
                // measuredHeight of 300.
                firstChild.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                measuredHeight = firstChild.getMeasuredHeight();
            }
            // With no children, measuredHeight stays at the first pass's height, so the pager
            // keeps that size.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            // The second super pass applies the new exact height to the pager and to its pages.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
