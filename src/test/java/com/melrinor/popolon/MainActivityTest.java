/*
 * Starts MainActivity under Robolectric and checks what creation sets up: the static instance, a
 * Cocos2dxGLSurfaceView as first child of the content view, the notification channel and the
 * application name. It then sends a back key press and expects the activity to finish once the
 * "backKey" log shows the press was declined.
 */
package com.melrinor.popolon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithGlViewChannelAndBackKey() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // getInstance hands back the very activity just set up, so creation records it before any
        // test code runs.
        assertSame(activity, MainActivity.getInstance());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertSame(activity.getGLSurfaceView(), content.getChildAt(0));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel "pocolondungeons_notification" is already registered when setup returns. The
        // receiver test posts on this same id.
        assertNotNull(nm.getNotificationChannel("pocolondungeons_notification"));
        assertEquals("Popolon", MainActivity.getApplicationName(activity));

        // No web page has history, so backKeyAction declines and the default back handling ends
        // the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both down and up are sent because the platform's default back handling acts on the key's
        // up event after tracking the down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowLog.getLogsForTag("backKey").stream().anyMatch(l -> l.msg.equals("can'tGoBack")));
        assertTrue(activity.isFinishing());
    }
}
