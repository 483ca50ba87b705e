/*
 * Robolectric tests that drive SinglePageBrowser the way a host app would: configure a builder,
 * start it from a throwaway activity, then build the real activity from the intent that start
 * fired. A local HttpServer serves pages with and without Open Graph metadata, so the title lookup
 * runs against real responses. Background AsyncTask work queues on a paused executor and runs only
 * when pageStarted flushes it, which lets each test decide when results arrive. Tests call the
 * shadow WebView's clients directly to simulate progress, navigation and renderer loss, and read
 * the overflow popup's three options back through the listener log in options.
 */
package tk.zalmelix.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tk.zalmelix.ui.browser.extras.Browser;
import tk.zalmelix.ui.browser.ui.SinglePageBrowser;
import tk.zalmelix.ui.share.views.PickerShareFiles;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * AsyncTasks started by the browser wait here until runAll, so work begun on a page start
     * finishes only when pageStarted drains it.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    /**
     * Flat log of listener calls: each click appends its option number and then its url, so two
     * clicks leave four entries.
     */
    private final List<Object> options = new ArrayList<>();
    private HttpServer server;
    private SinglePageBrowser activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is opened so every AsyncTask it starts lands on the paused
        // executor instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Port 0 lets the system pick a free port; page() reads the chosen one back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // /missing answers 404 with no body, since a length of -1 means no response body
                // follows.
                if (exchange.getRequestURI().getPath().equals("/missing")) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                // /plain carries only a title element; every other path adds og:title and a
                // description meta tag, so the two pages cover both metadata branches.
                String page = exchange.getRequestURI().getPath().equals("/plain")
                        ? "<html><head><title>Plain page</title></head><body>Plain</body></html>"
                        : "<html><head><title>Page</title><meta property=\"og:title\" content=\"Open Graph title\">"
                        + "<meta name=\"description\" content=\"What the page is about\"></head><body>Hi</body></html>";
                byte[] body = page.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
                // The declared length is the byte count of the UTF-8 body, which is what the
                // stream actually writes.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // shutdownNow drops any task a test queued but never ran.
        executor.shutdownNow();
        // The listener is static, so without this reset it would outlive the test and receive the
        // next test's clicks.
        SinglePageBrowser.listener = null;
    }

    private String page(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Starts the browser as a host app does, and creates the activity its intent names. */
    private void open(SinglePageBrowser builder, String url) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        builder.setOnClickListener(new Browser.OnClickListener() {
            @Override
            public void onClickOptionMenu(int option, String url) {
                options.add(option);
                options.add(url);
            }
        }).startActivity(host, url);
        // startActivity only fires an intent; the browser activity exists once it is built from
        // that intent on the next line.
        Intent started = shadowOf(host).getNextStartedActivity();
        activity = Robolectric.buildActivity(SinglePageBrowser.class, started).setup().get();
        webView = activity.findViewById(R.id.id_web_view);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    /**
     * Fires the page-start callback, then drains queued background work and the main looper, so
     * results posted back to the UI are applied before the test asserts.
     */
    private void pageStarted(String url) {
        client().onPageStarted(webView, url, null);
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View popupItem(int id) {
        // Every call clicks the overflow icon and takes the newest popup, so repeated calls in one
        // test each see a freshly opened window.
        activity.findViewById(R.id.id_image_overflow).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    /**
     * WebResourceRequest is an interface; this proxy answers getUrl with the given url and returns
     * null for every other method.
     */
    private static WebResourceRequest request(final String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("getUrl") ? Uri.parse(url) : null;
                    }
                });
    }

    @Test
    public void opensTheUrlWithItsSettingsAndFollowsTheProgress() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A null url starts nothing, so no intent is queued on the host.
        new SinglePageBrowser().startActivity(host, null);
        assertNull(shadowOf(host).getNextStartedActivity());

        open(new SinglePageBrowser(), "https://example.com/start");
        // Before any metadata arrives the title shows the loading string and the subtitle the
        // starting url.
        assertEquals(activity.getString(R.string.library_string_loading), text(R.id.id_text_title));
        assertEquals("https://example.com/start", text(R.id.id_text_sub_title));
        assertEquals("https://example.com/start", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getBuiltInZoomControls());
        assertFalse(webView.getSettings().getDisplayZoomControls());
        assertNotNull(shadowOf(webView).getJavascriptInterface("Android"));

        ProgressBar progressBar = activity.findViewById(R.id.id_progress_bar);
        // At 50 the bar shows determinate progress while the web view stays hidden; 90 reveals the
        // view, and a drop back to 10 turns the bar indeterminate again.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 50);
        assertEquals(View.GONE, webView.getVisibility());
        assertFalse(progressBar.isIndeterminate());
        assertEquals(50, progressBar.getProgress());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 90);
        assertEquals(View.VISIBLE, webView.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 10);
        assertTrue(progressBar.isIndeterminate());
    }

    @Test
    public void showsThePageMetadataElseItsTitleAndTheUrl() {
        open(new SinglePageBrowser(), page("/"));
        // A page with og:title and a description meta tag shows those two values in place of its
        // title element and url.
        pageStarted(page("/"));
        assertEquals("Open Graph title", text(R.id.id_text_title));
        assertEquals("What the page is about", text(R.id.id_text_sub_title));

        // Without Open Graph tags the title element is shown and the subtitle stays the starting
        // url.
        pageStarted(page("/plain"));
        assertEquals("Plain page", text(R.id.id_text_title));
        assertEquals(page("/"), text(R.id.id_text_sub_title));

        // A 404 page and about:blank give no usable title, so the title falls back to the starting
        // url.
        pageStarted(page("/missing"));
        assertEquals(page("/"), text(R.id.id_text_title));
        pageStarted("about:blank");
        assertEquals(page("/"), text(R.id.id_text_title));
    }

    @Test
    public void keepsLinksOfTheStartingHostAndOpensOthersOutside() {
        open(new SinglePageBrowser(), "https://example.com/start");
        // Host matching ignores case and accepts subdomains of the starting host, but
        // badexample.com merely ends with the same letters and so is handed to another app.
        assertFalse(client().shouldOverrideUrlLoading(webView, request("https://EXAMPLE.com/next")));
        assertFalse(client().shouldOverrideUrlLoading(webView, request("https://m.example.com/next")));
        assertTrue(client().shouldOverrideUrlLoading(webView, request("https://badexample.com/")));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://badexample.com/", outside.getDataString());
        // checkActivities(true) makes starting an unresolvable intent fail, so a view intent for
        // an unknown scheme ends in the not-found toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client().shouldOverrideUrlLoading(webView, request("unknown://example.org/")));
        assertEquals("Sorry! Browser not Found", ShadowToast.getTextOfLatestToast());

        // With host binding turned off, every link stays inside the web view.
        open(new SinglePageBrowser().setBoundUrlToHost(false), "https://example.com/start");
        assertFalse(client().shouldOverrideUrlLoading(webView, request("https://badexample.com/")));
    }

    @Test
    public void copyLinkPutsTheStartingUrlOnTheClipboard() {
        open(new SinglePageBrowser().setCopyToClipboardTitle("Link"), "https://example.com/start");
        // A later finished page changes the url the listener receives, but the copied link stays
        // the url the browser was started with.
        client().onPageFinished(webView, "https://example.com/later");
        popupItem(R.id.id_linear_copy_link).performClick();
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("Link", clip.getDescription().getLabel());
        assertEquals("https://example.com/start", clip.getItemAt(0).getText());
        assertEquals("Copied to Clipboard", ShadowToast.getTextOfLatestToast());
        // Option 1 is copy link, reported with the url of the last finished page.
        assertEquals(Arrays.<Object>asList(1, "https://example.com/later"), options);
    }

    @Test
    public void openWithOffersTheAppsThatViewTheUrlElseSaysSo() {
        open(new SinglePageBrowser(), "https://example.com/start");
        // With no app resolving the view intent, open with only shows the not-found toast.
        popupItem(R.id.id_linear_open).performClick();
        assertEquals("Sorry! Browser not Found", ShadowToast.getTextOfLatestToast());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        // Registers one activity for exactly this view intent, so the second click has something
        // to offer in a chooser.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/start")), browser);
        popupItem(R.id.id_linear_open).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/start", view.getDataString());
        // Both clicks report option 2; the url is null in this test, where onPageFinished is never
        // called.
        assertEquals(Arrays.<Object>asList(2, null, 2, null), options);
    }

    @Test
    public void shareLinkOpensTheSharePicker() {
        open(new SinglePageBrowser().setShareSubject("A subject", "A description"), "https://example.com/start");
        popupItem(R.id.id_linear_share_link).performClick();
        // show commits its fragment transaction asynchronously, so the main looper must idle
        // before the picker can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        PickerShareFiles picker = (PickerShareFiles) activity.getSupportFragmentManager()
                .findFragmentByTag(PickerShareFiles.class.getName());
        assertTrue(picker.isAdded());
        // The share description becomes the text extra and the subject the subject extra; option 3
        // is share.
        assertEquals("A description", picker.getArguments().getString(Intent.EXTRA_TEXT));
        assertEquals("A subject", picker.getArguments().getString(Intent.EXTRA_SUBJECT));
        assertEquals(Arrays.<Object>asList(3, null), options);
    }

    @Test
    public void backClosesThePopupThenGoesBackThenFinishes() {
        open(new SinglePageBrowser(), "https://example.com/start");
        // Opens the popup without clicking an item, so it is still showing when back is pressed.
        popupItem(R.id.id_linear_open);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Back is handled in stages: a showing popup is dismissed first, then web history is
        // walked back, and only with no history left is it cleared and the activity finished.
        activity.onBackPressed();
        assertFalse(popup.isShowing());
        assertFalse(activity.isFinishing());

        ShadowWebView shadowWebView = shadowOf(webView);
        shadowWebView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowWebView.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(shadowWebView.wasClearHistoryCalled());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRendererTheSystemReclaimsTakesThePageAwayAndBackStillFinishes() {
        open(new SinglePageBrowser(), "https://example.com/start");
        // didCrash false describes a renderer the system ended rather than one that crashed;
        // handling returns true and takes the web view out of its parent.
        assertTrue(client().onRenderProcessGone(webView, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return false;
            }

            @Override
            public int rendererPriorityAtExit() {
                return WebView.RENDERER_PRIORITY_BOUND;
            }
        }));
        assertNull(webView.getParent());
        // Both the key event path and onBackPressed are exercised after the view is gone, and back
        // still finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageScriptShowsAToast() {
        open(new SinglePageBrowser(), "https://example.com/start");
        ((SinglePageBrowser.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android"))
                .showToast("Hello from the page");
        assertEquals("Hello from the page", ShadowToast.getTextOfLatestToast());
    }
}
