/*
 * Posts a minimum-importance foreground notification on its own channel, then starts NotifiService
 * by name while this service holds foreground status. Each start command repeats the channel setup
 * and the foreground call before it reads the intent. A true "stopservice" extra then stops this
 * service, and START_NOT_STICKY means the system does not recreate it after killing it.
 */
package jp.gartenia.android.rotationcontrolpro.rotation2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import util.ServiceHelper;

import jp.gartenia.android.rotationcontrol.R;

public class NotifiPhantomService extends Service {

	/**
	 * The channel created in startNotificationChannel and the builder that posts to it both use
	 * this id, so the two must stay equal.
	 */
	String channelId = "my_channel_id_01";
	NotificationManager notificationManager;
	PendingIntent pendingIntent;
	NotificationCompat.Builder notificationBuilder;
	Intent intent;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The channel is created first because the notification built below names it by id.
	 */
	public void startNotificationChannel(){

		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Minimum importance, matched by PRIORITY_MIN on the builder for devices without channels.
		NotificationChannel notificationChannel = new NotificationChannel(channelId,"Rotation Control", NotificationManager.IMPORTANCE_MIN);
		notificationChannel.setDescription("Rotation Control");
		notificationChannel.enableLights(false);
		notificationChannel.setLightColor(Color.RED);
		notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
		notificationChannel.enableVibration(false);
		notificationChannel.setShowBadge(false);
		notificationManager.createNotificationChannel(notificationChannel);

		try {
			notificationBuilder = null;
			intent = null;
			pendingIntent = null;
		}catch(Exception e) {e.getStackTrace();}

		notificationBuilder = new NotificationCompat.Builder(this, channelId);
		notificationBuilder.setSmallIcon(R.mipmap.notifi_auto);
		notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
		// Foreground id 999; NotifiService is started only after this call has put the service in
		// the foreground.
		startForeground(999, notificationBuilder.build());
		ServiceHelper.startServiceByName(this, ".rotation2.NotifiService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		startNotificationChannel();

		if (intent != null) {
			try {
				boolean b1 = intent.getBooleanExtra("stopservice", false);
				if (b1) {
					stopSelf();
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
		return START_NOT_STICKY;
	}

}
