/*
 * Drives GRWebViewHelper through its static, index-based API the way the game calls it, against a
 * running MainActivity. The helper applies changes on the UI thread, so each step idles the main
 * looper before checking the view, its layer, or the calls recorded in NativeSide.calls. Each
 * index a test creates is deleted in tearDown. The GL view's Y translation of 20 is set up front
 * because each layer copies it as top padding.
 */
package com.melrinor.popolon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GRWebViewHelperTest {
    MainActivity activity;
    ViewGroup content;
    /**
     * Indices returned by create, deleted after each test.
     */
    List<Integer> created = new ArrayList<Integer>();

    @Before
    public void setUp() {
        // Static and shared by all tests, so it is cleared before each one.
        NativeSide.calls.clear();
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.getGLSurfaceView().setTranslationY(20);
        content = activity.findViewById(android.R.id.content);
    }

    @After
    public void tearDown() {
        for (int index : created) {
            GRWebViewHelper.delete(index);
        }
        // Lets the queued deletes run before the next test.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates a web view as the game does and returns it, found in the newest layer. */
    GRWebView create() {
        // The view exists only after the posted creation runs, hence the idle.
        created.add(GRWebViewHelper.create("user", "pass"));
        idle();
        // Each view is the first child of its own LinearLayout, which is added last to the content
        // view.
        return (GRWebView) ((LinearLayout) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
    }

    int last() {
        return created.get(created.size() - 1);
    }

    /** Calls from another thread, as the game's thread does, while the UI thread runs. */
    static boolean fromGameThread(Callable<Boolean> call) throws Exception {
        FutureTask<Boolean> task = new FutureTask<Boolean>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            idle();
            Thread.sleep(5);
        }
        return task.get();
    }

    static MotionEvent touch(int action) {
        // A single pointer event at (1, 1) with no meta state.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0);
    }

    @Test
    public void createAddsEachViewInItsOwnTransparentPaddedLayer() {
        GRWebView first = create();
        GRWebView second = create();
        // Indices are handed out consecutively.
        assertEquals(created.get(0) + 1, (int) created.get(1));
        // One child was already there, and each view adds one layer.
        assertEquals(3, content.getChildCount());
        LinearLayout layer = (LinearLayout) second.getParent();
        assertTrue(layer != first.getParent());
        // Color 0 is fully transparent.
        assertEquals(0, ((ColorDrawable) layer.getBackground()).getColor());
        // Equal to the GL view's translationY set in setUp.
        assertEquals(20, layer.getPaddingTop());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layer.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layer.getLayoutParams().height);
    }

    @Test
    public void loadUrlSendsParamPairsAsHeaders() {
        GRWebView view = create();
        GRWebViewHelper.loadURL(last(), "https://example.com/a", "");
        idle();
        assertEquals("https://example.com/a", shadowOf(view).getLastLoadedUrl());
        // Empty params add no headers at all.
        assertNull(shadowOf(view).getLastAdditionalHttpHeaders());

        // Parsed as name=value pairs split on &. The pair a=1 gives a:1, b has no value and is
        // dropped, and c=2=3 keeps only 2.
        GRWebViewHelper.loadURL(last(), "https://example.com/b", "a=1&b&c=2=3");
        idle();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("a", "1");
        headers.put("c", "2");
        assertEquals("https://example.com/b", shadowOf(view).getLastLoadedUrl());
        assertEquals(headers, shadowOf(view).getLastAdditionalHttpHeaders());
    }

    @Test
    public void viewControlsReachTheView() {
        GRWebView view = create();
        int index = last();
        shadowOf(view).pushEntryToHistory("https://example.com/1");
        shadowOf(view).pushEntryToHistory("https://example.com/2");
        GRWebViewHelper.setVisible(index, false);
        idle();
        assertEquals(View.GONE, view.getVisibility());
        GRWebViewHelper.setVisible(index, true);
        // Left and top become margins, and width and height are set directly.
        GRWebViewHelper.setRect(index, 10, 30, 300, 400);
        GRWebViewHelper.reload(index);
        GRWebViewHelper.goBack(index);
        GRWebViewHelper.goForward(index);
        // Checked below as a software layer type.
        GRWebViewHelper.stopHardwareAccelerated(index);
        GRWebViewHelper.setScrollEnable(index, false);
        idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(30, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(400, params.height);
        assertEquals(1, shadowOf(view).getReloadInvocations());
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals(1, shadowOf(view).getGoForwardInvocations());
        assertEquals(View.LAYER_TYPE_SOFTWARE, view.getLayerType());
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        // With scrolling off, moves are swallowed but a down still passes, so taps keep working.
        assertTrue(listener.onTouch(view, touch(MotionEvent.ACTION_MOVE)));
        assertFalse(listener.onTouch(view, touch(MotionEvent.ACTION_DOWN)));

        GRWebViewHelper.setScrollEnable(index, true);
        idle();
        // Once scrolling is re-enabled, moves pass through to the page.
        assertFalse(shadowOf(view).getOnTouchListener().onTouch(view, touch(MotionEvent.ACTION_MOVE)));
    }

    @Test
    public void canGoBackAndForwardAnswerTheGameThread() throws Exception {
        GRWebView view = create();
        final int index = last();
        // A new view has no history.
        assertFalse(fromGameThread(() -> GRWebViewHelper.canGoBack(index)));
        shadowOf(view).pushEntryToHistory("https://example.com/1");
        shadowOf(view).pushEntryToHistory("https://example.com/2");
        assertTrue(fromGameThread(() -> GRWebViewHelper.canGoBack(index)));
        assertFalse(fromGameThread(() -> GRWebViewHelper.canGoForward(index)));
        // An index that was never created answers false.
        assertFalse(fromGameThread(() -> GRWebViewHelper.canGoBack(index + 1)));
    }

    @Test
    public void hideAllShowAllAndShowAllExceptIndex() {
        GRWebView a = create();
        GRWebView b = create();
        GRWebViewHelper.hideAll();
        idle();
        assertEquals(View.GONE, a.getVisibility());
        assertEquals(View.GONE, b.getVisibility());
        GRWebViewHelper.showAllExceptIndex(last());
        idle();
        assertEquals(View.VISIBLE, a.getVisibility());
        // The given index is left hidden while the rest are shown.
        assertEquals(View.GONE, b.getVisibility());
        GRWebViewHelper.showAll();
        idle();
        assertEquals(View.VISIBLE, b.getVisibility());
    }

    @Test
    public void deleteRemovesTheViewAndLaterCallsDoNothing() {
        GRWebView view = create();
        int index = last();
        GRWebViewHelper.delete(index);
        idle();
        assertNull(view.getParent());
        // Delete detaches the view and destroys it.
        assertTrue(shadowOf(view).wasDestroyCalled());
        // Later calls with the stale index change nothing: no URL loads and the view stays GONE.
        GRWebViewHelper.loadURL(index, "https://example.com", "");
        GRWebViewHelper.setVisible(index, true);
        idle();
        assertNull(shadowOf(view).getLastLoadedUrl());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void backKeyGoesBackInTheNewestVisibleViewWithHistory() {
        GRWebView older = create();
        GRWebView newer = create();
        GRWebView hidden = create();
        shadowOf(older).pushEntryToHistory("https://example.com/1");
        shadowOf(older).pushEntryToHistory("https://example.com/2");
        shadowOf(hidden).pushEntryToHistory("https://example.com/1");
        shadowOf(hidden).pushEntryToHistory("https://example.com/2");
        // The hidden view has history but is invisible, and the newer view is visible without
        // history, so only the older one qualifies.
        GRWebViewHelper.setVisible(last(), false);
        idle();

        // Goes through MainActivity.onKeyDown, which offers the key to the helper first.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(older).getGoBackInvocations());
        assertEquals(0, shadowOf(newer).getGoBackInvocations());
        assertEquals(0, shadowOf(hidden).getGoBackInvocations());
    }

    @Test
    public void pageEventsReachTheNativeSide() {
        // Creating a first view makes the tested index differ from the first one handed out.
        create();
        GRWebView view = create();
        int index = last();
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageFinished(view, "https://example.com/done");
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "https://example.com/bad");
        // The api-popolo scheme is intercepted and whatever sits between the braces goes to
        // webviewCallCpp. Other URLs load as usual.
        assertTrue(client.shouldOverrideUrlLoading(view, "api-popolo://webviewCall{a=1}"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/next"));
        idle();
        // Calls appear in event order, each carrying the view's index and the URL.
        assertEquals("[didFinishLoad(" + index + ", https://example.com/done), didFailLoadWithError(" + index
                + ", https://example.com/bad), webviewCallCpp(a=1)]", NativeSide.calls.toString());
    }

    @Test
    public void httpAuthAnswersWithTheViewsCredentialsAndSslErrorsCancel() {
        GRWebView view = create();
        // The loaded page's host, example.com, is the one that receives the view's credentials.
        GRWebViewHelper.loadURL(last(), "https://example.com/top", "");
        idle();
        WebViewClient client = shadowOf(view).getWebViewClient();
        final List<String> answers = new ArrayList<String>();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                answers.add("proceed " + user + " " + password);
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // This is the same host as the loaded page, so it proceeds with the user and password
        // given to create.
        client.onReceivedHttpAuthRequest(view, handler, "example.com", "members");
        // A page from another host asks too: the game's credentials are not for it.
        client.onReceivedHttpAuthRequest(view, handler, "other.example", "other");
        // This WebView subclass records the credential store. Finishing a page saves user and
        // password under the host and realm of the accepted request.
        client.onPageFinished(new WebView(activity) {
            @Override
            public void setHttpAuthUsernamePassword(String host, String realm, String user, String password) {
                answers.add("store " + host + " " + realm + " " + user + " " + password);
            }
        }, "https://example.com/");
        // An SSL error is cancelled, so the page never proceeds past it.
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("ssl proceed");
            }

            @Override
            public void cancel() {
                answers.add("ssl cancel");
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://example.com/"));
        assertEquals("proceed user pass", answers.get(0));
        assertEquals("cancel", answers.get(1));
        assertEquals("store example.com members user pass", answers.get(2));
        assertTrue(answers.contains("ssl cancel"));
        assertFalse(answers.contains("ssl proceed"));
    }
}
