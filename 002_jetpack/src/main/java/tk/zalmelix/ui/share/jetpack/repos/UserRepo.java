/*
 * Connects callers to the user table through UserDao. Three LiveData lists, all users, most used
 * and recently used, are fetched once at construction. Each write method starts its own AsyncTask,
 * so the DAO call runs off the main thread and the method returns at once. Callers see the outcome
 * of writes only through the LiveData lists.
 */
package tk.zalmelix.ui.share.jetpack.repos;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.os.AsyncTask;

import java.util.Date;
import java.util.List;

import tk.zalmelix.ui.share.jetpack.daos.UserDao;
import tk.zalmelix.ui.share.jetpack.entities.SharePickerModel;
import tk.zalmelix.ui.share.jetpack.entities.UserModel;
import tk.zalmelix.ui.share.jetpack.extras.Converters;
import tk.zalmelix.ui.share.jetpack.room.DatabaseBuilder;

public class UserRepo {
    private UserDao userDao;
    private LiveData<List<UserModel>> allListLiveData, mostlyListLiveData, recentlyListLiveData;

    public UserRepo(Context context) {
        userDao = DatabaseBuilder.getInstance(context).userDao();
        allListLiveData = userDao.getAllUser();
        // Sized by the column count at construction; a later setSpanCount does not change these
        // two queries.
        mostlyListLiveData = userDao.getMostlyUser(SharePickerModel.spanCount);
        recentlyListLiveData = userDao.getRecentlyUser(SharePickerModel.spanCount);
    }

    /**
     * All given models reach the DAO in a single call inside the background task.
     */
    public void insert(UserModel... userModels) {
        new InsertAsync(userDao).execute(userModels);
    }

    public void update(UserModel userModel) {
        new UpdateAsync(userDao).execute(userModel);
    }

    public void deleteUsers(UserModel... userModels) {
        new DeleteUsersAsync(userDao).execute(userModels);
    }

    public void deleteAll() {
        new DeleteAllAsync(userDao).execute();
    }

    public void deleteMostly() {
        new DeleteMostlyAsync(userDao).execute();
    }

    /**
     * Unlike deleteUsers, which hands every model to one DAO call, this issues a separate DAO
     * delete for each id.
     */
    public void deleteUserById(String... ids) {
        new DeleteByUserIdAsync(userDao).execute(ids);
    }

    public void deleteRecent() {
        new DeleteRecentAsync(userDao).execute();
    }

    public LiveData<List<UserModel>> getAllListLiveData() {
        return allListLiveData;
    }

    public LiveData<List<UserModel>> getMostlyListLiveData() {
        return mostlyListLiveData;
    }

    public LiveData<List<UserModel>> getRecentlyListLiveData() {
        return recentlyListLiveData;
    }

    /**
     * Static, like the other tasks here, so it holds only the DAO and no reference to the repo.
     */
    private static class InsertAsync extends AsyncTask<UserModel, Void, Void> {
        private UserDao userDao;

        private InsertAsync(UserDao userDao) {
            this.userDao = userDao;
        }

        @Override
        protected Void doInBackground(UserModel... userModels) {
            userDao.insert(userModels);
            return null;
        }
    }

    private static class DeleteRecentAsync extends AsyncTask<Void, Void, Void> {
        private UserDao userDao;

        private DeleteRecentAsync(UserDao userDao) {
            this.userDao = userDao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            userDao.deleteRecently();
            return null;
        }
    }

    private static class DeleteMostlyAsync extends AsyncTask<Void, Void, Void> {
        private UserDao userDao;

        private DeleteMostlyAsync(UserDao userDao) {
            this.userDao = userDao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            userDao.deleteMostly();
            return null;
        }
    }

    private static class UpdateAsync extends AsyncTask<UserModel, Void, Void> {
        private UserDao userDao;

        private UpdateAsync(UserDao userDao) {
            this.userDao = userDao;
        }

        @Override
        protected Void doInBackground(UserModel... userModels) {

            // Only the first model's user id is used, together with the current time formatted by
            // Converters.df; any further models are ignored.
            userDao.updateCount(userModels[0].getUserId(), Converters.df.format(new Date()));
            return null;
        }

    }

    private static class DeleteByUserIdAsync extends AsyncTask<String, Void, Void> {
        private UserDao userDao;

        private DeleteByUserIdAsync(UserDao userDao) {
            this.userDao = userDao;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // With n ids this makes n separate deletes, and with an empty array it makes none.
            for (String id : strings)
                userDao.deleteUser(id);
            return null;
        }
    }

    private static class DeleteUsersAsync extends AsyncTask<UserModel, Void, Void> {
        private UserDao userDao;

        private DeleteUsersAsync(UserDao userDao) {
            this.userDao = userDao;
        }

        @Override
        protected Void doInBackground(UserModel... userModels) {
            // The whole array goes to the DAO in one call, unlike the per-id loop above.
            userDao.deleteUser(userModels);
            return null;
        }
    }

    private static class DeleteAllAsync extends AsyncTask<Void, Void, Void> {
        private UserDao userDao;

        private DeleteAllAsync(UserDao userDao) {
            this.userDao = userDao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            userDao.deleteAll();
            return null;
        }
    }

}
