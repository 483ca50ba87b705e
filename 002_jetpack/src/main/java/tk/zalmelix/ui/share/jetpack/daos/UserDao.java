/*
 * Declares the Room queries for USER_TABLE, mirroring the app table's queries but keyed by userId.
 * Rows are counted up and timestamped by updateCount and read back as LiveData lists of the most
 * recent, most used or all users.
 */
package tk.zalmelix.ui.share.jetpack.daos;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

import tk.zalmelix.ui.share.jetpack.entities.UserModel;

@Dao
public interface UserDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public void insert(UserModel... models);

    @Query("SELECT * FROM USER_TABLE WHERE recentDate IS NOT NULL ORDER BY recentDate DESC LIMIT :limit")
    public LiveData<List<UserModel>> getRecentlyUser(int limit);

    @Query("SELECT * FROM USER_TABLE WHERE recentCount > 0 ORDER BY recentCount DESC LIMIT :limit")
    public LiveData<List<UserModel>> getMostlyUser(int limit);

    @Query("SELECT * FROM USER_TABLE")
    public LiveData<List<UserModel>> getAllUser();

    /**
     * recentCount+1 increments the stored value, e.g. 2 becomes 3, and an unknown userId changes
     * nothing.
     */
    @Query("UPDATE USER_TABLE SET recentCount = recentCount+1, recentDate=:recentDate WHERE userId= :userId")
    public void updateCount(String userId, String recentDate);

    @Query("DELETE FROM USER_TABLE WHERE userId = :userId")
    public void deleteUser(String userId);

    @Delete
    public void deleteUser(UserModel... models);


    @Query("Delete From USER_TABLE")
    public void deleteAll();

    /**
     * Resets counters instead of removing rows, which empties getMostlyUser's results.
     */
    @Query("UPDATE USER_TABLE SET recentCount = 0")
    public void deleteMostly();

    @Query("UPDATE USER_TABLE SET recentDate = null")
    public void deleteRecently();
}
