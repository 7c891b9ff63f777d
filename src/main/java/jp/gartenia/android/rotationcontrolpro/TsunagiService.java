/*
 * Briefly shows a small overlay window that cannot take focus or touches, whose window requests a
 * screen orientation chosen by the stored "tsunagi" setting, and then stops itself half a second
 * later. onStartCommand posts the foreground notification on Android O and later, refreshes the
 * overlay permission, builds and adds the window once per service instance, and schedules the
 * stop. onDestroy then removes the view through the same windowManager and overlayView fields that
 * onStartCommand filled. If overlays are not allowed, no window is added and the service stops at
 * once.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import jp.gartenia.android.rotationcontrol.R;

public class TsunagiService extends Service {

    String channelId = "my_channel_id_0111111";
    Intent notifyIntent;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    View overlayView = null;//表示されている画面
    WindowManager windowManager = null;
    WindowManager.LayoutParams layoutParams = null;
    LayoutInflater layoutInflater = null;
    /**
     * Starts true so that below Android M, where updateOverlayPermission never changes it, the
     * overlay is always attempted.
     */
    boolean overlayAllowed = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs from the delayed Handler callback, so any exception from stopSelf is caught here
     * instead of reaching the main looper.
     */
    private void stopSelfSafely() {
        try {
            stopSelf();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public void createNotification() {

        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same channel id and the same foreground id 111111 as WidgetService, so both
            // services share one notification channel.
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
        notificationBuilder.n(0);
        notificationBuilder.m(R.drawable.small_button_icon);
        notificationBuilder.l(NotificationCompat.PRIORITY_MIN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.h(getString(R.string.ff4));
            notificationBuilder.g(getString(R.string.ff5));
            notifyIntent =
                    new Intent(getApplicationContext(), NotifiSettingActivity100.class);

            PendingIntent pendingIntent =
                    PendingIntent.getActivity(
                            getApplicationContext(),
                            0,
                            notifyIntent,
                            0
                    );

            notificationBuilder.f(pendingIntent);
        }

        // Makes the service a foreground service, using the builder prepared above.
        startForeground(111111, notificationBuilder.a());

    }

    public void updateOverlayPermission() {
        try {
            //APIレベル23以上はオーバーレイの許可が必要
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Below Android M the field keeps its last value, which is true unless it was
                // changed earlier.
                overlayAllowed = Settings.canDrawOverlays(this);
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
        try {
            // onStartCommand builds the notification only on Android O and later, so below O the
            // builder is still null here and it is built at this point.
            if (notificationBuilder == null) {
                createNotification();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        try {
            // If the overlay was never added because permission was missing, windowManager is
            // still null and the exception from this call is caught and ignored.
            windowManager.removeView(overlayView);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        SharedPreferences preferences;
        try {
            // Uses the "rotation_new" preference file that WidgetService also reads and writes.
            preferences = getSharedPreferences("rotation_new", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotification();
            }
            updateOverlayPermission();
            //オーバーレイを出す許可が出ている場合
            if (overlayAllowed) {
                // The window is built only when layoutInflater is still null, so a second start of
                // the same instance within the 500 ms does not add a second view; it only
                // schedules another stop.
                if (layoutInflater == null) {
                    layoutInflater = LayoutInflater.from(this);
                    //APIレベルに応じてLayoutParamsのtypeを変える必要あり
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //android8以上ならtypeをtypeapplicationoverlayに
                        layoutParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                PixelFormat.TRANSLUCENT);//半透明
                    } else {
                        //android7以下はtypesystemalertに
                        layoutParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                PixelFormat.TRANSLUCENT);//半透明
                    }

                    // Each stored "tsunagi" value maps to one screenOrientation value, and the
                    // default is 1 when the key is absent. For example, a stored 5 gives 8 and a
                    // stored 2 gives 4. Values 1, 3 or any value not listed leave the orientation
                    // at the LayoutParams default.
                    if (preferences.getInt("tsunagi", 1) == 0) {
                        layoutParams.screenOrientation = -1;
                    }
                    if (preferences.getInt("tsunagi", 1) == 2) {
                        layoutParams.screenOrientation = 4;
                    }
                    if (preferences.getInt("tsunagi", 1) == 4) {
                        layoutParams.screenOrientation = 0;
                    }
                    if (preferences.getInt("tsunagi", 1) == 5) {
                        layoutParams.screenOrientation = 8;
                    }
                    if (preferences.getInt("tsunagi", 1) == 6) {
                        layoutParams.screenOrientation = 6;
                    }
                    if (preferences.getInt("tsunagi", 1) == 7) {
                        layoutParams.screenOrientation = 1;
                    }

                    if (preferences.getInt("tsunagi", 1) == 8) {
                        layoutParams.screenOrientation = 9;
                    }

                    if (preferences.getInt("tsunagi", 1) == 9) {
                        layoutParams.screenOrientation = 7;
                    }

                    // Pins the wrap-content view to the bottom-left corner.
                    layoutParams.gravity = Gravity.START | Gravity.BOTTOM;//左下に

                    windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

                    //表示させるレイアウト指定
                    overlayView = layoutInflater.inflate(R.layout.rotation, null);

                    // Adding the window is what applies the chosen screenOrientation while the
                    // view is shown.
                    windowManager.addView(overlayView, layoutParams);
                }

                //0.5秒後にサービスを停止してオーバーレイを消す
                new Handler().postDelayed(() -> stopSelfSafely(), 500);

            } else {
                try {
                    //オーバーレイ消す
                    stopSelf();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
        // Not sticky: once stopped or killed, the service is not recreated without a new start
        // request.
        return START_NOT_STICKY;
    }
}
