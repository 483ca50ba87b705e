/*
 * Room database name, schema version and table names shared by entities.
 */
package tk.zalmelix.ui.share.jetpack.extras;

public interface DatabaseKeys {
    int DATABASE_VERSION = 1;
    String DATABASE_NAME = "jamun_share_db";
    String APP_TABLE = "app_table";
    String USER_TABLE = "user_table";
}
