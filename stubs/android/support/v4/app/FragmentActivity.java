package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity: an Activity whose support fragment manager
 * hands on to the framework's fragment manager.
 */
public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        // This builds a new wrapper on every call, while the library keeps one manager.
        return new FragmentManager(getFragmentManager());
    }
}
