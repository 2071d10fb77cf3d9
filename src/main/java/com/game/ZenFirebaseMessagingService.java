/*
 * Receives Firebase Cloud Messaging messages and turns the data payload into a notification. The
 * "message" value becomes the title, the "image" URL is downloaded into a bitmap used as both
 * large icon and big picture, and "AnotherActivity" rides as an extra on the intent that opens the
 * launcher activity on tap. The payload is logged first, and the download runs on the thread that
 * delivers the message.
 */
package com.game;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.leaf.kenru.escape.dungeon.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZenFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Bitmap of the most recent message; null when its download failed.
     */
    Bitmap lastImage;

    private void showNotification(String message, Bitmap image, String anotherActivity) {
        Intent intent;



            // A tap opens AndroidLauncher; CLEAR_TOP removes activities above an existing instance
            // instead of stacking another one.
            intent = new Intent(this, AndroidLauncher.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        intent.putExtra("AnotherActivity", anotherActivity);

        PendingIntent pendingIntent;
        // Android 12 and above requires an explicit mutability flag, and there the intent is
        // mutable; older versions get a one-shot immutable intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(
                    this,
                    0 /* Request code */,
                    intent,
                    PendingIntent.FLAG_MUTABLE
            );
        } else {
            pendingIntent = PendingIntent.getActivity(
                    this,
                    0 /* Request code */,
                    intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
            );
        }
        // The same channel id is used for the builder and for the channel created below, so the
        // notification is posted to that channel.
        String channelId = this.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setLargeIcon(image)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(message)
                        .setContentTitle(message)
                        .setStyle(
                                new NotificationCompat.BigPictureStyle()
                                        .bigPicture(image))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not make a second one, so repeating
            // this on every message is harmless.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new notification replaces the one shown before.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("ZenFirebaseMsgService", "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("ZenFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("ZenFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Missing keys give null; a null image URL makes downloadBitmap return null, and the
        // notification is then shown without a picture.
        String message = remoteMessage.getData().get("message");
        String image = remoteMessage.getData().get("image");
        String anotherActivity = remoteMessage.getData().get("AnotherActivity");
        lastImage = downloadBitmap(image);
        showNotification(message, lastImage, anotherActivity);
    }

    /**
     * Returns null on any failure, including a null or malformed URL; the stream is closed after
     * decoding, which releases the connection.
     */
    public Bitmap downloadBitmap(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
