package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentManager: holds the framework's fragment manager for
 * FragmentStatePagerAdapter.
 */
public class FragmentManager {
    /**
     * This has none of the library's methods and only wraps the framework manager.
     */
    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }
}
