/*
 * Sends broadcasts to LocalNotificationReceiver and inspects the NotificationManager shadow for
 * what was posted. Two broadcasts with the same notification_id leave a single notification
 * holding the later message, so the id names the notification and a repost replaces it. The main
 * looper is idled after sending because Robolectric delivers the broadcasts through it. A
 * broadcast without an id shows the default it falls back to.
 */
package com.melrinor.popolon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationReceiverTest {
    @Test
    public void postsUnderItsIdOnTheChannelAndReplaces() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same Intent is sent twice: putExtra overwrites "message" on the second send, while
        // notification_id 5 stays.
        Intent broadcast = new Intent(activity, LocalNotificationReceiver.class).putExtra("notification_id", 5);
        activity.sendBroadcast(broadcast.putExtra("message", "first"));
        activity.sendBroadcast(broadcast.putExtra("message", "stamina is full"));
        shadowOf(Looper.getMainLooper()).idle();

        // One notification, not two: the second post under id 5 replaced the first.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getNotification(5);
        assertEquals("pocolondungeons_notification", n.getChannelId());
        assertEquals("Popolon", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("stamina is full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("stamina is full", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping opens MainActivity with only FLAG_ACTIVITY_REORDER_TO_FRONT set, so a running
        // instance is brought forward instead of a new one being stacked.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, tap.getFlags());

        // Without notification_id the receiver posts under id 0, as the lookup below shows.
        activity.sendBroadcast(new Intent(activity, LocalNotificationReceiver.class).putExtra("message", "no id"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no id", shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
