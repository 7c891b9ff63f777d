/*
 * Posts a high-importance foreground notification and then shuts down the app's other services.
 * RotationService starts it once after the trial runs out. onStartCommand opens "rotation_new",
 * clears "dousatyuu" and only then calls startTrialNotification, which reads those preferences, so
 * that order is required. Tapping the notification starts TrialService2.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import jp.gartenia.android.rotationcontrol.R;

public class TrialService extends Service {

    NotificationManager notificationManager;
    /**
     * A separate channel from RotationService's lets this one have its own, higher importance.
     */
    String channelId = "my_channel_id_0200";
    NotificationCompat.Builder notificationBuilder;
    Intent settingsIntent;
    private SharedPreferences prefs = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void startTrialNotification() {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); // システムのNotificationManagerを取得

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {   //Androidのバージョンに応じてやり方が変わる為分岐させる
            // IMPORTANCE_HIGH, unlike RotationService's minimum channel, lets this notice show as
            // a heads-up notification; te240 serves as both name and description.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.te240),
                    NotificationManager.IMPORTANCE_HIGH);

            channel.setDescription(getString(R.string.te240));  //チャンネルの説明文
            channel.enableLights(false); //通知時にLEDを光らせる設定
            channel.setLightColor(Color.RED); //LEDの色
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000}); //バイブレーションパターン
            channel.enableVibration(false);  //バイブレーションを有効か設定
            channel.setShowBadge(false);

            notificationManager.createNotificationChannel(channel);  //チャンネルを登録
        }

        try {

            notificationBuilder = null;

        } catch (Exception e) {

            e.getStackTrace();

        }

        notificationBuilder = new NotificationCompat.Builder(this, channelId);

        notificationBuilder.m(R.drawable.small_button_icon);

        notificationBuilder.l(Notification.PRIORITY_MAX);

        notificationBuilder.n(0);

        notificationBuilder.k(true);

        notificationBuilder.d(true);

        notificationBuilder.h(getString(R.string.te240));
        notificationBuilder.g(getString(R.string.te230));

        settingsIntent = new Intent(getApplicationContext(), TrialService2.class); //通知をタップした際に起動するサービスの指定
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same intent, so only the
        // latest notification's tap works; the tap starts TrialService2 as a service.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(),
                0,
                settingsIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.f(pendingIntent);

        // Id 200 differs from RotationService's 111111, so neither notification replaces the
        // other.
        startForeground(200, notificationBuilder.a());

        // ロック機能を使っている場合は、アクセスサービスにストップ指令、そうでない場合はサービスを終了させる
        if (!prefs.getBoolean("lock", false)) {
            // ロック機能を使用していない場合
            try {
                // With "lock" unset or false, RotationService is stopped, and its onDestroy
                // removes the overlay; with it set, Access is started with "stop_access" true
                // instead.
                stopService(new Intent(getApplicationContext(), RotationService.class));
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else {
            // ロック機能を使用している場合
            // アクセスサービスに停止を指示する
            try {
                Intent i100 = new Intent(getApplicationContext(), Access.class);
                i100.putExtra("stop_access", true);
                i100.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(i100);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        // 通知ランチャーを終了
        try {

            stopService(new Intent(getApplicationContext(), NotifiService.class));

        } catch (Exception e) {

            e.getStackTrace();

        }

        // ユーザー補助による検知を使わない場合は検知サービスを終了
        try {
            // The default is true, so DetectService is stopped only when "detect_by_accessibility"
            // is explicitly false.
            if (!prefs.getBoolean("detect_by_accessibility", true)) {
                stopService(new Intent(getApplicationContext(), DetectService.class));
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        prefs = getSharedPreferences("rotation_new", Activity.MODE_MULTI_PROCESS);

        // 動作中フラグを解除しておく
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("dousatyuu", false);
            editor.apply();
        }

        startTrialNotification();

        // START_STICKY, so the system restarts this service after its process is killed.
        return 1;
    }
}
