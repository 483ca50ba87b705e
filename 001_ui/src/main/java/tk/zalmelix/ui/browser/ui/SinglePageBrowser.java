/*
 * Shows one web page in a WebView with a title bar, a progress bar and an overflow menu for
 * opening, sharing or copying the link. A caller configures an instance through the chained
 * setters and then calls startActivity, which copies the text options and the host-binding flag
 * into Intent extras for the new activity. In onCreate the launched instance reads those extras,
 * sets up the views and starts loading. Each page start also runs a background Jsoup fetch whose
 * result reaches the main thread through mHandler to replace the title and subtitle. The static
 * listener is shared by every instance, so a listener set on the configuring object also fires
 * from the launched activity.
 */
package tk.zalmelix.ui.browser.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import tk.zalmelix.ui.browser.R;
import tk.zalmelix.ui.browser.extras.Browser;
import tk.zalmelix.ui.browser.extras.CheckOs;
import tk.zalmelix.ui.browser.extras.HelperDialogCommon;
import tk.zalmelix.ui.share.views.PickerShareFiles;
import tk.zalmelix.ui.snacks.MySnackBar;

public class SinglePageBrowser extends AppCompatActivity {
    private TextView textViewSubTitle;
    private TextView textViewTitle;
    private String url;
    private PopupWindow overflowPopUp;
    private String currentUrl;
    private ProgressBar progressBar;
    private String shareDescription;
    private String shareSubject;
    private String toastMessageUrlCopied;
    private String copyToClipboardTitle;
    /**
     * Defaults to true, and onCreate falls back to true when the extra is absent, so links are
     * kept to the starting host unless a caller turns this off.
     */
    private boolean boundUrlToHost = true;
    private boolean disableJavascript;
    private boolean builtInZoomControls=true;
    private boolean displayZoomControls;
    private boolean verticalScrollBarEnabled;
    private boolean horizontalScrollBarEnabled;
    private boolean supportMultipleWindows=true;
    private WebView webView;
    private static final String KEY_SUBJECT="intentSubject";
    private static final String KEY_TOAST_COPIED="intentToastCopied";
    private static final String KEY_URL="intentUrl";
    private static final String KEY_TITLE="intentTitle";
    private static final String KEY_DESC="intentDesc";
    private static final String KEY_BOUND_HOST="intentBoundHost";



    /**
     * Only the title, toast, subject, description, host flag and url travel in the Intent. A null
     * url starts nothing.
     */
    public void startActivity(Context context,String url){
        this.url=url;
        if (url!=null) {
            Intent intent = new Intent(context,SinglePageBrowser.class);
            intent.putExtra(KEY_TITLE,copyToClipboardTitle)
                    .putExtra(KEY_TOAST_COPIED,toastMessageUrlCopied)
                    .putExtra(KEY_SUBJECT,shareSubject)
                    .putExtra(KEY_DESC,shareDescription).putExtra(KEY_BOUND_HOST,boundUrlToHost);

            context.startActivity(intent.putExtra(KEY_URL, url));
        }
    }

    public SinglePageBrowser setBuiltInZoomControls(boolean builtInZoomControls) {
        this.builtInZoomControls = builtInZoomControls;
        return this;
    }

    public SinglePageBrowser setDisplayZoomControls(boolean displayZoomControls) {
        this.displayZoomControls = displayZoomControls;
        return this;
    }

    public SinglePageBrowser setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        this.verticalScrollBarEnabled = verticalScrollBarEnabled;
        return this;
    }

    public SinglePageBrowser setHorizontalScrollBarEnabled(boolean horizontalScrollBarEnabled) {
        this.horizontalScrollBarEnabled = horizontalScrollBarEnabled;
        return this;
    }

    public SinglePageBrowser setSupportMultipleWindows(boolean supportMultipleWindows) {
        this.supportMultipleWindows = supportMultipleWindows;
        return this;
    }

    public SinglePageBrowser setDisableJavascript(boolean disableJavascript) {
        this.disableJavascript = disableJavascript;
        return this;
    }

   /**
    * Static, so it outlives the configuring instance and is seen by the activity that
    * startActivity launches.
    */
   public static Browser.OnClickListener listener;
    public SinglePageBrowser setOnClickListener(Browser.OnClickListener onClickListener){
        listener=onClickListener;
        return this;
    }

    public SinglePageBrowser setBoundUrlToHost(boolean boundUrlToHost) {
        this.boundUrlToHost = boundUrlToHost;
        return this;
    }

    public SinglePageBrowser setToastMessageUrlCopied(String toastMessageUrlCopied) {
        this.toastMessageUrlCopied = toastMessageUrlCopied;
        return this;
    }

    public SinglePageBrowser setCopyToClipboardTitle(String copyToClipboardTitle) {
        this.copyToClipboardTitle = copyToClipboardTitle;
        return this;
    }

    /**
     * A description left null makes onCreate replace both values: the description becomes the url
     * and the subject becomes a fallback, discarding any subject that was passed.
     */
    public SinglePageBrowser setShareSubject(String shareSubject,String shareDescription) {
        this.shareSubject = shareSubject;
        this.shareDescription=shareDescription;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_single_page_browser);
        Intent intent=getIntent();
        url=intent.getStringExtra(KEY_URL);

        // setToolBar must run before initializeView, because initializeView and the WebView
        // callbacks write to the title, subtitle and progress bar found here.
        setToolBar();
        initializeView();
        overflowMenu();

        shareDescription=intent.getStringExtra(KEY_DESC);
        shareSubject=intent.getStringExtra(KEY_SUBJECT);
        boundUrlToHost=intent.getBooleanExtra(KEY_BOUND_HOST,true);
        toastMessageUrlCopied=intent.getStringExtra(KEY_TOAST_COPIED);
        copyToClipboardTitle=intent.getStringExtra(KEY_TITLE);

        // Runs after initializeView, which has just set the title to the loading string. While the
        // title starts with that string the subject falls back to "Url"; otherwise the shown title
        // is used.
        if (shareDescription==null){
            shareDescription=url;
            if (!textViewTitle.getText().toString().startsWith(getString(R.string.library_string_loading)))
            shareSubject=textViewTitle.getText().toString();
            else
            shareSubject="Url";
        }

        if (toastMessageUrlCopied==null){
            toastMessageUrlCopied="Copied to Clipboard";
        }

        // Same test as above: a loaded title gives a label such as "URL-" plus that title, while a
        // title still loading gives "URL".
        if (copyToClipboardTitle==null){
            if (!textViewTitle.getText().toString().startsWith(getString(R.string.library_string_loading)))
            copyToClipboardTitle="URL-"+textViewTitle.getText().toString();
            else
            copyToClipboardTitle="URL";
        }
    }

    private void initializeView() {

        webView=findViewById(R.id.id_web_view);
        // Exposes WebAppInterface to page scripts as the object "Android", so a page can call
        // Android.showToast(text).
        if (CheckOs.checkForJellyBeanHighest())
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(!disableJavascript);
        webSettings.setSupportMultipleWindows(supportMultipleWindows);
        webSettings.setBuiltInZoomControls(builtInZoomControls);
        webSettings.setDisplayZoomControls(displayZoomControls);

        webView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
        webView.setHorizontalScrollBarEnabled(horizontalScrollBarEnabled);

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Between 31 and 84 the page stays hidden while the bar tracks progress; above 85
                // the page is shown. Values of 30 or less, and exactly 85, fall to the last branch
                // and make the bar indeterminate. For example, 50 hides the page with the bar at
                // 50, and 100 shows it.
                if (progress>30 && progress<85) {
                    webView.setVisibility(View.GONE);
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(progress);

                }else if (progress>85) {
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(progress);
                    webView.setVisibility(View.VISIBLE);

                }else
                    progressBar.setIndeterminate(true);
            }
        });
        // Parsed once from the starting url, so host binding always compares against the first
        // page's host, not the current one.
        final Uri uri = Uri.parse(url);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load the link itself; returning true means the
                // link was handed to another app instead.
                if (boundUrlToHost) {
                    // Links on the starting host stay in the view, others open externally
                    Uri href = request.getUrl();
                    String host = href.getHost();
                    if (isSameHost(host, uri.getHost())) {
                        return false;
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, href);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            MySnackBar.getInstance().showSnackBarForMessage(SinglePageBrowser.this,"Sorry! Browser not Found");
                        }
                        // Returns true even when no app could open the link, so the WebView does
                        // not load it either way.
                        return true;
                    }
                }
              return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // Kept for the overflow menu callbacks; it stays null until the first page
                // finishes.
                currentUrl=url;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                textViewTitle.setText(R.string.library_string_loading);
                textViewSubTitle.setText(url);
                        progressBar.setVisibility(View.VISIBLE);
                        // A new task starts on every navigation, and the field keeps only the
                        // newest, which is the one onBackPressed cancels.
                        async=new AsyncUrlParsing();
                        async.execute(url);
            }

            @Override
            public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
                // Passing true both returns to a safe page and sends a Safe Browsing report; when
                // the check fails the callback is not answered here.
                if (CheckOs.checkForOreoHighest())
                callback.backToSafety(true);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // When the renderer was killed rather than crashing, the view is detached and
                // destroyed and the field nulled, which is why onKeyDown and onBackPressed test
                // webView for null. Returning true reports the loss as handled, while returning
                // false leaves Android to end the app process.
                if (CheckOs.checkForOreo()) {
                    if (!detail.didCrash()) {
                        if (webView != null) {
                            ViewGroup webViewContainer = (ViewGroup) webView.getParent();
                            webViewContainer.removeView(webView);
                            webView.destroy();
                            webView = null;
                        }
                        return true;
                    } else
                        return false;
                }else
                return false;
            }
        });

        if (CheckOs.checkForOreo())
        webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        webView.loadUrl(url);
        textViewTitle.setText(R.string.library_string_loading);
        textViewSubTitle.setText(url);
        findViewById(R.id.id_image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Matches the exact host or any subdomain, ignoring case. With base "b.c", "A.B.C" and "b.c"
     * match, while "xb.c" does not, because the suffix must begin with a dot. A null on either
     * side never matches, so a link without a host opens externally.
     */
    private static boolean isSameHost(String host, String baseHost) {
        if (host == null || baseHost == null) {
            return false;
        }
        String h = host.toLowerCase(java.util.Locale.ROOT);
        String b = baseHost.toLowerCase(java.util.Locale.ROOT);
        return h.equals(b) || h.endsWith("." + b);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key steps back through the page history before the activity handles
        // it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setToolBar() {
        progressBar =findViewById(R.id.id_progress_bar);
        textViewSubTitle=findViewById(R.id.id_text_sub_title);
        textViewTitle=findViewById(R.id.id_text_title);
    }

    private void overflowMenu() {
        findViewById(R.id.id_image_overflow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overflow icon's screen position becomes the anchor point that popupWindow
                // passes to the helper.
                int[] location = new int[2];
                v.getLocationOnScreen(location);

                //Initialize the Point with x, and y positions
                Point point = new Point();
                point.x = location[0];
                point.y = location[1];
                popupWindow(point);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Back works in order: close the popup, then go back in page history, then cancel the
        // title fetch, clear the cache and history, and leave.
        if (overflowPopUp != null && overflowPopUp.isShowing()) {
            overflowPopUp.dismiss();
        }else {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            }else {
                if (async!=null)
                    async.cancel(true);
                if (webView != null) {
                    webView.clearCache(true);
                    webView.clearHistory();
                }
                super.onBackPressed();
            }
        }
    }

    private AsyncUrlParsing async;
    /**
     * Fetches the page a second time with Jsoup, separately from the WebView, only to read its
     * title and description.
     */
    private class AsyncUrlParsing extends AsyncTask<String,Void,Void>{

        @Override
        protected Void doInBackground(String... params) {
            return parseUrl(params[0]);
        }

        private Void parseUrl(String url){
            try {
                Document doc = Jsoup.connect(url).get();
                // The og:title meta tag wins over the document's title element; attr returns the
                // content of the first matching tag.
                Elements title=doc.select("meta[property=og:title]");
                String head;
                if (!title.isEmpty()){
                    head=title.attr("content");
                }else head=doc.title();

                Elements desc=doc.select("meta[name=description]");
                // Stays null when the page has no description tag, so the handler falls back to
                // the url.
                String description = null;
                if (!desc.isEmpty()){
                    description=desc.attr("content");
                }
                Message msg=Message.obtain();
                Bundle b=new Bundle();
                b.putString(KEY_TITLE,head);
                b.putString(KEY_DESC,description);
                msg.setData(b);
                mHandler.sendMessage(msg);

            } catch (IOException | IllegalArgumentException e) {
                // An empty message shows the starting url as title and subtitle.
                mHandler.sendEmptyMessage(0);
            }
            return null;
        }
    }
    /**
     * Bound to the main looper so the background task can update the views from its worker thread.
     */
    Handler mHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // An empty message still yields an empty Bundle, so both lookups return null and both
            // texts become the starting url, not currentUrl.
            Bundle b=msg.getData();
            if (b.getString(KEY_TITLE)!=null)
                textViewTitle.setText(b.getString(KEY_TITLE));
            else
                textViewTitle.setText(url);
            if (b.getString(KEY_DESC)!=null) {
                textViewSubTitle.setText(b.getString(KEY_DESC));
            }else
                textViewSubTitle.setText(url);

        }
    };

    private void popupWindow(Point p) {
        // Inflate the popup layout
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View container = layoutInflater.inflate(R.layout.library_popup_browser, null);

        HelperDialogCommon helper=new HelperDialogCommon();
        // Stored in a field so onBackPressed can dismiss the popup before any other back action.
        overflowPopUp=helper.popupWindow(container,this,p);


        View openWithBrowser=container.findViewById(R.id.id_linear_open);
        openWithBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overflowPopUp.dismiss();
                startMoreOptions();
                if (listener!=null)
                    listener.onClickOptionMenu(2,currentUrl);
            }
        });

        View shareLink=container.findViewById(R.id.id_linear_share_link);
        shareLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overflowPopUp.dismiss();
                new PickerShareFiles().setThings(SinglePageBrowser.this)
                        .shareThings(getSupportFragmentManager(),shareDescription,shareSubject);
                if (listener!=null)
                    listener.onClickOptionMenu(3,currentUrl);
            }
        });
        View copyLink=container.findViewById(R.id.id_linear_copy_link);
        copyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overflowPopUp.dismiss();
                copyToClipboard();
                if (listener!=null)
                    listener.onClickOptionMenu(1,currentUrl);
            }
        });

    }

    public void startMoreOptions(){
        // Opens the starting url, not currentUrl. The resolveActivity check avoids starting a
        // chooser when no app handles the view intent.
        Intent shareData=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        Intent intentChooser=Intent.createChooser(shareData,"Share to");

        if (shareData.resolveActivity(getPackageManager())!=null)
            startActivity(intentChooser);
        else
            MySnackBar.getInstance().showSnackBarForMessage(this,"Sorry! Browser not Found");
    }

    private void copyToClipboard() {
        ClipboardManager clip=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        // Copies the starting url under the chosen label. The toast is shown only when a clipboard
        // service was found.
        ClipData myClip=ClipData.newPlainText(copyToClipboardTitle,url);
        if (clip!=null) {
            clip.setPrimaryClip(myClip);
            Toast.makeText(this,toastMessageUrlCopied,Toast.LENGTH_SHORT).show();
        }
    }

    public class WebAppInterface {
        Context mContext;
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
    }
}
