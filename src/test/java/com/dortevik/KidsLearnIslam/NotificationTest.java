/*
 * Checks through Robolectric that a broadcast sent straight to GameNotificationReceiver posts
 * notification id 1, titled "Learn and Play", whose text is one of five accepted messages and
 * whose tap opens AppActivity. It also checks that nothing is posted under that id when
 * POST_NOTIFICATIONS is not granted. Each test starts the app through the rule, sends the
 * broadcast and idles the rule before it reads the shadow notification manager.
 */
package com.dortevik.KidsLearnIslam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * The test only needs the posted text to be one of these, so it does not matter which message
     * the receiver picks.
     */
    private static final List<String> MESSAGES = Arrays.asList(
            "Learn powerful Duas in a fun way! Tap to start",
            "Strengthen your connection with Allah through play",
            "New Duas added! Discover them in the game.",
            "A special Dua challenge awaits you!",
            "Start your Dua adventure today!");

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void broadcastPostsTheGameNotification() {
        app.start();
        Application context = RuntimeEnvironment.getApplication();
        // The only difference from the second test is this grant, so the two tests together tie
        // posting to the permission.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        context.sendBroadcast(new Intent(context, GameNotificationReceiver.class));
        app.idle();

        // Id 1 is where the receiver is expected to post; a notification under any other id would
        // read as null here and fail the test.
        Notification notification = shadowOf(notificationManager()).getNotification(1);
        assertEquals("Learn and Play", shadowOf(notification).getContentTitle().toString());
        assertTrue(MESSAGES.contains(shadowOf(notification).getContentText().toString()));
        // getSavedIntent returns the intent the PendingIntent was built from, so the test sees
        // which activity a tap opens without firing it.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void withoutThePermissionNothingIsPosted() {
        app.start();
        Application context = RuntimeEnvironment.getApplication();

        context.sendBroadcast(new Intent(context, GameNotificationReceiver.class));
        app.idle();

        assertNull(shadowOf(notificationManager()).getNotification(1));
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
