package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the support library's ViewPager: the framework's own pager, which pages for real,
 * with the support library's page-change listener.
 */
public class ViewPager extends com.android.internal.widget.ViewPager {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null listener is wrapped rather than cleared as in the library, so the next page event
     * throws.
     */
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        super.setOnPageChangeListener(new com.android.internal.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }
}
