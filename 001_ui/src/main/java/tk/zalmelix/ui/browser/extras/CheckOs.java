/*
 * Wraps comparisons of Build.VERSION.SDK_INT so callers can gate WebView features on the running
 * API level. Each check holds no state and returns true on the named level and on every later one,
 * false below it.
 */
package tk.zalmelix.ui.browser.extras;

import android.os.Build;

/**
 * API level checks for the WebView calls that need a newer Android.
 */
public class CheckOs {
    /**
     * From API 17 page scripts reach only the methods annotated with @JavascriptInterface.
     */
    public static boolean checkForJellyBeanHighest() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * RenderProcessGoneDetail and WebView.setRendererPriorityPolicy came with API 26.
     */
    public static boolean checkForOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * SafeBrowsingResponse.backToSafety came with API 27.
     */
    public static boolean checkForOreoHighest() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }
}
