package android.support.v4.app;

import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's FragmentStatePagerAdapter: a pager adapter that adds a
 * fragment per page shown and removes it when the pager lets the page go. Each fragment is tagged
 * with its page, so that a recreated activity reuses the fragments the framework restored.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final android.app.FragmentManager manager;
    private final List<Fragment> fragments = new ArrayList<>();
    private FragmentTransaction transaction;

    public FragmentStatePagerAdapter(FragmentManager manager) {
        this.manager = manager.manager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            // The library finds restored fragments through the state it saved, not through tags.
            String tag = "pager:" + container.getId() + ":" + position;
            fragment = (Fragment) manager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = getItem(position);
                begin().add(container.getId(), fragment, tag);
            }
            fragments.set(position, fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This removes the fragment without saving its state, unlike the library, which keeps it
        // to restore when the page returns.
        begin().remove((Fragment) object);
        fragments.set(position, null);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    private FragmentTransaction begin() {
        if (transaction == null) {
            transaction = manager.beginTransaction();
        }
        return transaction;
    }
}
