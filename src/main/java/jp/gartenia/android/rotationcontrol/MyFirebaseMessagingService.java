/*
 * Receives Firebase Cloud Messaging messages and token updates. onMessageReceived logs the sender
 * and posts a notification only when a message carries both a data payload and a notification
 * part; a notification-only message is just logged here. showNotification builds a notification
 * with the default sound that opens MainActivityNew, creates its channel on API 26+ and posts it.
 * onNewToken logs the new token and passes it to sendTokenToServer.
 */
package jp.gartenia.android.rotationcontrol;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

   /**
    * Replaced on every showNotification call.
    */
   NotificationCompat.Builder notificationBuilder;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // A message with no data payload never reaches showNotification, even when it has a
        // notification part.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            if (remoteMessage.getNotification() != null) {
                showNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody());
            }
        }

        // Logged separately, so a message with both parts is logged and also shown.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);
        sendTokenToServer(token);
    }

    private void sendTokenToServer(String token) {
    }

    /**
     * Posts through the NotificationManager with id 6521, so each new message replaces the previous
     * one, and the notification stays after the service stops.
     * FLAG_ONE_SHOT lets the tap intent fire only once. CLEAR_TOP brings back an existing
     * MainActivityNew and closes the activities above it.
     */
    private void showNotification(String title,String msg) {
        Intent intent = new Intent(this, MainActivityNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // A channel separate from the one the detection service uses for its foreground
        // notification.
        String channelId = "my_channel_id_03";

        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(R.drawable.small_button_icon);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText((CharSequence) msg);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On API 26+ the channel must exist before notify posts to it.
        if (Build.VERSION.SDK_INT >= 26) {
            // Default importance lets the channel play the sound set on the builder.
            NotificationChannel channel = new NotificationChannel(channelId, "message", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(6521,
                notificationBuilder.build());
    }
}
