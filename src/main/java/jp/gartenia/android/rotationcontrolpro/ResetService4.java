/*
 * Runs one reset pass that moves the selection among buttons 4, 5 and 6. It collapses the status
 * bar panel and, on Android O and later, goes foreground with a minimum-priority notification. It
 * then picks the next button from "notifi_layout", "current" and the old "select_button", and
 * saves the old one as "tsunagi". The matching value is saved for the current app, then the helper
 * services are started. Last, the service stops itself. The new selection is applied before it is
 * read back for the per-app value, so that order must stay. START_NOT_STICKY keeps the system from
 * recreating the service after it is killed.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.app.Notification;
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

public class ResetService4 extends Service {
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    Intent settingsIntent;
    String channelId = "my_channel_id_0111111";

    /**
     * Creates or refreshes the shared channel, then shows notification 111111 as the foreground
     * notification.
     */
    public void startNotificationForeground() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //通知チャネル
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.ff2), NotificationManager.IMPORTANCE_MIN);
            channel.setDescription(getString(R.string.ff3));
            // Configure the notification channel.
            channel.enableLights(false);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        try{
            notificationBuilder=null;
            settingsIntent=null;
        }catch (Exception e){
            e.getStackTrace();
        }
        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setWhen(0L);
        notificationBuilder.setSmallIcon(R.drawable.small_button_icon);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        // When onStartCommand calls this, it only runs on O and later, so the title, text and tap
        // intent are always set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setContentTitle(getString(R.string.ff4));
            notificationBuilder.setContentText(getString(R.string.ff5));
            settingsIntent = new Intent(getApplicationContext(), NotifiSettingActivity100.class);
            PendingIntent pendingIntent=PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, 0);
            notificationBuilder.setContentIntent(pendingIntent);

        }

        //Notificationオブジェクト生成
        Notification notification = notificationBuilder.build();
        startForeground(111111, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // collapse the status bar panel via reflection
        try{
            // API levels above 16 call collapsePanels and older ones call collapse. Any reflection
            // failure is swallowed so the reset still continues.
            if (Build.VERSION.SDK_INT > 16) {
                Object sbservice = getSystemService( "statusbar" );
                Class<?> statusbarManager = Class.forName( "android.app.StatusBarManager" );
                Method showsb = statusbarManager.getMethod( "collapsePanels" );
                showsb.setAccessible(true);
                showsb.invoke( sbservice );
            } else {
                Object sbservice = getSystemService( "statusbar" );
                Class<?> statusbarManager = Class.forName( "android.app.StatusBarManager" );
                Method showsb = statusbarManager.getMethod( "collapse" );
                showsb.setAccessible(true);
                showsb.invoke( sbservice );
            }}catch(Exception e){}

        SharedPreferences perf = getSharedPreferences("rotation_new",Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = perf.edit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startNotificationForeground();
        }
        // perf does not reflect pending editor values, so this line and the checks below read the
        // selection from before this pass (default 2).
        editor.putInt("tsunagi",perf.getInt("select_button",2));
        // cycles 4 -> 5 -> 6 -> 4 while one of them is current
        if(perf.getInt("notifi_layout",2)!=3){
            // For example, with notifi_layout 2, current 5 and select_button 5, the result is 6.
            // With select_button 6 or 0, it falls to the else and writes 4. When current is
            // outside 4 to 6, or notifi_layout is 3, the result is always 4.
            if(perf.getInt("current",2)==4||perf.getInt("current",2)==5||perf.getInt("current",2)==6) {
                if(perf.getInt("select_button",2)==4){
                    editor.putInt("select_button",5);
                }else if(perf.getInt("select_button",2)==5){
                    editor.putInt("select_button",6);
                }else{
                    editor.putInt("select_button",4);
                }
            }else{
                editor.putInt("select_button",4);
            }}else{
            editor.putInt("select_button",4);
        }
        editor.putBoolean("kirikaetyuu", true);
        editor.apply();
        // Per-app saving needs all three flags. If current_app_name is absent, the key is "test".
        if (perf.getBoolean("app_betsu", false) && perf.getBoolean("per_app_rotation_auto_save", false) && !perf.getBoolean("current_is_homeapp", false)) {
            SharedPreferences.Editor editor2 = perf.edit();
            // apply updates the in-memory values at once, so perf now returns the new selection.
            // It is always 4, 5 or 6, so exactly one of the branches below runs. They store 2, 3
            // or 4.
            if(perf.getInt("select_button",2)==4){
            editor2.putInt(perf.getString("current_app_name", "test"),2);
        }
            if(perf.getInt("select_button",2)==5){
                editor2.putInt(perf.getString("current_app_name", "test"),3);
            }
            if(perf.getInt("select_button",2)==6){
                editor2.putInt(perf.getString("current_app_name", "test"),4);
            }

            editor2.putBoolean("app_betsu_jikkoutyuu",true);
            editor2.apply();
        }
        try {
            startService(new Intent(this.getApplicationContext(), TsunagiService.class));
        }catch (Exception e){
            e.getStackTrace();
        }
        // With lock on, Access first gets a request carrying stop_access and then a plain start
        // below. With lock off, RotationService is started instead.
        if (perf.getBoolean("lock", false)) {
            try {
                Intent accIntent = new Intent(this.getApplicationContext(), Access.class);
                accIntent.putExtra("stop_access", true);
                accIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(accIntent);
            }catch(Exception e){
                e.getStackTrace();
            }
        }
        if(!perf.getBoolean("lock",false)) {
            try {
                startService(new Intent(this.getApplicationContext(), RotationService.class));
            }catch (Exception e){
                e.getStackTrace();
            }
        }else{
            try {
                startService(new Intent(this.getApplicationContext(), Access.class));
            }catch (Exception e){
                e.getStackTrace();
            }
        }
        try {
            startService(new Intent(this.getApplicationContext(), NotifiService.class));
        }catch (Exception e){
            e.getStackTrace();
        }
        // Reopens MainActivityNew when main_hyoujityuu is set. NEW_TASK is needed to start an
        // activity from a service context.
        if(perf.getBoolean("main_hyoujityuu",false)){
            Intent intent2 = new Intent(this.getApplicationContext(),MainActivityNew.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);

        }

        try{
            // The service stops right after sending its start requests. The services it started
            // keep running on their own.
            stopSelf();
        }catch(Exception e){
            e.getStackTrace();

        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
