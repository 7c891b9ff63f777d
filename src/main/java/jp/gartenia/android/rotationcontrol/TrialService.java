/*
 * When started, the service clears a stored flag and posts a non-dismissable, high-priority
 * notification whose tap opens a store page. It then stops the rotation and notification services,
 * and stops the detect service too unless accessibility detection is enabled. After five seconds
 * it runs a DelayedTask. showNotification reads prefs, so onStartCommand must assign prefs before
 * calling it.
 */
package jp.gartenia.android.rotationcontrol;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.util.Locale;

public class TrialService extends Service {
	/**
	 * Stays null until onStartCommand assigns it.
	 */
	private SharedPreferences prefs = null;
	
	androidx.core.app.NotificationCompat.Builder notificationBuilder;
	Intent launchIntent;
	/**
	 * The channel created on API 26+ and the builder share this id, so the notification lands in
	 * that channel.
	 */
	String channelId = "my_channel_id_0200";  
	NotificationManager notificationManager;
	
	public void showNotification() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so older versions skip this and rely on
        // the builder's priority instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.te240), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(getString(R.string.te240));
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        
        Notification notification;

        try {
        	notificationBuilder = null;
        } catch (Exception e) {
            e.getStackTrace();
        }
        notificationBuilder = new androidx.core.app.NotificationCompat.Builder(TrialService.this, channelId);

		notificationBuilder.setSmallIcon(R.drawable.small_button_icon);
		// Priority only takes effect below API 26, where there is no channel importance.
		notificationBuilder.setPriority(Notification.PRIORITY_MAX);
		notificationBuilder.setWhen(0L);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setAutoCancel(true);


        notificationBuilder.setContentTitle(getString(R.string.te240));
        notificationBuilder.setContentText(getString(R.string.te230));
        
        Locale systemLocale = getResources().getConfiguration().locale;
    	Uri webpage;
    	// The contains checks catch any locale string with "ja" or "JP". For example, ja_JP gets
    	// the app_jp referrer and en_US gets app.
    	if (systemLocale.equals(Locale.JAPAN) || systemLocale.equals(Locale.JAPANESE) || systemLocale.toString().equals("ja") || systemLocale.toString().equals("ja_JP") || systemLocale.toString().equals("JP") || systemLocale.toString().equals("ja-Jpan-JP") || systemLocale.toString().contains("ja") || systemLocale.toString().contains("JP")){
    		webpage = Uri.parse("market://details?id=com.example.rotationcontrolpro&referrer=app_jp");
    	} else {
    		webpage = Uri.parse("market://details?id=com.example.rotationcontrolpro&referrer=app");
    	}
        launchIntent = new Intent(Intent.ACTION_VIEW, webpage);
		// Starting an activity from a service context requires a new task.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, launchIntent, 0);
		notificationBuilder.setContentIntent(intent);
		notification = notificationBuilder.build();
		
		// Posting again with id 200 replaces the existing notification instead of adding a second
		// one.
		notificationManager.notify(200, notification);
		
		// Each stop is wrapped on its own, so a failure in one does not skip the rest.
		try {
			stopService(new Intent(getApplicationContext(), RotationService.class));
		} catch (Exception e){
			e.getStackTrace();
		}		
		try {
			stopService(new Intent(getApplicationContext(), NotifiService.class));
		} catch (Exception e){
			e.getStackTrace();
		}		
		
		try {
			// With the default of true, DetectService keeps running unless the preference was
			// explicitly set to false.
			if (!prefs.getBoolean("detect_by_accessibility", true)){
				stopService(new Intent(getApplicationContext(), DetectService.class));
			}
		} catch (Exception e){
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
        prefs = getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);

        SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("dousatyuu", false);
		editor.apply();
		
		showNotification();
        
        int delayMillis = 5000;	// 遅延時間（ミリ秒）
        // The handler binds to the looper of the calling thread, which is the main thread in
        // onStartCommand.
        Handler handler = new Handler();
        handler.postDelayed(new DelayedTask(this), delayMillis);
        // After a kill, START_STICKY has the system recreate the service and call onStartCommand
        // again, which repeats this whole sequence.
        return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service can only be started.
		return null;
	}
}
