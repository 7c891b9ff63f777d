/*
 * Each start request runs showForegroundNotification, which posts a notification with ID 999 on
 * channel my_channel_id_01 and then starts NotifiService. On API 26 and up, the channel is created
 * first with minimum importance and with lights, vibration and badge turned off; below 26 only the
 * builder's priority applies. onDestroy removes the notification. START_NOT_STICKY keeps the
 * system from recreating the service after it is killed.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import jp.gartenia.android.rotationcontrol.R;

// Foreground service with a minimal notification that also starts NotifiService.
public class NotifiPhantomService extends Service {
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    String channelId = "my_channel_id_01";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void showForegroundNotification() {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose ID already exists does not reset settings the user has
            // changed for it, so repeated starts keep those settings.
            NotificationChannel channel = new NotificationChannel(channelId,"Rotation Control", NotificationManager.IMPORTANCE_MIN);
            channel.setDescription("Rotation Control");
            //通知ライトを点灯するかどうか
            channel.enableLights(false);
            //ライト色
            channel.setLightColor(Color.RED);
            //バイブレーション
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(false);
            //通知ドットを非表示に
            channel.setShowBadge(false);

            notificationManager.createNotificationChannel(channel);
        }

        try{
            notificationBuilder=null;
        } catch (Exception e) {
            e.getStackTrace();
        }
        notificationBuilder = new NotificationCompat.Builder(this,channelId);
        notificationBuilder.setSmallIcon(R.mipmap.notifi_auto);
        // -2 is the value of NotificationCompat.PRIORITY_MIN; only devices below API 26 use it,
        // because channel importance governs later versions.
        notificationBuilder.setPriority(-2); //通知アイコンを非表示に
        // Service Start as a Foreground
        startForeground(999, notificationBuilder.build());


        // NotifiService is started only after startForeground has been called with the
        // notification built above.
        Intent intent = new Intent(getApplicationContext(), NotifiService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        try {
            // Passing true removes the notification as well as leaving the foreground state.
            stopForeground(true);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 通知を表示
        showForegroundNotification();
        return START_NOT_STICKY;
    }
}
