/*
 * Declares the callback through which the browser reports overflow menu choices to its host.
 */
package tk.zalmelix.ui.browser.extras;

public class Browser {
    /**
     * Told of each overflow option: 1 copy link, 2 open with, 3 share, with the url shown.
     */
    public interface OnClickListener {
        void onClickOptionMenu(int option, String url);
    }
}
