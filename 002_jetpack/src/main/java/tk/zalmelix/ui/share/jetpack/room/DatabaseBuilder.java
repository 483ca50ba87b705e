/*
 * Declares the Room database over the app and user tables and hands out one lazily built instance.
 * appDao wraps this database in a new AppDao_Impl on each call, while userDao is left for Room's
 * generated subclass.
 */
package tk.zalmelix.ui.share.jetpack.room;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import tk.zalmelix.ui.share.jetpack.daos.AppDao;
import tk.zalmelix.ui.share.jetpack.daos.AppDao_Impl;
import tk.zalmelix.ui.share.jetpack.daos.UserDao;
import tk.zalmelix.ui.share.jetpack.entities.AppModel;
import tk.zalmelix.ui.share.jetpack.entities.UserModel;
import tk.zalmelix.ui.share.jetpack.extras.DatabaseKeys;

/**
 * The share picker's database, one instance per process.
 */
@Database(entities = {AppModel.class, UserModel.class}, version = DatabaseKeys.DATABASE_VERSION, exportSchema = false)
public abstract class DatabaseBuilder extends RoomDatabase {
    private static DatabaseBuilder instance;

    // synchronized keeps two first callers from each building a database; the application context
    // is used so the singleton never holds on to an activity.
    public static synchronized DatabaseBuilder getInstance(Context context) {
        if (instance == null)
            instance = Room.databaseBuilder(context.getApplicationContext(), DatabaseBuilder.class,
                    DatabaseKeys.DATABASE_NAME).build();
        return instance;
    }

    // Each call returns a fresh DAO object, though all of them work on this one database.
    public AppDao appDao() {
        return new AppDao_Impl(this);
    }

    public abstract UserDao userDao();
}
