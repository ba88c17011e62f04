package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment (support-v4 is not served here): the framework's
 * android.app.Fragment does the work, so a layout's fragment tag can hold it.
 */
public class Fragment extends android.app.Fragment {
}
