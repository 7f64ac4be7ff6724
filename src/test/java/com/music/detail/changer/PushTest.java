/*
 * Feeds FirebaseMessagesService two RemoteMessages built from raw bundles and checks what
 * NotificationManager received. The first bundle carries "gcm.n." title and body keys and yields
 * one notification on channel "Default" that opens MainActivity. The second holds only a data key,
 * and the notification count staying at one shows that it posted nothing.
 */
package com.music.detail.changer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J8: a push message becomes a notification on channel "Default" that opens MainActivity; one
 * with no notification part shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void messageBecomesNotificationThatOpensMainScreen() {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "New tags");
        data.putString("gcm.n.body", "Try the album editor");
        FirebaseMessagesService service = Robolectric.setupService(FirebaseMessagesService.class);
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Default", notification.getChannelId());
        assertEquals("New tags", shadowOf(notification).getContentTitle().toString());
        assertEquals("Try the album editor", shadowOf(notification).getContentText().toString());
        // The content intent is a PendingIntent whose saved intent targets MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        Bundle dataOnly = new Bundle();
        dataOnly.putString("tip", "x");
        service.onMessageReceived(new RemoteMessage(dataOnly));
        // Still one notification, so the data-only message added none.
        assertEquals(1, shadowOf(manager).size());
    }
}
