/*
 * A base for Robolectric tests that makes background work deterministic: AsyncTasks queue on a
 * paused executor until runTasks drains them together with the main looper. await watches a
 * LiveData and polls until a Check accepts its value. installShareTarget registers a fake app in
 * the shadow package manager. After each test, the database singleton is closed and cleared and
 * the executor is shut down.
 */
package tk.zalmelix.ui.share;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.annotation.Nullable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import tk.zalmelix.ui.share.jetpack.room.DatabaseBuilder;

/**
 * Base of the tests: AsyncTasks wait until runTasks(), LiveData is awaited, share targets are
 * installed in Robolectric's package manager, and each test gets a new database.
 */
public abstract class TestHost {
    /**
     * JUnit creates a new test instance for every test, so each test gets its own queue.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    public interface Check<T> {
        boolean holds(T value);
    }

    @Before
    public void pauseAsyncTasks() {
        // From now on, AsyncTask background work waits on this executor until runAll.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void closeDatabase() throws Exception {
        // DatabaseBuilder keeps a static instance; it is closed and set to null through reflection
        // so that the next test opens a fresh database.
        Field instance = DatabaseBuilder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null)
            ((DatabaseBuilder) instance.get(null)).close();
        instance.set(null, null);
        // Drops any tasks still queued so they cannot run into the next test.
        executor.shutdownNow();
    }

    protected void runTasks() {
        // The first idle runs main-thread posts that may queue tasks; runAll executes them; the
        // second idle delivers their results and the LiveData updates they cause.
        shadowOf(Looper.getMainLooper()).idle();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * observeForever keeps the LiveData active without a lifecycle; it polls up to 200 times at 25
     * ms intervals, about five seconds, and returns the first non-null value that passes the
     * check.
     */
    protected static <T> T await(LiveData<T> liveData, Check<T> check) throws InterruptedException {
        // A one-element array lets the anonymous observer store the latest value.
        final Object[] last = {null};
        Observer<T> observer = new Observer<T>() {
            @Override
            public void onChanged(@Nullable T value) {
                last[0] = value;
            }
        };
        liveData.observeForever(observer);
        try {
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                @SuppressWarnings("unchecked") T value = (T) last[0];
                if (value != null && check.holds(value))
                    return value;
                Thread.sleep(25);
            }
            // fail throws, so the return below is only there to satisfy the compiler.
            fail("LiveData never held the awaited value, last: " + last[0]);
            return null;
        } finally {
            // Removing the observer in finally stops observers from accumulating even when the
            // wait fails.
            liveData.removeObserver(observer);
        }
    }

    /**
     * Installs a package with an activity that takes ACTION_SEND text/plain and a launcher one.
     */
    protected static void installShareTarget(String packageName, String label) throws Exception {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        packageManager.addActivityIfNotPresent(share).nonLocalizedLabel = label;
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        packageManager.addIntentFilterForActivity(share, send);
        // The launcher activity makes the package launchable, which a target added without it
        // lacks.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);
    }
}
