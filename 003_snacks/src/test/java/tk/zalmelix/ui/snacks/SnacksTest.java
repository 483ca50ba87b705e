/*
 * Robolectric tests for the toast and log helpers of L and for MySnackBar. Each test shows a toast
 * or snackbar on a real AppCompat activity, then inspects the views: ShadowToast supplies the
 * latest toast, and drawables are compared by the resource id they were created from. Because L is
 * a singleton, settings one test changes are restored after each test.
 */
package tk.zalmelix.ui.snacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SnacksTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // AppCompatActivity needs an AppCompat theme, and the theme has to be set before setup
        // creates the activity.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        activity = controller.setup().get();
    }

    @After
    public void resetSettings() {
        // The gravity, orientation and timing of the L singleton persist between tests, so they
        // are set back to bottom, centered horizontally and short.
        L.getInstance().setGravity(Gravity.BOTTOM).setOrientation(Gravity.CENTER_HORIZONTAL).setTiming(Toast.LENGTH_SHORT);
    }

    /**
     * Robolectric records which resource a drawable was loaded from, so icons and backgrounds are
     * compared by id.
     */
    private static int createdFrom(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void styledToastTakesTheIconAndBackgroundOfItsType() {
        // Each row gives a type, its expected icon and its expected background; 42 matches no
        // named type and must get the error icon and background.
        int[][] cases = {
                {L.TOAST_SUCCESS, R.drawable.library_icon_vd_check, R.drawable.library_background_toast_success},
                {L.TOAST_HINT, R.drawable.library_icon_vd_report, R.drawable.library_background_toast_hint},
                {42, R.drawable.library_icon_vd_clear, R.drawable.library_background_toast_error}};
        for (int[] c : cases) {
            L.getInstance().toast(activity, "Saved " + c[0], c[0]);
            View view = ShadowToast.getLatestToast().getView();
            TextView text = view.findViewById(R.id.id_text_message);
            assertEquals("Saved " + c[0], text.getText().toString());
            assertEquals(activity.getResources().getColor(R.color.libraryColorSnackBarText), text.getCurrentTextColor());
            assertEquals(c[1], createdFrom(((android.widget.ImageView) view.findViewById(R.id.id_image)).getDrawable()));
            assertEquals(c[2], createdFrom(view.findViewById(R.id.id_linear_parent).getBackground()));
        }
    }

    @Test
    public void otherToastFormsUseTheDefaultsAndSettings() {
        L.getInstance().setGravity(Gravity.TOP).setOrientation(Gravity.LEFT).setTiming(Toast.LENGTH_LONG);
        // A toast without a type uses the error background and takes the gravity, orientation and
        // timing set just above.
        L.getInstance().toast(activity, "Default");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Default", ((TextView) toast.getView().findViewById(R.id.id_text_message)).getText().toString());
        assertEquals(R.drawable.library_background_toast_error,
                createdFrom(toast.getView().findViewById(R.id.id_linear_parent).getBackground()));
        assertEquals(Gravity.TOP | Gravity.LEFT, toast.getGravity());
        // The custom toast is expected to sit 100 pixels from its edge.
        assertEquals(100, toast.getYOffset());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());

        // The string-resource overload must resolve the id to its text.
        L.getInstance().toast(activity, android.R.string.ok, L.TOAST_HINT);
        assertEquals(activity.getString(android.R.string.ok), ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.id_text_message)).getText().toString());
    }

    @Test
    public void plainToastAndLogsUnderTheTag() {
        // With the application context, the toast is a plain one: it has the text but no custom
        // view.
        L.getInstance().toast(activity.getApplicationContext(), "plain");
        assertEquals("plain", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowToast.getLatestToast().getView());

        L.setTag("SnacksTag");
        L.logE("bad");
        L.logI(7);
        L.logWTF("odd");
        // Each logged message is prefixed with a space, and logE logs at error level; logI also
        // accepts a number.
        assertEquals(" bad", ShadowLog.getLogsForTag("SnacksTag").get(0).msg);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("SnacksTag").get(0).type);
        assertEquals(" 7", ShadowLog.getLogsForTag("SnacksTag").get(1).msg);
        assertEquals(" odd", ShadowLog.getLogsForTag("SnacksTag").get(2).msg);
    }

    @Test
    public void snackBarShowsTheMessageAndRunsTheAction() {
        final boolean[] clicked = {false};
        MySnackBar.getInstance().setParentId(android.R.id.content).showSnackBarForMessage(activity, "Sent", "Undo",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked[0] = true;
                    }
                });
        // Idling the main looper lets the snackbar appear before its views are looked up.
        ShadowLooper.idleMainLooper();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Sent", text.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.libraryColorSnackBarText), text.getCurrentTextColor());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void snackBarWithoutParentFallsBackToAnErrorToast() {
        // With no parent view, the message falls back to a toast with the error background.
        MySnackBar.getInstance().setParentId(View.NO_ID).showSnackBarForMessage(activity, "No parent");
        assertEquals("No parent", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.library_background_toast_error, createdFrom(
                ShadowToast.getLatestToast().getView().findViewById(R.id.id_linear_parent).getBackground()));
    }
}
