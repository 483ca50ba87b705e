/*
 * Tags which list section, user or app, a clicked item came from.
 */
package tk.zalmelix.ui.share.jetpack.extras;

public enum ComeFrom {
    RECENT_USER, MOSTYLY_USER, ALL_USER, RECENTLY_APP, MOSTLY_APP, ALL_APP
}
