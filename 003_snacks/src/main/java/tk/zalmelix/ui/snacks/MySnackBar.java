/*
 * Shows Snackbars in an activity, colouring the background, message text and optional action text
 * from resource ids held on a lazily created shared instance. Callers set parentId first, because
 * each show call looks that view up in the activity to anchor the Snackbar. Int-message overloads
 * resolve the string resource and delegate to the String versions. If building or showing the
 * Snackbar throws, the message is shown instead as an error-styled toast through L.
 */
package tk.zalmelix.ui.snacks;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

public class MySnackBar {

    private static MySnackBar mySnackBar;
    /**
     * Id of the view looked up in the activity to anchor the Snackbar; it stays 0 until
     * setParentId is called.
     */
    private int parentId;

    public MySnackBar setTiming(int timing) {
        this.timing = timing;
        return this;
    }

    public MySnackBar setParentId(int parentId) {
        this.parentId = parentId;
        return this;
    }

    public MySnackBar setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public MySnackBar setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public MySnackBar setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
        return this;
    }

    /**
     * Colour resource ids resolved with getResources().getColor at show time, so a change applies
     * to every later Snackbar.
     */
    private int backgroundColor = R.color.libraryColorSnackBar;
    private int textColor = R.color.libraryColorSnackBarText;
    private int buttonTextColor = R.color.libraryColorSnackBarText;
    private int timing = Snackbar.LENGTH_SHORT;

    /**
     * Created on the first call; synchronized so concurrent first calls still share one instance.
     */
    public static synchronized MySnackBar getInstance() {
        if (mySnackBar == null)
            mySnackBar = new MySnackBar();
        return mySnackBar;
    }

    public void showSnackBarForMessage(Activity activity, int message) {
        showSnackBarForMessage(activity, activity.getString(message));
    }

    public void showSnackBarForMessage(Activity activity, String message) {
        try {
            Snackbar snackbar = Snackbar.make(activity.findViewById(parentId), message, timing);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(activity.getResources().getColor(backgroundColor));
            // Finds the Snackbar's message TextView by the design library id so its colour can be
            // changed.
            TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(activity.getResources().getColor(textColor));
            snackbar.show();
        } catch (Exception e) {
            L.getInstance().toast(activity, message, L.TOAST_ERROR);
        }
    }

    public void showSnackBarForMessage(Activity activity, int message, String buttonName, View.OnClickListener onClickListener) {
        showSnackBarForMessage(activity, activity.getString(message), buttonName, onClickListener);
    }

    public void showSnackBarForMessage(Activity activity, String message, String buttonName, final View.OnClickListener onClickListener) {
        try {
            Snackbar snackbar = Snackbar.make(activity.findViewById(parentId), message, timing);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(activity.getResources().getColor(backgroundColor));
            TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(activity.getResources().getColor(textColor));
            // Wraps the caller's listener and forwards each click to it.
            snackbar.setAction(buttonName, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(v);
                }
            });
            snackbar.setActionTextColor(activity.getResources().getColor(buttonTextColor));
            snackbar.show();
        } catch (Exception e) {
            // The fallback toast shows only the message and drops the action button and its
            // listener.
            L.getInstance().toast(activity, message, L.TOAST_ERROR);
        }
    }
}
