/*
 * Holds the screen in a chosen orientation for a short moment by adding an overlay view whose
 * window layout params carry a screenOrientation read from the "tsunagi" preference.
 * onStartCommand posts a minimum-priority foreground notification on Android O and later, checks
 * overlay permission, and adds the view once per service instance. It then schedules stopSelf
 * after 500 ms, and onDestroy removes the view, so the overlay lasts about half a second. Without
 * overlay permission the service stops at once.
 */
package jp.gartenia.android.rotationcontrol;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

public class TsunagiService extends Service {
	private SharedPreferences prefs = null;
	NotificationCompat.Builder notificationBuilder;
	NotificationManager notificationManager;
	/**
	 * Used both to create the notification channel and to build the notification; the two must
	 * match on O and later.
	 */
	String channelId = "my_channel_id_0111111";
	Intent settingsIntent;
	View overlayView = null;
	WindowManager windowManager = null;
	WindowManager.LayoutParams layoutParams = null;
	LayoutInflater inflater = null;
	/**
	 * Starts true so that on versions before M, where no runtime overlay check happens, the
	 * overlay is still added.
	 */
	boolean canDrawOverlay=true;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * On O and later, registers a minimum-importance channel with lights, vibration and badge off;
	 * the vibration pattern is stored but turned off right after. It then builds the notification
	 * and calls startForeground.
	 */
	public void showForegroundNotification() {
		notificationManager =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.ff2), NotificationManager.IMPORTANCE_MIN);
            channel.setDescription(getString(R.string.ff3));
			// 通知ライトを無効化
			channel.enableLights(false);
			// LED色を設定
			channel.setLightColor(Color.RED);
			// バイブレーションパターン
			long[] vibrationPattern = {0, 1000, 500, 1000};
			channel.setVibrationPattern(vibrationPattern);
			// 通知時バイブを無効化
			channel.enableVibration(false);
			// ドット表示を無効化
			channel.setShowBadge(false);
			// チャンネル登録
            notificationManager.createNotificationChannel(channel);
		}
		 
		try{
			notificationBuilder = null;
			settingsIntent = null;
		}catch(Exception e){
			e.getStackTrace();
		}
		 
		notificationBuilder = new NotificationCompat.Builder (this,channelId);
		// A timestamp of 0 is set explicitly here instead of the posting time.
		notificationBuilder.setWhen(0);
		notificationBuilder.setSmallIcon(R.drawable.small_button_icon);
		notificationBuilder.setPriority(Notification.PRIORITY_MIN);
		 
		// Title, text and a tap action that opens NotifiSettingActivity100 are added only on O and
		// later; before O the notification carries just the small icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		    notificationBuilder.setContentTitle(getString(R.string.ff4));
		    notificationBuilder.setContentText((CharSequence) getString(R.string.ff5));
		    settingsIntent = new Intent(getApplicationContext(),NotifiSettingActivity100.class);
		    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,settingsIntent, 0);
		    notificationBuilder.setContentIntent(pendingIntent);
		}
		 
        startForeground(111111,notificationBuilder.build());
	}
	
	/**
	 * Stores its answer in canDrawOverlay instead of returning it; onStartCommand reads that field
	 * right after the call.
	 */
	public void checkOverlayPermission(){
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			    if (!Settings.canDrawOverlays(this)) {    // 他のアプリの上に表示する設定の完了を判定
			        canDrawOverlay=false;
			    }else{
			    	canDrawOverlay=true;
			    }
			}
		}catch(Exception e){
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
		try{
			// Before O, onStartCommand never builds the notification, so the builder is still null
			// here and the notification is posted at this point.
			if(notificationBuilder==null){
				showForegroundNotification();
			}
		}catch(Exception e){
			e.getStackTrace();
		}
		try {
				// Takes away the overlay that onStartCommand added; if no view was added, the
				// failure is caught.
				windowManager.removeView(overlayView);	
		} catch (Exception e){
			e.getStackTrace();
		}
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		try{
		prefs = getSharedPreferences("rotation_new",MODE_MULTI_PROCESS);
		
		// On O and later the foreground notification is posted before any overlay work.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	    	showForegroundNotification();
	    }

		checkOverlayPermission();
		
		if(canDrawOverlay){
			// The inflater is null only on the first start of this service instance, so the view
			// is added once; later starts only schedule another stopSelf.
			if (inflater == null) {
				inflater = LayoutInflater.from(this);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// O and later need TYPE_APPLICATION_OVERLAY for app overlays, while older
					// versions use TYPE_SYSTEM_ALERT. With these flags the window takes no touches
					// or focus, so input goes to the app below.
					layoutParams = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
							WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							PixelFormat.TRANSLUCENT);
				}else{
					layoutParams = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
							WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							PixelFormat.TRANSLUCENT);	
				}
				// Maps "tsunagi" to an orientation: 0 unspecified, 2 sensor, 4 to 6 landscape
				// variants, 7 to 9 portrait variants. Any other value, such as the default 1 or 3,
				// matches no branch and leaves the layout params' default.
				if(prefs.getInt("tsunagi", 1)==0){
					layoutParams.screenOrientation =ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
				}
				if(prefs.getInt("tsunagi", 1)==2){
					layoutParams.screenOrientation =ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				}
				if(prefs.getInt("tsunagi", 1)==4){
					layoutParams.screenOrientation =ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
				if(prefs.getInt("tsunagi", 1)==5){
					layoutParams.screenOrientation =ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
				if(prefs.getInt("tsunagi", 1)==6){
					layoutParams.screenOrientation =ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				}
				if(prefs.getInt("tsunagi", 1)==7){
					layoutParams.screenOrientation =ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
				if(prefs.getInt("tsunagi", 1)==8){
					layoutParams.screenOrientation =ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				}
				if(prefs.getInt("tsunagi", 1)==9){
					layoutParams.screenOrientation =ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				}

				// 画面の左下に表示させます。
				layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
				// WindowManagerの取得
				windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
				// Viewの生成と配置
				overlayView = inflater.inflate(R.layout.rotation, null);
				windowManager.addView(overlayView, layoutParams);
			}
			// The overlay lives only until this stopSelf fires, after which onDestroy removes the
			// view.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
						stopSelf();
					}catch(Exception e){
						e.getStackTrace();
					}
				}
			}, 500);
		}else{
			try{
				stopSelf();
			}catch(Exception e){
				e.getStackTrace();
			}
		}
		
		}catch(Exception e){
			e.getStackTrace();
		}
		// 2 is Service.START_NOT_STICKY, so the system does not recreate this service after
		// killing it.
		return 2;
	}
	
}
