/*
 * Starts the messaging service with the intent action that message delivery uses and the text in
 * the "message" extra. It checks that the text becomes the title of the notification with id 0,
 * and that the notification's content intent targets AndroidLauncher.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZenFirebaseMessagingServiceTest {
    @Test
    public void aMessagePostsANotificationThatOpensTheGame() {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender").putExtra("message", "Daily gift is ready");
        // create must run before startCommand; the flags are 0 and the start id is 1.
        Robolectric.buildService(ZenFirebaseMessagingService.class, intent).create().startCommand(0, 1);

        Context context = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Daily gift is ready", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(AndroidLauncher.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
