/*
 * Creates and shows a popup for any view and hands it back, so the caller keeps the reference
 * needed to dismiss it later.
 */
package tk.zalmelix.ui.browser.extras;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class HelperDialogCommon {
    /**
     * Shows container in a focusable popup with its top left corner at point of the activity's
     * window, and returns the popup.
     */
    public PopupWindow popupWindow(View container, Activity activity, Point point) {
        // Wrap content sizes the popup to the container's measured size; the true flag makes it
        // focusable, so it takes key input while shown.
        PopupWindow popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, point.x, point.y);
        return popupWindow;
    }
}
