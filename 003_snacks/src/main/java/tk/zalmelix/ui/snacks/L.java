/*
 * Shows custom-styled toasts and writes log lines under one shared tag, using a single shared
 * instance whose styling fields are set through chained setters. Each Activity toast overload
 * builds a platform Toast with the configured duration and passes it to setToast. setToast
 * inflates the library layout, fills in the message, and picks the icon, tint, text colour and
 * background by type before the overload shows the toast. Styling lives on the instance, so a
 * setter call changes every later toast, while the log tag is static and shared by all log calls.
 */
package tk.zalmelix.ui.snacks;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class L {

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object and
     * every caller shares its styling.
     */
    private static L instance = new L();

    public static synchronized L getInstance() {
        return instance;
    }

    /**
     * Type codes for the comeFor argument and for defaultToastType; TOAST_ERROR is also the
     * starting default used by toast(Activity, String).
     */
    public static final int TOAST_ERROR = 0;
    public static final int TOAST_SUCCESS = 1;
    public static final int TOAST_HINT = 2;


    /**
     * Static, so setTag changes the tag for every log call made afterwards, independent of the
     * instance.
     */
    private static String tag = "Jamun";


    /**
     * Passed to Toast.makeText as the duration for the Activity overloads; starts as LENGTH_SHORT.
     */
    private int timing = Toast.LENGTH_SHORT;

    private int gravity = Gravity.BOTTOM;


    /**
     * Shown in place of the message when a null message reaches setToast.
     */
    private String defaultText = "Warning";

    private int orientation = Gravity.CENTER_HORIZONTAL;

    /**
     * Colour resource ids, not colour values; setToast resolves them with ContextCompat.getColor
     * to tint the icon.
     */
    private int successImageColor = R.color.libraryColorWhite;
    private int errorImageColor = R.color.libraryColorWhite;
    private int hintImageColor = R.color.libraryColorWhite;

    /**
     * Colour resource ids resolved with Resources.getColor when the message text is styled.
     */
    private int successTextColor = R.color.libraryColorSnackBarText;
    private int errorTextColor = R.color.libraryColorSnackBarText;
    private int hintTextColor = R.color.libraryColorSnackBarText;

    private int successImageDrawable = R.drawable.library_icon_vd_check;
    private int errorImageDrawable = R.drawable.library_icon_vd_clear;
    private int hintImageDrawable = R.drawable.library_icon_vd_report;


    /**
     * Applied with setBackgroundResource to the root LinearLayout of the inflated toast view.
     */
    private int successBackgroundDrawable = R.drawable.library_background_toast_success;
    private int errorBackgroundDrawable = R.drawable.library_background_toast_error;
    private int hintBackgroundDrawable = R.drawable.library_background_toast_hint;

    private int defaultToastType = TOAST_ERROR;

    public static void setTag(String tag) {
        L.tag = tag;
    }


    /**
     * Each setter stores a resource id on the shared instance and returns it for chaining; the
     * value is read only when a later toast is built.
     */
    public L setSuccessBackgroundDrawable(int successBackgroundDrawable) {
        this.successBackgroundDrawable = successBackgroundDrawable;
        return this;
    }

    public L setErrorBackgroundDrawable(int errorBackgroundDrawable) {
        this.errorBackgroundDrawable = errorBackgroundDrawable;
        return this;
    }

    public L setHintBackgroundDrawable(int hintBackgroundDrawable) {
        this.hintBackgroundDrawable = hintBackgroundDrawable;
        return this;
    }


    public L setTiming(int timing) {
        this.timing = timing;
        return this;
    }

    public L setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public L setDefaultText(String defaultText) {
        this.defaultText = defaultText;
        return this;
    }

    public L setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public L setSuccessImageColor(int successImageColor) {
        this.successImageColor = successImageColor;
        return this;
    }

    public L setErrorImageColor(int errorImageColor) {
        this.errorImageColor = errorImageColor;
        return this;
    }

    public L setHintImageColor(int hintImageColor) {
        this.hintImageColor = hintImageColor;
        return this;
    }

    public L setSuccessTextColor(int successTextColor) {
        this.successTextColor = successTextColor;
        return this;
    }

    public L setErrorTextColor(int errorTextColor) {
        this.errorTextColor = errorTextColor;
        return this;
    }

    public L setHintTextColor(int hintTextColor) {
        this.hintTextColor = hintTextColor;
        return this;
    }

    public L setSuccessImageDrawable(int successImageDrawable) {
        this.successImageDrawable = successImageDrawable;
        return this;
    }

    public L setErrorImageDrawable(int errorImageDrawable) {
        this.errorImageDrawable = errorImageDrawable;
        return this;
    }

    public L setHintImageDrawable(int hintImageDrawable) {
        this.hintImageDrawable = hintImageDrawable;
        return this;
    }


    /**
     * Each message gets a leading space; the int overloads print the number itself through
     * concatenation, not a string resource.
     */
    public static void logE(String msg) {
        Log.e(tag, " " + msg);
    }

    public static void logE(int msg) {
        Log.e(tag, " " + msg);
    }

    /**
     * Writes at debug level through Log.d.
     */
    public static void logI(String msg) {
        Log.d(tag, " " + msg);
    }

    public static void logI(int msg) {
        Log.d(tag, " " + msg);
    }

    public static void logWTF(String msg) {
        Log.wtf(tag, " " + msg);
    }

    public static void logWTF(int msg) {
        Log.wtf(tag, " " + msg);
    }


    /**
     * Not chainable, unlike the other setters; the value is read only by toast(Activity, String).
     */
    public void setDefaultToastType(int defaultToastType) {
        this.defaultToastType = defaultToastType;
    }

    public void toast(Activity context, String msg) {
        Toast toast = Toast.makeText(context, msg, timing);
        setToast(context, toast, msg, defaultToastType);
        toast.show();
    }

    /**
     * msg is a string resource id, resolved twice; the copy set on the custom view is the text
     * actually displayed.
     */
    public void toast(Activity context, int msg, int comeFor) {
        Toast toast = Toast.makeText(context, context.getString(msg), timing);
        setToast(context, toast, context.getString(msg), comeFor);
        toast.show();
    }

    public void toast(Activity context, String msg, int comeFor) {
        Toast toast = Toast.makeText(context, msg, timing);
        setToast(context, toast, msg, comeFor);
        toast.show();
    }

    // Styles the toast by type; any type other than success or hint is shown as an error.
    private void setToast(Activity context, Toast toast, String msg, int comeFor) {
        // Inflated with a null root because the view is handed to the toast rather than attached
        // to an existing view group.
        View view = context.getLayoutInflater().inflate(R.layout.library_custom_toast_view, null);
        TextView textView = view.findViewById(R.id.id_text_message);
        // Text and image views are null-checked, but linearLayout is used without a check, so the
        // layout must contain id_linear_parent.
        if (textView != null) {
            if (msg != null) {
                textView.setText(msg);
            } else {
                textView.setText(defaultText);
            }
        }
        AppCompatImageView imageView = view.findViewById(R.id.id_image);
        LinearLayout linearLayout = view.findViewById(R.id.id_linear_parent);
        // Example: comeFor 1 takes this branch with the check icon and success background, while
        // comeFor 5 falls through to the final else.
        if (comeFor == TOAST_SUCCESS) {
            if (textView != null) {
                textView.setTextColor(context.getResources().getColor(successTextColor));
            }
            if (imageView != null) {
                imageView.setImageResource(successImageDrawable);
                imageView.setColorFilter(ContextCompat.getColor(context, successImageColor));
            }
            linearLayout.setBackgroundResource(successBackgroundDrawable);
        } else if (comeFor == TOAST_HINT) {
            if (imageView != null) {
                imageView.setImageResource(hintImageDrawable);
                imageView.setColorFilter(ContextCompat.getColor(context, hintImageColor));
            }
            if (textView != null) {
                textView.setTextColor(context.getResources().getColor(hintTextColor));
            }
            linearLayout.setBackgroundResource(hintBackgroundDrawable);
        } else {
            if (textView != null) {
                textView.setTextColor(context.getResources().getColor(errorTextColor));
            }
            if (imageView != null) {
                imageView.setImageResource(errorImageDrawable);
                imageView.setColorFilter(ContextCompat.getColor(context, errorImageColor));
            }
            linearLayout.setBackgroundResource(errorBackgroundDrawable);
        }
        // Replacing the view means the text passed to makeText is not what appears; the inflated
        // TextView's text is shown.
        toast.setView(view);
        // With the defaults this is BOTTOM | CENTER_HORIZONTAL, raised 100 pixels from the bottom
        // edge.
        toast.setGravity(gravity | orientation, 0, 100);
    }

    /**
     * Plain platform toast that ignores all configured styling and timing and always uses
     * LENGTH_SHORT. It is picked over the Activity overloads only when the argument's static type
     * is not Activity.
     */
    public void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
