/*
 * Posts status-bar notifications on the "im" channel; tapping one launches the given activity
 * Intent. Each getInstance call builds a new manager on the application context.
 */
package com.aldaza.bangwoba.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

//发通知栏消息, 点击时发出给定的 Intent
public class ByNotificationManager {
    private Context context;
    private NotificationManager manager;

    private ByNotificationManager(Context context) {
        this.context = context.getApplicationContext();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 on, and on those versions a post to "im" needs this
        // channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("im", "消息", NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public static ByNotificationManager getInstance(Context context) {
        return new ByNotificationManager(context);
    }

    //sound 不为 0 时响铃
    public void updateNotification(Intent intent, String title, String text, int id, int sound) {
        // Using id as the request code gives each notification its own PendingIntent. A second
        // call with the same id replaces both the notification and, through FLAG_UPDATE_CURRENT,
        // the Intent extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // With auto-cancel set, the notification is removed once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "im")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (sound != 0) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        manager.notify(id, builder.build());
    }
}
