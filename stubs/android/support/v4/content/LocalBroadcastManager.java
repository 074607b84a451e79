package android.support.v4.content;

/**
 * Stand-in for the support library's local broadcast manager; only the type is used.
 */
public class LocalBroadcastManager {
}
