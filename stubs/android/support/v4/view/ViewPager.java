package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the support library's ViewPager: the framework's own pager, which pages for real,
 * with the page-change listener under the names the app calls.
 */
public class ViewPager extends com.android.internal.widget.ViewPager {

    public interface OnPageChangeListener {
        void a(int position, float positionOffset);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        super.setOnPageChangeListener(new com.android.internal.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.a(position, positionOffset);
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
