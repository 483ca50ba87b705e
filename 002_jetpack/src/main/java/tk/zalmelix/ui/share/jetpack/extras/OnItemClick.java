/*
 * Callback that receives a clicked item together with its section.
 */
package tk.zalmelix.ui.share.jetpack.extras;

public interface OnItemClick {
    void onClick(Object item, ComeFrom comeFrom);
}
