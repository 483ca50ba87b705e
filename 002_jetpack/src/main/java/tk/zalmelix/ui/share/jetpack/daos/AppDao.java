/*
 * Declares the data access for app rows: bulk insert and delete, updateCount keyed by package name
 * with the recent date as text, three clearing calls, recent and most used lists capped at limit
 * and observed as LiveData, and a one-shot read of every row.
 */
package tk.zalmelix.ui.share.jetpack.daos;

import android.arch.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import tk.zalmelix.ui.share.jetpack.entities.AppModel;

/**
 * The app rows of APP_TABLE; AppDao_Impl is its implementation.
 */
public interface AppDao {
    /**
     * An existing row is kept unchanged when a known app is inserted again.
     */
    void insert(ArrayList<AppModel> models);

    void deleteMulitple(ArrayList<AppModel> models);

    void updateCount(String packageName, String recentDate);

    void deleteAll();

    void deleteMostly();

    void deleteRecently();

    LiveData<List<AppModel>> getRecentlyApp(int limit);

    LiveData<List<AppModel>> getMostlyApp(int limit);

    List<AppModel> selectAll();
}
