/*
 * Robolectric tests for AppRepo and UserRepo, which store share targets and users and report them
 * through LiveData, and for the parcel round trip of SharePickerModel. Each test first installs
 * fake share targets through TestHost, or builds UserModel values. It then calls a repo method and
 * uses runTasks to drain the paused background work. Last it uses await to poll a LiveData until
 * its list, rendered by packages or users, matches an exact expected string. The expected strings
 * fix both the order and the use count of every row.
 */
package tk.zalmelix.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import tk.zalmelix.ui.share.jetpack.entities.AppModel;
import tk.zalmelix.ui.share.jetpack.entities.SharePickerModel;
import tk.zalmelix.ui.share.jetpack.entities.UserModel;
import tk.zalmelix.ui.share.jetpack.repos.AppRepo;
import tk.zalmelix.ui.share.jetpack.repos.UserRepo;

@RunWith(RobolectricTestRunner.class)
public class RepoTest extends TestHost {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Renders each app as "package count;", so a whole list compares as one string; chat used once
     * gives "com.example.chat 1;", and an empty list gives "".
     */
    private static String packages(List<AppModel> apps) {
        StringBuilder names = new StringBuilder();
        for (AppModel model : apps)
            names.append(model.getPackageName()).append(' ').append(model.getRecentCount()).append(';');
        return names.toString();
    }

    private static String users(List<UserModel> users) {
        StringBuilder names = new StringBuilder();
        for (UserModel model : users)
            names.append(model.getUserId()).append(' ').append(model.getRecentCount()).append(';');
        return names.toString();
    }

    /**
     * The match is exact, so an extra row, a missing row, a wrong count or a different order all
     * fail the check.
     */
    private static Check<List<AppModel>> appsAre(final String expected) {
        return new Check<List<AppModel>>() {
            @Override
            public boolean holds(List<AppModel> value) {
                return packages(value).equals(expected);
            }
        };
    }

    private static Check<List<UserModel>> usersAre(final String expected) {
        return new Check<List<UserModel>>() {
            @Override
            public boolean holds(List<UserModel> value) {
                return users(value).equals(expected);
            }
        };
    }

    @Test
    public void appRepoStoresShareTargetsAndRecordsAUse() throws Exception {
        installShareTarget("com.example.mail", "Mail");
        installShareTarget("com.example.chat", "Chat");
        // A share target without a launch intent is left out.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.example.hidden", "com.example.hidden.Share"));
        // insert only queues its work; the original list's value is read directly after runTasks
        // has drained that work, without awaiting it.
        AppRepo repo = new AppRepo(app);
        repo.insert();
        runTasks();
        List<AppModel> installed = repo.getOriginalListLiveData().getValue();
        assertEquals(2, installed.size());
        assertTrue(packages(installed).contains("com.example.chat 0"));
        // The original list has no fixed order, so both names are collected and searched rather
        // than checked by position.
        assertTrue(Arrays.asList(installed.get(0).getName(), installed.get(1).getName()).contains("Chat"));

        // The time before and after the update brackets the date the repo records for the use.
        long before = System.currentTimeMillis();
        // Picks whichever index holds chat, because the test does not assume an order.
        repo.update(installed.get(packages(installed).startsWith("com.example.chat") ? 0 : 1));
        runTasks();
        await(repo.getMostlyListLiveData(), appsAre("com.example.chat 1;"));
        Date used = await(repo.getRecentlyListLiveData(), appsAre("com.example.chat 1;")).get(0).getRecentDate();
        assertTrue(used.getTime() >= before && used.getTime() <= System.currentTimeMillis());
    }

    @Test
    public void appRepoRemovesOnlyTheRowsOfUninstalledApps() throws Exception {
        installShareTarget("com.example.a", "A");
        installShareTarget("com.example.b", "B");
        AppRepo repo = new AppRepo(app);
        repo.insert();
        runTasks();
        for (AppModel model : repo.getOriginalListLiveData().getValue())
            repo.update(model);
        runTasks();
        // Waiting until both apps show a use ensures both updates are stored before package a
        // loses its share activity.
        await(repo.getMostlyListLiveData(), new Check<List<AppModel>>() {
            @Override
            public boolean holds(List<AppModel> value) {
                return value.size() == 2;
            }
        });

        // Only a's share activity is removed, and c is new; the second insert must drop a's row,
        // keep b's count of 1, and add c with no uses, so c stays out of both lists.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.a", "com.example.a.Share"));
        installShareTarget("com.example.c", "C");
        repo.insert();
        runTasks();
        await(repo.getMostlyListLiveData(), appsAre("com.example.b 1;"));
        await(repo.getRecentlyListLiveData(), appsAre("com.example.b 1;"));
    }

    @Test
    public void appRepoListsTheNewestAndMostUsedFirstAndClearsThem() throws Exception {
        installShareTarget("com.example.a", "A");
        installShareTarget("com.example.b", "B");
        AppRepo repo = new AppRepo(app);
        repo.insert();
        runTasks();
        // These models are built fresh, not read back from the repo; the expected counts show each
        // use landing on the stored row with the same package name.
        AppModel a = new AppModel("A", "com.example.a", null);
        AppModel b = new AppModel("B", "com.example.b", null);
        for (AppModel model : new AppModel[]{a, a, b}) {
            repo.update(model);
            runTasks();
            // The short sleep gives each use a later timestamp, so the recent order is
            // deterministic: after a, a, b, b comes first in the recent list despite fewer uses,
            // while a comes first in the most-used list with 2.
            Thread.sleep(5);
        }
        await(repo.getRecentlyListLiveData(), appsAre("com.example.b 1;com.example.a 2;"));
        await(repo.getMostlyListLiveData(), appsAre("com.example.a 2;com.example.b 1;"));

        // Clearing the recent list must leave the most-used list and its counts untouched.
        repo.deleteRecent();
        runTasks();
        await(repo.getRecentlyListLiveData(), appsAre(""));
        await(repo.getMostlyListLiveData(), appsAre("com.example.a 2;com.example.b 1;"));
        repo.deleteMostly();
        runTasks();
        await(repo.getMostlyListLiveData(), appsAre(""));
        // deleteAll and the update are both queued and drained by one runTasks; afterwards the
        // list stays empty, so the update does not create a row for a.
        repo.deleteAll();
        repo.update(a);
        runTasks();
        await(repo.getMostlyListLiveData(), appsAre(""));
    }

    @Test
    public void userRepoKeepsUsersAndTheirUses() throws Exception {
        UserRepo repo = new UserRepo(app);
        // Four users start with a count of 0 and are listed in insertion order.
        repo.insert(new UserModel("ann"), new UserModel("bob"), new UserModel("cid"), new UserModel("dan"));
        runTasks();
        await(repo.getAllListLiveData(), usersAre("ann 0;bob 0;cid 0;dan 0;"));
        // The uses run bob, ann, ann, so ann is both the latest and the most used; cid and dan,
        // never used, appear in neither list.
        for (String id : new String[]{"bob", "ann", "ann"}) {
            repo.update(new UserModel(id));
            runTasks();
            Thread.sleep(5);
        }
        await(repo.getRecentlyListLiveData(), usersAre("ann 2;bob 1;"));
        await(repo.getMostlyListLiveData(), usersAre("ann 2;bob 1;"));

        // One user is removed by model and two by id in a single varargs call, which leaves only
        // ann.
        repo.deleteUsers(new UserModel("cid"));
        repo.deleteUserById("dan", "bob");
        runTasks();
        await(repo.getAllListLiveData(), usersAre("ann 2;"));
        repo.deleteRecent();
        runTasks();
        await(repo.getRecentlyListLiveData(), usersAre(""));
        repo.deleteMostly();
        runTasks();
        await(repo.getMostlyListLiveData(), usersAre(""));
        repo.deleteAll();
        runTasks();
        await(repo.getAllListLiveData(), usersAre(""));
    }

    @Test
    public void sharePickerModelComesBackWholeFromAParcel() throws Exception {
        SharePickerModel model = new SharePickerModel(app, "tk.zalmelix.files");
        model.setPickerTitle("Send");
        model.setRecentUsersTitle("Recent people");
        model.setMostlyAppsTitle("Top apps");
        UserModel ann = new UserModel("ann");
        ann.setRecentCount(3);
        ann.setRecentDate(new Date(1234567L));
        model.setUserModelArrayList(new ArrayList<>(Arrays.asList(ann)));
        AppModel mail = new AppModel("Mail", "com.example.mail", null);
        mail.setRecentCount(2);
        // The private field appArrayList is written through reflection, since no setter for it is
        // used here.
        Field apps = SharePickerModel.class.getDeclaredField("appArrayList");
        apps.setAccessible(true);
        apps.set(model, new ArrayList<>(Arrays.asList(mail)));

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(model, 0);
        // The read has to start from the beginning of the parcel, where writeParcelable put the
        // data.
        parcel.setDataPosition(0);
        SharePickerModel back = parcel.readParcelable(SharePickerModel.class.getClassLoader());
        parcel.recycle();

        // The context does not survive parcelling and comes back null.
        assertNull(back.getContext());
        assertEquals("Send", back.getPickerTitle());
        assertEquals("tk.zalmelix.files", back.getStorageProvider());
        // After the round trip the flags must be on for recent users and most-used apps and off
        // for the user view, although none of them was set directly above.
        assertTrue(back.isEnableRecentUserView() && back.isEnableMostlyAppView() && !back.isEnableUserView());
        assertEquals("ann 3;", users(back.getUserModelArrayList()));
        assertEquals(new Date(1234567L), back.getUserModelArrayList().get(0).getRecentDate());
        assertEquals("com.example.mail 2;", packages(back.getAppArrayList()));
        assertEquals("Mail", back.getAppArrayList().get(0).getName());
    }
}
