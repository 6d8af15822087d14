/*
 * Turns each broadcast into one local notification, titled with the app name, with text chosen at
 * random from five fixed lines. Tapping the notification reopens AppActivity in a fresh task. On
 * Android 8.0 and later the method first registers the channel that the notification is posted to.
 * If POST_NOTIFICATIONS is not granted, the notification is built but dropped, and only a log line
 * records it.
 */
package com.dortevik.KidsLearnIslam;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.Random;

public class GameNotificationReceiver extends BroadcastReceiver {
    private static final String NOTI_TAG = "LocalNotifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read from the receiver's own context: a broadcast can arrive while no game activity runs.
        String appName = context.getResources().getString(R.string.app_name);
        String[] messages = {
                "Learn powerful Duas in a fun way! Tap to start",
                "Strengthen your connection with Allah through play",
                "New Duas added! Discover them in the game.",
                "A special Dua challenge awaits you!",
                "Start your Dua adventure today!"
        };

        Log.d(NOTI_TAG, "Generate notification");

        // nextInt(5) returns 0 to 4, so each of the five lines is equally likely; a new Random is
        // made for each broadcast.
        int index = new Random().nextInt(messages.length);
        String content = messages[index];

        String channelId = "game_notifications_channel";
        String channelName = "Game Notifications";
        String channelDescription = "Notifications related to your game progress";

        // Create notification channel for Android 8.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel whose id already exists does not fail, so running this on every
            // broadcast is allowed.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // Intent to launch the main activity
        Intent launchIntent = new Intent(context, AppActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // Clear existing activities
        launchIntent.putExtra("from_notification", true);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across broadcasts and
        // refreshes its extras; Android 12 and later require a mutability flag such as
        // FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.notifyicon)
                .setContentTitle(appName)
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // Create NotificationManagerCompat instance
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Check for POST_NOTIFICATIONS permission
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The channel and the builder have already been prepared by this point, but nothing is
            // shown to the user.
            Log.d(NOTI_TAG, "No permission");
            return;
        }

        // Show the notification
        notificationManager.notify(1, builder.build());
        Log.d(NOTI_TAG, "Display notification");
    }
}
