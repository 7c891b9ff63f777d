/*
 * Drives the home-screen widget. Each start rebuilds the widget's RemoteViews with an on or off
 * image taken from the stored "dousatyuu" flag. It also makes a tap on the widget restart this
 * same service with the touchAction intent. When a start carries that action, toggleRotation
 * switches the feature off or on by stopping or starting the rotation, notification and detection
 * services. Once the trial period has passed, it instead starts TrialService the first time and
 * changes nothing else. The updated views are then pushed to every widget of WidgetProvider, and
 * the service stops itself. State is kept in the shared "rotation_new" preferences and in two
 * static fields that outlive each service instance.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import jp.gartenia.android.rotationcontrol.Access;
import jp.gartenia.android.rotationcontrol.DetectService;
import jp.gartenia.android.rotationcontrol.NotifiService;
import jp.gartenia.android.rotationcontrol.NotifiSettingActivity100;
import jp.gartenia.android.rotationcontrol.R;
import jp.gartenia.android.rotationcontrol.RotationService;
import jp.gartenia.android.rotationcontrol.TrialService;
import jp.gartenia.android.rotationcontrol.WidgetProvider;

public class WidgetService extends Service {

    String channelId = "my_channel_id_0111111";
    /**
     * Static, so the last permission result is kept across service instances in the process; below
     * Android M it is never changed and stays true.
     */
    static boolean overlayAllowed = true;
    private SharedPreferences preferences = null;

    Intent notifyIntent;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    /**
     * Left empty until onCreate fills it with the package-based action string. onCreate runs
     * before any onStartCommand, so the comparison in onStartCommand sees the real value.
     */
    private static String touchAction = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Changes the remoteViews image but does not push the views to the widget; onStartCommand
     * pushes them after this returns.
     */
    private void toggleRotation(RemoteViews remoteViews) {
        try {
            preferences = getSharedPreferences("rotation_new", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            // Compares the milliseconds elapsed since "reviewtime", the first start that
            // MainActivityNew writes, with trial_period. Example: with trial_period "86400000" and
            // reviewtime set two days earlier, 172800000 > 86400000.
            if ((System.currentTimeMillis() - preferences.getLong("reviewtime", 0)) > Integer.parseInt(getString(R.string.trial_period))) {
                // The flag is written before TrialService starts, so the expiry message is started
                // only on the first tap after expiry. Later taps go straight to stopSelf.
                if (!(preferences.getBoolean("trial_timeout_message_hyoujizumi", false))) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("trial_timeout_message_hyoujizumi", true);
                    editor.apply();
                    //期限切れを伝えるサービスを開始
                    startService(new Intent(getApplicationContext(), TrialService.class));
                }
                // After the trial period no service is started or stopped, and the widget image
                // keeps the state set in onStartCommand.
                stopSelf();
            } else {

                // A true "dousatyuu" means the feature is running, so a tap turns it off. The flag
                // is saved first so that the image set in onStartCommand on the next start shows
                // off.
                if (preferences.getBoolean("dousatyuu", false)) {
                    //キャッシュに入れる（リアルタイム保存）
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("dousatyuu", false);
                    editor.apply();
                    //RotationServiceを終了
                    if (preferences.getBoolean("lock", false) == false) {
                        try {
                            stopService(new Intent(getApplicationContext(), RotationService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    } else {
                        try {
                            Intent intent2 = new Intent(getApplicationContext(), Access.class);
                            intent2.putExtra("stop_access", true);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startService(intent2);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                    //NotifiServiceを終了
                    try {
                        stopService(new Intent(getApplicationContext(), NotifiService.class));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    //DetectServiceを終了
                    try {
                        // DetectService runs only when detection is not done through
                        // accessibility. Because the default is true, it is left alone when the
                        // key is absent.
                        if (!(preferences.getBoolean("detect_by_accessibility", true))) {
                            stopService(new Intent(getApplicationContext(), DetectService.class));
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    //状態を表示するimageviewを設定
                    remoteViews.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_off);
                } else {

                    // checkOverlayPermission may set overlayAllowed to false and show a toast; in
                    // that case nothing is started, "dousatyuu" stays false and the image set
                    // below is off.
                    checkOverlayPermission();
                    if (overlayAllowed) {
                        //キャッシュに入れる（リアルタイム保存）
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("dousatyuu", true);
                        editor.apply();
                        //RotationServiceを開始
                        if (preferences.getBoolean("lock", false) == false) {
                            try {
                                startService(new Intent(getApplicationContext(), RotationService.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        } else {
                            try {
                                startService(new Intent(getApplicationContext(), Access.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                        //NotifiServiceを開始
                        try {
                            startService(new Intent(getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        try {
                            if (!(preferences.getBoolean("detect_by_accessibility", true))) {
                                startService(new Intent(getApplicationContext(), DetectService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                    //状態を表示するimageviewを設定
                    remoteViews.setImageViewResource(R.id.ImageViewId, overlayAllowed ? R.mipmap.widget_on : R.mipmap.widget_off);
                }
                stopSelf();
            }

        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    /**
     * Same channel and foreground notification as in TsunagiService, built here through the
     * builder's named setters.
     */
    public void createNotification() {

        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.ff2), NotificationManager.IMPORTANCE_MIN);
            // Configure the notification channel.
            channel.setDescription(getString(R.string.ff3));
            channel.enableLights(false);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(
                    new long[]{0, 1000, 500, 1000});
            channel.enableVibration(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }

        try {
            notificationBuilder = null;
            notifyIntent = null;
        } catch (Exception e) {
            e.getStackTrace();
        }

        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setWhen(0);
        notificationBuilder.setSmallIcon(R.drawable.small_button_icon);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setContentTitle(getString(R.string.ff4));
            notificationBuilder.setContentText(getString(R.string.ff5));
            notifyIntent =
                    new Intent(getApplicationContext(), NotifiSettingActivity100.class);

            PendingIntent pendingIntent =
                    PendingIntent.getActivity(
                            getApplicationContext(),
                            0,
                            notifyIntent,
                            0
                    );

            notificationBuilder.setContentIntent(pendingIntent);
        }

        // Called on every start on Android O and later, so the service is in the foreground before
        // the widget work runs.
        startForeground(111111, notificationBuilder.build());

    }

    //オーバーレイの権限チェック
    public void checkOverlayPermission() {
        // Below Android M nothing is checked and overlayAllowed keeps its previous value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //オーバーレイの表示を許可されてない場合
            if (!Settings.canDrawOverlays(this)) {
                overlayAllowed = false;
                //トーストで表示
                try {
                    Toast.makeText(getApplicationContext(), getString(R.string.te0), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.getStackTrace();
                }

            } else {
                overlayAllowed = true;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //アクションを決定
        touchAction = getPackageName() + ".intent.ACTION_WIDGET_TOUCH";
    }

    // サービスが終了する時に呼ばれるメソッド
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotification();
        }
        try {
            // A null intent is possible when the system restarts a sticky service; in that case
            // the widget is not updated and the service just stops.
            if (intent != null) {
                // Re-reads the preferences so that the image reflects the "dousatyuu" state
                // current at the time of this start.
                preferences = getSharedPreferences("rotation_new", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

                RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.widget_main);

                //状態に応じて表示するimageviewを設定
                if (preferences.getBoolean("dousatyuu", false)) {
                    //状態を表示するimageviewを設定
                    views.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_on);
                } else {
                    //状態を表示するimageviewを設定
                    views.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_off);
                }

                Intent iIntent = new Intent(this, WidgetService.class);

                iIntent.setAction(touchAction);
                // Builds the same explicit service intent with the touch action each time, so a
                // widget tap restarts this service with that action and reaches the toggle branch
                // below.
                PendingIntent pendingIntent = PendingIntent.getService(this, 0, iIntent, 0);
                views.setOnClickPendingIntent(R.id.widgetview, pendingIntent);

                // Only taps carry touchAction; any other start just refreshes the image and click
                // target.
                if (touchAction.equals(intent.getAction())) {
                    //タッチされたら動作状態を切り替える
                    toggleRotation(views);

                }

                // ウィジェットプロバイダー
                ComponentName thisWidget = new ComponentName(this.getPackageName(), WidgetProvider.class.getName());
                // ウィジェットマネージャ―
                AppWidgetManager manager = AppWidgetManager.getInstance(this);

                // Updating by ComponentName applies the same views to every widget placed from
                // WidgetProvider.
                manager.updateAppWidget(thisWidget, views);
            }

            stopSelf();
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Sticky: if the process is killed, the system may restart the service with a null intent,
        // which the null check above handles.
        return START_STICKY;
    }
}
