/*
 * Handles one start request by collapsing the status bar, moving the stored choice "select_button"
 * through 7, 8 and 9, and then starting the app's helper services. State is passed through the
 * "rotation_new" preferences file: the old choice is copied to "tsunagi", "kirikaetyuu" is set,
 * and with per-app saving the current app's entry is written. On API 26 and later it first posts a
 * minimal foreground notification. It stops itself at the end of every start, so each request is a
 * single pass through onStartCommand.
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

public class ResetService7 extends Service{

    NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    Intent stopIntent;
    /**
     * Same channel id and notification id 111111 as ResetService8, so both services post into one
     * channel and replace the same notification.
     */
    String channelId = "my_channel_id_0111111";
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    
    /**
     * Builds the notification that startForeground needs. On API 26 and later, a service launched
     * with startForegroundService must call startForeground soon after it starts. From
     * onStartCommand this is only reached on API 26+.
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

            // Creating a channel whose id already exists keeps the settings the user has changed,
            // so repeating this on every start does not reset them.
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
            // Tapping the notification opens NotifiSettingActivity100. Request code 0 with the
            // same intent resolves to the same PendingIntent on each call.
            PendingIntent p = PendingIntent.getActivity(this.getApplicationContext(), 0, stopIntent, 0);
            builder.f(p);
        }

        // The fixed id 111111 means repeated starts update one notification rather than adding
        // more.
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
        // The hidden StatusBarManager method is named collapse up to API 16 and collapsePanels
        // after that. It is reached by reflection, and any failure, including a missing method, is
        // ignored so the rest of the reset still runs.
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

        // Every int read from this file below defaults to 2 when the key is missing.
        SharedPreferences pref = getSharedPreferences("rotation_new",MODE_MULTI_PROCESS);

        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundNotification();
        }

        SharedPreferences.Editor editor = pref.edit();

        // Saves the choice being replaced under "tsunagi" before it is overwritten. Both writes
        // share one editor, so they land together on apply.
        editor.putInt("tsunagi",(int)pref.getInt("select_button",2));
        int pp;
        // When "notifi_layout" is 3, the choice resets to 7. Otherwise, if "current" is 7, 8 or 9,
        // the choice cycles 7 to 8, 8 to 9, and anything else (9 included) to 7; for any other
        // "current" it resets to 7. For example, current 8 and select_button 8 give 9, and the
        // next start then gives 7.
        if(pref.getInt("notifi_layout",2) == 3){
            pp = 7;
        }else{
            if(pref.getInt("current",2) == 7 || pref.getInt("current",2) == 8 || pref.getInt("current",2) == 9){
                if(pref.getInt("select_button", 2) == 7){
                    pp =  8;
                } else if(pref.getInt("select_button", 2) == 8){
                    pp =  9;
                } else {
                    pp =  7;
                }
            }else{
                pp = 7;
            }
        }
        editor.putInt("select_button",pp);

        editor.putBoolean("kirikaetyuu",true);
        // apply updates the in-memory values at once, so the reads of "select_button" below
        // already see pp.
        editor.apply();

        // Runs only when both per-app flags are on and "current_is_homeapp" is false. The app
        // named by "current_app_name" (default "test") gets 5, 6 or 7 for choice 7, 8 or 9; for
        // example, pp 8 stores 6. Because pp is always 7, 8 or 9, exactly one of the three writes
        // runs.
        if(pref.getBoolean("app_betsu",false) && pref.getBoolean("per_app_rotation_auto_save",false) && !pref.getBoolean("current_is_homeapp",false)) {
        SharedPreferences.Editor app = pref.edit();
        if(pref.getInt("select_button",2) == 7) {
            app.putInt(pref.getString("current_app_name", "test"), 5);
        }
        if(pref.getInt("select_button",2) == 8) {
            app.putInt(pref.getString("current_app_name", "test"), 6);
        }
        if(pref.getInt("select_button",2) == 9) {
            app.putInt(pref.getString("current_app_name", "test"), 7);
        }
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


            // With "lock" set, Access is started twice: first with "stop_access" true, then again
            // below without the extra. RotationService is started only when "lock" is off.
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

        // MainActivityNew is brought up again only when "main_hyoujityuu" is true.
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service.
        if(pref.getBoolean("main_hyoujityuu",false)) {
            Intent intent88 = new Intent(getApplicationContext(), MainActivityNew.class);
            intent88.setFlags(intent88.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent88);
        }

        try {
            // Stops once all requests have been sent. START_NOT_STICKY keeps the system from
            // recreating the service after a kill unless a new request arrives.
            stopSelf();
        } catch (Exception e) {
            e.getStackTrace();
        }
        return START_NOT_STICKY;
    }

}
