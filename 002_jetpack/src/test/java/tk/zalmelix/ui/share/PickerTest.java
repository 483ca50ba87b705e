/*
 * Robolectric tests that show PickerShareFiles from a real AppCompat host recording every click
 * callback, then read the rendered sections back as text to check titles, order and items. The
 * inherited helpers installShareTarget, runTasks and await stage an installed share app, let
 * queued work finish and wait on LiveData values. One test covers the default picker and an app
 * click; the other covers a configured model and a user click.
 */
package tk.zalmelix.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tk.zalmelix.ui.share.jetpack.entities.AppModel;
import tk.zalmelix.ui.share.jetpack.entities.SharePickerModel;
import tk.zalmelix.ui.share.jetpack.entities.UserModel;
import tk.zalmelix.ui.share.jetpack.extras.ComeFrom;
import tk.zalmelix.ui.share.jetpack.extras.OnItemClick;
import tk.zalmelix.ui.share.jetpack.repos.AppRepo;
import tk.zalmelix.ui.share.jetpack.repos.UserRepo;
import tk.zalmelix.ui.share.views.PickerShareFiles;

@RunWith(RobolectricTestRunner.class)
public class PickerTest extends TestHost {

    /**
     * Implements OnItemClick so setThings picks it up as the listener; each click appends the item
     * and then its ComeFrom.
     */
    public static class HostActivity extends AppCompatActivity implements OnItemClick {
        final List<Object> clicks = new ArrayList<>();

        @Override
        public void onClick(Object item, ComeFrom comeFrom) {
            clicks.add(item);
            clicks.add(comeFrom);
        }
    }

    private static HostActivity host() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class);
        // The theme is set before setup, so the host's views are created under an AppCompat theme.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        return controller.setup().get();
    }

    /** The section titles in order, and each section's item names after its list arrived. */
    private static List<String> sections(PickerShareFiles picker) {
        ViewGroup sections = picker.getView().findViewById(R.id.id_linear_sections);
        List<String> shown = new ArrayList<>();
        // Child 0 is read as the picker title; each later child is a section rendered as its
        // title, a colon and its item names, such as "All apps: Mail", or "Recent people:" when it
        // is empty.
        shown.add(((TextView) sections.getChildAt(0)).getText().toString());
        for (int i = 1; i < sections.getChildCount(); i++) {
            StringBuilder section = new StringBuilder(((TextView) sections.getChildAt(i)
                    .findViewById(R.id.id_text_section_title)).getText().toString()).append(':');
            for (View item : items(sections.getChildAt(i)))
                section.append(' ').append(((TextView) item.findViewById(R.id.id_text_item_name)).getText());
            shown.add(section.toString());
        }
        return shown;
    }

    private static List<View> items(View section) {
        RecyclerView recyclerView = section.findViewById(R.id.id_recycler_section);
        // Measuring at a fixed width with unbounded height and then laying out makes the
        // RecyclerView create a child for every item, though it is never drawn on a screen.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        recyclerView.layout(0, 0, 1080, recyclerView.getMeasuredHeight());
        List<View> items = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++)
            items.add(recyclerView.getChildAt(i));
        return items;
    }

    private static View item(PickerShareFiles picker, int section, int position) {
        ViewGroup sections = picker.getView().findViewById(R.id.id_linear_sections);
        return items(sections.getChildAt(section)).get(position);
    }

    @Test
    public void pickerSendsTheTextToTheClickedApp() throws Exception {
        installShareTarget("com.example.mail", "Mail");
        HostActivity activity = host();
        PickerShareFiles picker = new PickerShareFiles().setThings(activity);
        picker.shareThings(activity.getSupportFragmentManager(), "Look at this", "A page");
        // Lets the picker's queued work finish, so the installed share target reaches the all apps
        // section.
        runTasks();
        assertEquals(Arrays.asList("Share via", "All apps: Mail"), sections(picker));

        // Section 1 is all apps, since a picker without a model shows only that section after its
        // title.
        item(picker, 1, 0).performClick();
        runTasks();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("com.example.mail", sent.getPackage());
        assertEquals("Look at this", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("A page", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(ComeFrom.ALL_APP, activity.clicks.get(1));
        // The sheet dismissed itself after the click.
        assertFalse(picker.isAdded());
        // The usage update lands asynchronously, so the check waits until the recent list holds
        // the clicked app with a count of one.
        await(new AppRepo(activity).getRecentlyListLiveData(), new Check<List<AppModel>>() {
            @Override
            public boolean holds(List<AppModel> value) {
                return value.size() == 1 && value.get(0).getRecentCount() == 1;
            }
        });
    }

    @Test
    public void pickerShowsTheSectionsTheModelTurnsOn() throws Exception {
        installShareTarget("com.example.mail", "Mail");
        HostActivity activity = host();
        // The sections expected below are exactly the ones whose titles are set on this model.
        SharePickerModel model = new SharePickerModel(activity, "tk.zalmelix.files");
        model.setPickerTitle("Send to");
        model.setRecentUsersTitle("Recent people");
        model.setAllUsersTitle("Everyone");
        model.setMostlyAppsTitle("Top apps");
        model.setAllAppsTitle("Apps");
        model.setUserModelArrayList(new ArrayList<>(Arrays.asList(new UserModel("ann"), new UserModel("bob"))));
        PickerShareFiles picker = new PickerShareFiles().setThings(model);
        picker.shareThings(activity.getSupportFragmentManager(), "Hello", "Hi");
        runTasks();
        UserRepo users = new UserRepo(activity);
        // Waits until both model users are stored, so the all users section can list ann and bob.
        await(users.getAllListLiveData(), new Check<List<UserModel>>() {
            @Override
            public boolean holds(List<UserModel> value) {
                return value.size() == 2;
            }
        });
        // Recent people and Top apps are still empty, because nothing has been clicked yet.
        assertEquals(Arrays.asList("Send to", "Recent people:", "Everyone: ann bob", "Top apps:", "Apps: Mail"),
                sections(picker));

        // Section 2, position 1 is bob in the all users section.
        item(picker, 2, 1).performClick();
        runTasks();
        assertEquals("bob", ((UserModel) activity.clicks.get(0)).getUserId());
        assertSame(ComeFrom.ALL_USER, activity.clicks.get(1));
        // After the click, bob is the only recent user.
        assertNotNull(await(users.getRecentlyListLiveData(), new Check<List<UserModel>>() {
            @Override
            public boolean holds(List<UserModel> value) {
                return value.size() == 1 && value.get(0).getUserId().equals("bob");
            }
        }));
    }
}
