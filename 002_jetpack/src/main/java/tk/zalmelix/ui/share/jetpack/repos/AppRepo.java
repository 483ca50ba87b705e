/*
 * Connects callers to the app table: queries go through AppDao, and each write is handed to a
 * small AsyncTask so it runs off the main thread. The frequent and recent lists are LiveData
 * fetched once in the constructor and sized by the shared column count. The full list is a
 * separate MutableLiveData filled only by insert(), which scans the device for apps that accept
 * shared plain text, drops stored rows for apps no longer found, publishes the fresh list and
 * stores it. Every call returns at once, and results arrive only through the LiveData.
 */
package tk.zalmelix.ui.share.jetpack.repos;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tk.zalmelix.ui.share.jetpack.daos.AppDao;
import tk.zalmelix.ui.share.jetpack.entities.AppModel;
import tk.zalmelix.ui.share.jetpack.entities.SharePickerModel;
import tk.zalmelix.ui.share.jetpack.extras.Converters;
import tk.zalmelix.ui.share.jetpack.room.DatabaseBuilder;

public class AppRepo {
    private AppDao appDao;
    private LiveData<List<AppModel>> mostlyListLiveData, recentlyListLiveData;
    /**
     * Not backed by a query; it stays empty until an insert() task posts its scan result.
     */
    private MutableLiveData<List<AppModel>> originalListLiveData;
    private Context context;

    public AppRepo(Context context) {
        this.context = context;
        this.appDao = DatabaseBuilder.getInstance(context).appDao();
        // The column count is read only here, so a later setSpanCount does not resize these two
        // queries for this repo.
        mostlyListLiveData = appDao.getMostlyApp(SharePickerModel.spanCount);
        recentlyListLiveData = appDao.getRecentlyApp(SharePickerModel.spanCount);
        originalListLiveData = new MutableLiveData<>();
    }

    /**
     * Takes no model: it rescans installed apps and rewrites the table from the result (see
     * InsertAsync).
     */
    public void insert() {
        new InsertAsync(appDao, context.getPackageManager(), originalListLiveData).execute();
    }

    public void update(AppModel appModel) {
        new UpdateAsync(appDao).execute(appModel);
    }

    public void deleteAll() {
        new DeleteAsync(appDao).execute();
    }

    public void deleteRecent() {
        new DeleteRecentlyAsync(appDao).execute();
    }

    public void deleteMostly() {
        new DeleteMostlyAsync(appDao).execute();
    }

    public LiveData<List<AppModel>> getMostlyListLiveData() {
        return mostlyListLiveData;
    }

    public LiveData<List<AppModel>> getRecentlyListLiveData() {
        return recentlyListLiveData;
    }

    public MutableLiveData<List<AppModel>> getOriginalListLiveData() {
        return originalListLiveData;
    }

    /**
     * Static so the task keeps only the DAO and holds no reference to the repo.
     */
    private static class UpdateAsync extends AsyncTask<AppModel, Void, Void> {
        private AppDao appDao;

        private UpdateAsync(AppDao appDao) {
            this.appDao = appDao;
        }

        @Override
        protected Void doInBackground(AppModel... appModels) {

            // Only the first model's package name is used, sent with the current time formatted by
            // Converters.df; any further arguments are ignored.
            appDao.updateCount(appModels[0].getPackageName(), Converters.df.format(new Date()));
            return null;
        }

    }

    private static class DeleteMostlyAsync extends AsyncTask<Void, Void, Void> {
        private AppDao appDao;

        private DeleteMostlyAsync(AppDao appDao) {
            this.appDao = appDao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            appDao.deleteMostly();
            return null;
        }
    }

    private static class DeleteRecentlyAsync extends AsyncTask<Void, Void, Void> {
        private AppDao appDao;

        private DeleteRecentlyAsync(AppDao appDao) {
            this.appDao = appDao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            appDao.deleteRecently();
            return null;
        }
    }

    private static class DeleteAsync extends AsyncTask<AppModel, Void, Void> {
        private AppDao appDao;

        private DeleteAsync(AppDao appDao) {
            this.appDao = appDao;
        }

        @Override
        protected Void doInBackground(AppModel... appModels) {

            appDao.deleteAll();
            return null;
        }
    }

    private static class InsertAsync extends AsyncTask<Void, Void, Void> {
        private PackageManager packageManager;
        private AppDao appDao;
        private MutableLiveData<List<AppModel>> listMutableLiveData;


        private InsertAsync(AppDao appDao, PackageManager packageManager, MutableLiveData<List<AppModel>> listMutableLiveData) {
            this.packageManager = packageManager;
            this.appDao = appDao;
            this.listMutableLiveData = listMutableLiveData;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Matches activities that accept ACTION_SEND with type text/plain, that is, apps able
            // to receive shared text.
            Intent mainIntent = new Intent(Intent.ACTION_SEND, null);
            mainIntent.setType("text/plain");

            // Stored rows are read before the scan so that stale ones can be found by comparison;
            // a null result skips that comparison.
            List<AppModel> appModelList = appDao.selectAll();
            ArrayList<AppModel> deleteItems = new ArrayList<>();
            List<ResolveInfo> listInfo = packageManager.queryIntentActivities(mainIntent, 0);

            ArrayList<AppModel> arrayList = new ArrayList<>();

            // Any exception in the scan or the DAO calls ends the task quietly, and the steps
            // after it do not run.
            try {
                boolean found = false;
                AppModel appModel;
                for (ResolveInfo info : listInfo) {
                    String name = info.activityInfo.applicationInfo.packageName;
                    // Keeps only packages that have a launch intent; a package with several
                    // matching share activities is added once for each of them.
                    if (null != packageManager.getLaunchIntentForPackage(name)) {
                        appModel = new AppModel(info.loadLabel(packageManager).toString(), name, info.loadIcon(packageManager));
                        arrayList.add(appModel);
                    }
                }
                if (appModelList != null) { // only compare when stored data exists
                    // A stored row is stale when its app is no longer among the installed ones.
                    for (AppModel ap : appModelList) {
                        found = false;
                        // Example: stored {a, b} and scanned {a, c} put b in deleteItems, while c,
                        // which is new, comes in through the insert below.
                        for (AppModel installed : arrayList) {
                            if (ap.getPackageName().equals(installed.getPackageName())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            deleteItems.add(ap);
                        }
                    }
                }
                // Stale rows are removed first, then the list is posted, then stored; postValue is
                // needed because this runs off the main thread, where setValue may not be called.
                appDao.deleteMulitple(deleteItems);
                listMutableLiveData.postValue(arrayList);
                appDao.insert(arrayList);
            } catch (Exception ignore) {
            }

            return null;
        }
    }
}
