/*
 * Keeps a registry of web views, each addressed by an integer index, and lets the native game side
 * drive them from any thread. Every operation except callInMainThread and backKeyAction looks the
 * view up by index and works on it inside a runnable posted to the activity's UI thread, so a
 * stale or deleted index silently does nothing. create hands back the index at once while the view
 * is built later on the UI thread, and each view gets its own transparent full-screen layer.
 * Page-load results go back to native code through the two wrapper methods, and canGoBack and
 * canGoForward block on the main looper to return an answer.
 */
package com.melrinor.popolon;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Helper for accessing GRWebView with UI thread.
 *
 */
public class GRWebViewHelper {
    /**
     * Maps an index from create to its view; entries are added and removed only inside UI-thread
     * runnables.
     */
    private static SparseArray<GRWebView> webViews = new SparseArray<GRWebView>();
    /**
     * Next index to hand out; it only grows, so an index is never reused after delete.
     */
    private static int counter = 0;
    /**
     * Bound to the main looper, whichever thread first initializes this class (the game's thread
     * has no looper); callInMainThread runs its work there.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    @SuppressLint("SetJavaScriptEnabled")
    public static int create(String user, String password) {
        // The index is taken and returned before the view exists, so callers can queue loadURL and
        // other calls straight away; those runnables run after this one and find the view in the
        // map.
        final int newIndex = counter;
        counter += 1;
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GRWebView webView = null;
                // If construction throws, the index is never stored, and every later call with it
                // finds null and does nothing.
                try {
                     webView = new GRWebView(MainActivity.getContext(), newIndex, user, password);
                } catch (Exception e) {
                    return;
                }

                LinearLayout.LayoutParams webViewParam = new LinearLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                webView.setLayoutParams(webViewParam);
                webView.requestFocus(View.FOCUS_DOWN);

                // Each view sits in its own LinearLayout added over the activity content at full
                // size; delete relies on this parent chain to remove both.
                LinearLayout root = new LinearLayout(MainActivity.getAppContext());
                root.addView(webView);
                root.setBackgroundColor(Color.TRANSPARENT);
                // Top padding copies the GL surface view's vertical translation, so the web page
                // moves down by the same offset as the game view.
                root.setPadding(0, (int)(MainActivity.getInstance().getGLSurfaceView().getTranslationY()), 0, 0);
                MainActivity.getInstance().addContentView(root, new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                GRWebViewHelper.webViews.put(newIndex, webView);
            }
        });
        return newIndex;
    }

    public static void delete(final int index) {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GRWebView webView = GRWebViewHelper.webViews.get(index);
                if (webView != null) {
                    // Removed from the map first, so any runnable still queued for this index
                    // finds null.
                    GRWebViewHelper.webViews.remove(index);

                    webView.stopLoading();
                    webView.setWebViewClient(null);
                    webView.setWebChromeClient(null);
                    webView.setVisibility(View.GONE);

                    LinearLayout root = (LinearLayout)webView.getParent();
                    // Detached from its layer, and the layer from the activity content, before
                    // destroy.
                    root.removeView(webView);
                    ((ViewGroup)root.getParent()).removeView(root);

                    webView.destroy();
                    // Focus goes back to the game's GL view once the web view is gone.
                    Cocos2dxGLSurfaceView.getInstance().requestFocus();
                }
            }
        });
    }

    public static void loadURL(final int index, final String url, final String param) {
        Log.d("GRWebViewHelper", url + " param: " + param);
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final GRWebView webView = GRWebViewHelper.webViews.get(index);
                if (webView != null) {
                    webView.serverHost = Uri.parse(url).getHost();
                    if (param.isEmpty()) {
                        webView.loadUrl(url);
                    } else {
                        // "key=value&key=value" pairs are sent as extra HTTP headers
                        Map<String, String> map = new HashMap();
                        // Pairs without "=" are dropped, and for "a=b=c" only "b" is kept, so
                        // "k1=v1&k2&k3=" yields just {k1: v1}; split with limit 0 discards the
                        // trailing empty string in "k3=".
                        String params[] = param.split("&", 0);
                        for (String pair: params) {
                            String keyValue[] = pair.split("=", 0);
                            if (keyValue.length > 1) {
                                map.put(keyValue[0], keyValue[1]);
                            }
                        }
                        webView.loadUrl(url, map);
                    }
                }
            }
        });
    }

    public static void setVisible(final int index, final boolean visible) {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GRWebView webView = GRWebViewHelper.webViews.get(index);
                if (webView != null) {
                    // GONE rather than INVISIBLE, so a hidden view takes no layout space.
                    webView.setVisibility(visible ? View.VISIBLE : View.GONE);

                    if (visible) {
                        // Focus is given to a view only when it is shown, so it receives key
                        // input.
                        webView.requestFocus();
                    }
                }
            }
        });
    }

    public static void stopHardwareAccelerated(final int index) {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GRWebView webView = GRWebViewHelper.webViews.get(index);
                if (webView != null) {
                    webView.stopHardwareAccelerated();
                }
            }
        });
    }

    public static void setRect(final int index, final int left, final int top, final int maxWidth, final int maxHeight) {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GRWebView webView = GRWebViewHelper.webViews.get(index);
                if (webView != null) {
                    webView.setRect(left, top, maxWidth, maxHeight);
                }
            }
        });
    }

    public static void reload(final int index) {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GRWebView webView = GRWebViewHelper.webViews.get(index);
                if (webView != null) {
                    webView.reload();
                }
            }
        });
    }

    /**
     * Posts the work to the main looper and blocks until it finishes; an exception thrown by the
     * callable comes back as ExecutionException. The caller must not itself be on the main thread,
     * or get would wait on a task queued behind it.
     */
    public static <T> T callInMainThread(Callable<T> callable) throws ExecutionException, InterruptedException {
        FutureTask<T> task = new FutureTask<T>(callable);
        sHandler.post(task);
        return task.get();
    }

    public static boolean canGoBack(final int index) {
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                GRWebView webView = GRWebViewHelper.webViews.get(index);
                // An unknown index counts as unable to go back rather than an error.
                return (webView != null && webView.canGoBack());
            }
        };

        boolean ret = false;
        try {
            // A failed task or interrupted wait falls through to the default false.
            ret = callInMainThread(callable);
        } catch (ExecutionException | InterruptedException e) {}
        return ret;
    }

    public static boolean canGoForward(final int index) {
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                GRWebView webView = GRWebViewHelper.webViews.get(index);
                // An unknown index counts as unable to go forward.
                return (webView != null && webView.canGoForward());
            }
        };

        boolean ret = false;
        try {
            ret = callInMainThread(callable);
        } catch (ExecutionException | InterruptedException e) {}
        return ret;
    }

    public static void goBack(final int index) {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GRWebView webView = GRWebViewHelper.webViews.get(index);
                if (webView != null) {
                    webView.goBack();
                }
            }
        });
    }

    public static void goForward(final int index) {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GRWebView webView = GRWebViewHelper.webViews.get(index);
                if (webView != null) {
                    webView.goForward();
                }
            }
        });
    }

    public static void setScrollEnable(final int index, final boolean scrollEnable) {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GRWebView webView = GRWebViewHelper.webViews.get(index);
                if (webView != null) {
                    if (scrollEnable) {
                        // Returning false from the listener leaves every touch to the web view, so
                        // normal scrolling and taps work.
                        webView.setBackgroundColor(Color.TRANSPARENT);
                        webView.setVerticalScrollBarEnabled(true);
                        webView.setHorizontalScrollBarEnabled(true);

                        webView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                return false;
                            }
                        });
                    } else {
                        webView.setVerticalScrollBarEnabled(false);
                        webView.setHorizontalScrollBarEnabled(false);

                        // Swallow move events so the page cannot be scrolled
                        webView.setOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // Only ACTION_MOVE is consumed, so down and up still reach the
                                // page and taps keep working while dragging cannot scroll; the
                                // background is not changed in this branch.
                                return (motionEvent.getAction() == MotionEvent.ACTION_MOVE);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Implemented in native code; the public wrapper below is the Java entry point that forwards
     * to it.
     */
    private static native void didFailLoadWithError(int index, String url);
    public static void _didFailLoadingWithError(int index, String url) {
        didFailLoadWithError(index, url);
    }
    /**
     * Native counterpart for a finished load, reached through the wrapper below.
     */
    private static native void didFinishLoad(int index, String url);
    public static void _didFinishLoading(int index, String url) {
        didFinishLoad(index, url);
    }

    public static void hideAll() {
        // Each setVisible call posts its own runnable for one index.
        for (int i = 0, size = webViews.size(); i < size; ++i) {
            int key = webViews.keyAt(i);
            GRWebViewHelper.setVisible(key, false);
        }

        // Posted after the hide runnables, so the GL view takes focus only after all web views are
        // hidden.
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxGLSurfaceView.getInstance().requestFocus();
            }
        });
    }

    public static void showAll() {
        for (int i = 0, size = webViews.size(); i < size; ++i) {
            int key = webViews.keyAt(i);
            GRWebViewHelper.setVisible(key, true);
        }
    }

    public static void showAllExceptIndex(int index) {
        for (int i = 0, size = webViews.size(); i < size; ++i) {
            int key = webViews.keyAt(i);
            // The given index keeps its current visibility; every other view is shown.
            if (index != key) {
                GRWebViewHelper.setVisible(key, true);
            }
        }
    }

    /**
     * Reads view state directly instead of posting, so it must be called on the UI thread; returns
     * true when some view consumed the back key.
     */
    public static boolean backKeyAction() {
        // SparseArray keys are ascending and indices only grow, so walking backwards tries the
        // most recently created view first, and only that first visible view with history goes
        // back.
        for (int i = webViews.size() - 1; i >= 0; --i) {
            int key = webViews.keyAt(i);
            GRWebView webView = GRWebViewHelper.webViews.get(key);

            if (webView != null && webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
                Log.d("backKey", "canGoBack");
                webView.goBack();

                return true;
            }
        }

        Log.d("backKey", "can'tGoBack");

        return false;
    }
}
