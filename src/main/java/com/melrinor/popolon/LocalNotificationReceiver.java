/*
 * Turns a received broadcast into a status-bar notification showing the broadcast's message,
 * titled with the application name. Tapping it brings the existing MainActivity forward, and the
 * notification clears itself.
 */
package com.melrinor.popolon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id defaults to 0; posting again with the same id replaces the earlier
        // notification instead of adding one.
        int notificationId = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");

        Intent taskIntent = new Intent(context , MainActivity.class);
        // Bring an existing MainActivity to the front instead of starting a new one
        taskIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, updated in place rather than created anew.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                taskIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        NotificationCompat.Builder builder = null;
        String notificationTitle = MainActivity.getApplicationName(context);
        // From Android 8 on, a notification must name a channel, so that builder takes the channel
        // id; older versions use the builder without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, "pocolondungeons_notification")
                    .setSmallIcon(R.drawable.status_bar_icon)
                    .setContentTitle(notificationTitle)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message);
        } else {
            builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.status_bar_icon)
                            .setContentTitle(notificationTitle)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                    .setContentText(message);
        }

        if (builder != null) {
            builder.setTicker(message);
            // Tapping the notification also dismisses it.
            builder.setAutoCancel(true);
            // Default sound, vibration and light are combined as bit flags.
            builder.setDefaults(Notification.DEFAULT_SOUND
                               | Notification.DEFAULT_VIBRATE
                               | Notification.DEFAULT_LIGHTS);
            builder.setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, builder.build());
        }
    }
}
