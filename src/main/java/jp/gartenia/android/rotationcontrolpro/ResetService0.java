/*
 * Runs one reset pass for each start request. It closes system dialogs and, on Android O and
 * later, goes foreground with a minimum-priority notification. It then saves the previous button
 * selection as "tsunagi", sets "select_button" to 0 in the "rotation_new" preferences, starts the
 * helper services and stops itself. onStartCommand calls startNotificationForeground before it
 * writes any preference or starts any other service. The other components receive state through
 * that preference file, not through fields. START_NOT_STICKY means the system does not recreate
 * the service after it is killed.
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

import jp.gartenia.android.rotationcontrol.R;

public class ResetService0 extends Service {
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    Intent settingsIntent;
    String channelId = "my_channel_id_0111111";

    /**
     * Creates or refreshes the channel, then shows notification 111111 as the foreground
     * notification. ResetService2, 4 and 5 use the same channel id and notification id.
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
            // Tapping the notification opens NotifiSettingActivity100.
            PendingIntent pendingIntent=PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, PendingIntent.FLAG_IMMUTABLE);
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

        try {
            // Asks the system to close open dialogs and the shade. A failed broadcast is ignored
            // so the reset still goes on.
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }catch(Exception e){
            e.getStackTrace();
        }

        SharedPreferences perf = getSharedPreferences("rotation_new",Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = perf.edit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startNotificationForeground();
        }
        // The editor's pending changes do not reach perf until apply. So "tsunagi" gets the
        // selection from before this reset, or 0 if none was stored.
        editor.putInt("tsunagi",perf.getInt("select_button",0));
        editor.putInt("select_button",0);
        editor.putBoolean("kirikaetyuu", true);
        editor.apply();
        // Stores 0 under the current app's name only when all three flags allow it. If
        // current_app_name is absent, the key written is "test".
        if (perf.getBoolean("app_betsu", false) && perf.getBoolean("per_app_rotation_auto_save", false) && !perf.getBoolean("current_is_homeapp", false)) {
            SharedPreferences.Editor editor2 = perf.edit();
            editor2.putInt(perf.getString("current_app_name", "test"),0);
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
            // The service stops as soon as its start requests are sent. Services it started are
            // not stopped by this.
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
