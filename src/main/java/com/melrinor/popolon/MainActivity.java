/*
 * Hosts the game's Cocos2d-x activity and makes it reachable from static callers. onCreate stores
 * the instance in sInstance, creates the notification channel on API 26 and up, and builds the
 * clipboard, store and sign-in helpers. Every static helper below dereferences sInstance, so each
 * one needs onCreate to have run first. Start and stop go to the sign-in helper. Activity results
 * go to the store, then to sign-in, then to the base class.
 */
package com.melrinor.popolon;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.melrinor.popolon.lib.GRCopyPasteBoard;
import com.melrinor.popolon.lib.GRStoreKit;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. The native side reaches the store and the sign-in helper through the
 * instance's fields.
 */
public class MainActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate and not cleared in the code shown. Before onCreate it is null, and
     * getAppContext, sendMail and sendMessage would throw NullPointerException.
     */
    private static MainActivity sInstance;
    public GRStoreKit mStoreKit;
    public GoogleSignInHelper mGoogleSignInHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;

        // LocalNotificationReceiver posts on this channel from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The system's notification settings show the app's label as the channel name.
            // Creating a channel whose id already exists does not add a second one.
            NotificationChannel channel = new NotificationChannel("pocolondungeons_notification",
                    getApplicationName(this), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        GRCopyPasteBoard.init(this);
        mStoreKit = new GRStoreKit();
        mGoogleSignInHelper = new GoogleSignInHelper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleSignInHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleSignInHelper.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Short-circuit order gives the store kit first claim. The sign-in helper sees the result
        // only if the store returned false, and the base class only if neither handled it.
        if (!mStoreKit.activityResultFunc(requestCode, resultCode, data)
                && !mGoogleSignInHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes back in a web page first.
        if (keyCode == KeyEvent.KEYCODE_BACK && GRWebViewHelper.backKeyAction()) {
            // Returning true consumes the key, so the base class never handles this back press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static MainActivity getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    public static int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getApplicationName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * The default preferences, the ones GRFileUtility reads and writes.
     */
    public SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void sendMail(String message) {
        // ACTION_SENDTO with a bare mailto: URI offers only mail apps, with no recipient and the
        // message as the body. If no such app exists, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        sInstance.startActivity(intent);
    }

    /**
     * Sends the message to an installed app whose package name contains app, else opens url.
     */
    public static void sendMessage(String url, String app, String message) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, message);
        // Takes the first resolving activity whose package name contains app as a substring. An
        // empty app matches the first one listed, and a null app throws.
        for (ResolveInfo info : sInstance.getPackageManager().queryIntentActivities(send, 0)) {
            if (info.activityInfo.packageName.contains(app)) {
                send.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                sInstance.startActivity(send);
                return;
            }
        }
        // Reached only when no listed package matched.
        sInstance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static native void webviewCallCpp(String param);
}
