/*
 * Posts a minimal foreground notification, then starts NotifiService. Each start command rebuilds
 * the channel and the notification and calls startForeground with id 999. Destroying the service
 * removes that notification. START_NOT_STICKY means the system does not recreate the service after
 * killing it unless a new start arrives.
 */
package jp.gartenia.android.rotationcontrol;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class NotifiPhantomService extends Service {
	NotificationManager nm ;
	/**
	 * The same id names the channel and the builder's target channel, so the two must agree.
	 */
	String channelId = "my_channel_id_01";
	NotificationCompat.Builder builder;
	public void showForegroundNotification() {
		 nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
  	// Channels exist only from API 26, and creating one again with the same id does not add a
  	// second channel.
  	if (Build.VERSION.SDK_INT >= 26) {
      NotificationChannel channel = new NotificationChannel(channelId,"Rotation Control", NotificationManager.IMPORTANCE_MIN);
          channel.setDescription("Rotation Control");
          channel.enableLights(false);
          channel.setLightColor(Color.RED);
          channel.setVibrationPattern(new long[]{0,1000, 500, 1000});
          channel.enableVibration(false);
          channel.setShowBadge(false);
          nm.createNotificationChannel(channel);
      }
    
		try {
			builder = null;
		} catch (Exception e) {
			e.getStackTrace();
		}
		builder = new NotificationCompat.Builder(this,channelId);
        // icon 
     		builder.setSmallIcon(R.mipmap.notifi_auto);
	 builder.setPriority(NotificationCompat.PRIORITY_MIN);
		Notification notification = builder.build();
		// Id 999 keeps this notification apart from the 111111 one that PermissionAutobackService
		// posts.
		startForeground(999, notification);
		Intent intent = new Intent(getApplicationContext(), NotifiService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(intent);
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
		stopForeground(true);
		}catch(Exception e){e.getStackTrace();}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		showForegroundNotification();
		return START_NOT_STICKY;
	}
}
