/*
 * Performs the same reset as ResetService7 but always sets the stored choice "select_button" to 8
 * instead of cycling it. It collapses the status bar and, on API 26 and later, posts the shared
 * minimal foreground notification. It then copies the previous choice to "tsunagi", sets
 * "kirikaetyuu" and may record 6 for the current app. Finally it starts TsunagiService, then
 * Access or RotationService depending on "lock", then NotifiService, before stopping itself.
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
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.lang.reflect.Method;

import jp.gartenia.android.rotationcontrol.R;

public class ResetService8 extends Service{

    NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    Intent stopIntent;
    /**
     * Same channel id and notification id 111111 as ResetService7, so the two services share one
     * channel and replace each other's notification.
     */
    String channelId = "my_channel_id_0111111";
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }


    /**
     * Called from onStartCommand only on API 26+. A service launched there with
     * startForegroundService must call startForeground soon after it starts.
     */
    public void startForegroundNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.ff2), NotificationManager.IMPORTANCE_MIN);
            channel.setDescription(getString(R.string.ff3));
            channel.enableLights(false);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(false);

            channel.setShowBadge(false);

            // Recreating an existing channel id keeps the user's changed settings.
            notificationManager.createNotificationChannel(channel);
        }
        try{
            builder = null;
            stopIntent = null;
        }catch(Exception e){
            e.getStackTrace();
        }
        builder = new NotificationCompat.Builder(this,channelId);
        builder.n(0);
        builder.m(R.drawable.small_button_icon);
        builder.l(NotificationCompat.PRIORITY_MIN);


        if (Build.VERSION.SDK_INT >= 26) {
            builder.h(getString(R.string.ff4));
            builder.g(getString(R.string.ff5));
            stopIntent = new Intent(this.getApplicationContext(), NotifiSettingActivity100.class);
            PendingIntent p = PendingIntent.getActivity(this.getApplicationContext(), 0, stopIntent, 0);
            builder.f(p);
        }

        // The fixed id keeps repeated starts to a single notification.
        startForeground(111111,builder.a());
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent,int flags,int startId)
    {
        // Uses reflection on the hidden StatusBarManager: collapse up to API 16, collapsePanels
        // after that. Errors are swallowed so the reset continues.
        if (Build.VERSION.SDK_INT <= 16) {
            try {
                Object statusBarService = getSystemService("statusbar");
                Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                Method collapse = statusbarManager.getMethod("collapse");
                collapse.setAccessible(true);
                collapse.invoke(statusBarService);
            } catch (Exception e) {
            }
        } else {
            try {
                Object statusBarService = getSystemService("statusbar");
                Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                Method collapsePanels = statusbarManager.getMethod("collapsePanels");
                collapsePanels.setAccessible(true);
                collapsePanels.invoke(statusBarService);
            } catch (Exception e) {
            }
        }

        SharedPreferences pref = getSharedPreferences("rotation_new",MODE_MULTI_PROCESS);

        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundNotification();
        }

        SharedPreferences.Editor editor = pref.edit();

        // The previous choice (default 2) is kept in "tsunagi" and replaced by a fixed 8. Both
        // writes are applied together.
        editor.putInt("tsunagi",(int)pref.getInt("select_button",2));
        editor.putInt("select_button",8);
        editor.putBoolean("kirikaetyuu",true);
        editor.apply();
        // The per-app save runs only with both flags on and the current app not the home app. It
        // stores 6 under the name in "current_app_name", the same value ResetService7 writes for
        // choice 8.
        if(pref.getBoolean("app_betsu",false) && pref.getBoolean("per_app_rotation_auto_save",false) && !pref.getBoolean("current_is_homeapp",false)) {
            SharedPreferences.Editor app = pref.edit();
            app.putInt(pref.getString("current_app_name", "test"), 6);
            app.putBoolean("app_betsu_jikkoutyuu",true);
            app.apply();
        }

        try {
            //サービスの起動
            Intent serviceIntent = new Intent(getApplicationContext(),TsunagiService.class);
            startService(serviceIntent);
        } catch (Exception e) {
            e.getStackTrace();
        }

        // When "lock" is set, Access gets a request with "stop_access" and then a plain one.
        // Otherwise RotationService is started instead.
        if(pref.getBoolean("lock",false)) {
            try {
                Intent lk = new Intent(getApplicationContext(), Access.class);
                lk.putExtra("stop_access", true);
                lk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(lk);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }


        if (!pref.getBoolean("lock", false)) {
            try {
                Intent serviceIntent3 = new Intent(getApplicationContext(), RotationService.class);
                startService(serviceIntent3);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }else {
            try {
                Intent lk = new Intent(getApplicationContext(), Access.class);
                startService(lk);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }




        try {
            //サービスの起動
            Intent serviceIntent05 = new Intent(getApplicationContext(),NotifiService.class);
            startService(serviceIntent05);
        } catch (Exception e) {
            e.getStackTrace();
        }

        // Reopens MainActivityNew only if "main_hyoujityuu" is true. A service must add
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if(pref.getBoolean("main_hyoujityuu",false)) {
        Intent intent88 = new Intent(getApplicationContext(), MainActivityNew.class);
        intent88.setFlags(intent88.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent88);
        }

        try {
            // Each start is a single pass. START_NOT_STICKY means the system will not recreate the
            // service after a kill without a new request.
            stopSelf();
        } catch (Exception e) {
            e.getStackTrace();
        }
        return START_NOT_STICKY;
    }

}
