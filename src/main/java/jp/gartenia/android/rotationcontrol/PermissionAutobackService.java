/*
 * Waits in the foreground until the user grants one permission, then opens MainActivityNew and
 * stops itself. onStartCommand reads three boolean extras, posts the notification on API 26+,
 * cancels any earlier timer and starts one of three watchers. All watchers share the tick timer
 * and the hand handler. The timer fires every 700 ms from time zero and posts a check, and the
 * first check that finds the permission granted cancels the timer, may write app_betsu, launches
 * the activity and calls stopSelf.
 */
package jp.gartenia.android.rotationcontrol;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

public class PermissionAutobackService extends Service {
	NotificationManager nm;
	NotificationCompat.Builder builder;
	Timer tick;
	Handler hand;
	Intent in1;
	private SharedPreferences pref = null;
	String channelId = "my_channel_id_0111111";
	boolean mot_mode = false;
	boolean acbe_mode = true;
	boolean save_mode = false;
	/**
	 * These flags are static, so any code in the process sees the last value written, and the
	 * checks below overwrite them on each call.
	 */
	static boolean overlay_check = true;
	static boolean accessibilityEnabled = false;
	static boolean koko_mae = false;
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public boolean hasUsageStatsPermission() {
		AppOpsManager appOps = (AppOpsManager)getSystemService(Context.APP_OPS_SERVICE);
		int mode = appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), getPackageName());
		return mode == AppOpsManager.MODE_ALLOWED;
	}
	public void createForegroundNotification() {
		nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
      NotificationChannel channel = new NotificationChannel(channelId,getString(R.string.ff2), NotificationManager.IMPORTANCE_MIN);
          channel.setDescription(getString(R.string.ff3));
          channel.enableLights(false);
          channel.setLightColor(Color.RED);
          channel.setVibrationPattern(new long[]{0,1000, 500, 1000});
          channel.enableVibration(false);
          channel.setShowBadge(false);
          nm.createNotificationChannel(channel);
      }
    
		try {
			builder = null;
			in1 = null;
		} catch (Exception e) {
			e.getStackTrace();
		}
		builder = new NotificationCompat.Builder(this,channelId);
	// Fixes the timestamp at zero instead of the build time.
	builder.setWhen(0);
		// icon 
    builder.setSmallIcon(R.drawable.small_button_icon);
	 builder.setPriority(NotificationCompat.PRIORITY_MIN);
		// From API 26 the notification gets a title, a text and a tap target that opens
		// NotifiSettingActivity100 for this same channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	builder.setContentTitle(getString(R.string.ff4));
	builder.setContentText(getString(R.string.ff5));
	in1 = new Intent(getApplicationContext(), NotifiSettingActivity100.class);
  PendingIntent launchIntent = PendingIntent.getActivity(getApplicationContext(), 0, in1, 0);
    builder.setContentIntent(launchIntent);
	}
		Notification notification = builder.build();
		// Id 111111 differs from NotifiPhantomService's 999, so both notifications can show at
		// once.
		startForeground(111111, notification);
	}
	public void watch1_ForAccessibilityOn() {
		try {
			// The Handler binds to the calling thread's looper, which is the main thread when
			// called from onStartCommand. So the check, startActivity and stopSelf run there, and
			// the Timer thread only posts.
			hand = new Handler();
			tick = new Timer();
			tick.schedule(new TimerTask() {
				@Override
				public void run() {
					hand.post(new Runnable() {
						public void run() {
							try {
								// Checks posted before the cancel can still run afterwards, so
								// tick is null-checked. The save branch writes app_betsu into the
								// rotation_new preferences.
								if (isAccessibilityServiceEnabled() == true) {
									koko_mae = false;
									if (tick != null) {
										tick.cancel();
										tick = null;
									}
									if (save_mode == true) {
										pref = getSharedPreferences("rotation_new",Context.MODE_MULTI_PROCESS);
										android.content.SharedPreferences.Editor editor = pref.edit();
										editor.putBoolean("app_betsu", true);
										editor.apply();
									}
									Intent in = new Intent(getApplicationContext(),MainActivityNew.class);
									in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(in);
									stopSelf();
								}
							} catch (Exception e) {
								e.getStackTrace();
							}
						}
					});
				}
			}, 0, 700);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
	public void watch2_For_UsageStatsOn() {
		try {
			hand = new Handler();
			tick = new Timer();
			tick.schedule(new TimerTask() {
				@Override
				public void run() {
					hand.post(new Runnable() {
						public void run() {
							try {
								if (hasUsageStatsPermission()) {
									koko_mae = false;
									if (tick != null) {
										tick.cancel();
										tick = null;
									}
									if (save_mode == true) {
										// This watcher writes app_betsu into the mute_camera file
										// rather than rotation_new.
										pref = getSharedPreferences("mute_camera",Context.MODE_MULTI_PROCESS);
										android.content.SharedPreferences.Editor editor = pref.edit();
										editor.putBoolean("app_betsu",true);
										editor.apply();
									}
									Intent in = new Intent(getApplicationContext(),MainActivityNew.class);
									in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(in);
									stopSelf();
								}
							} catch (Exception e) {
								e.getStackTrace();
							}
						}
					});
				}
			}, 0, 700);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
	public void watch3_For_Overlay() {
		try {
			hand = new Handler();
			tick = new Timer();
			tick.schedule(new TimerTask() {
				@Override
				public void run() {
					hand.post(new Runnable() {
						public void run() {
							try {
								// The overlay watcher has no save branch, so the save extra has no
								// effect in this mode.
								if (hasOverlayPermission()) {
									koko_mae = false;
									if (tick != null) {
										tick.cancel();
										tick = null;
									}
									Intent in = new Intent(getApplicationContext(),MainActivityNew.class);
									in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(in);
									stopSelf();
								}
							} catch (Exception e) {
								e.getStackTrace();
							}
						}
					});
				}
			}, 0, 700);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
	/**
	 * Returns true only if accessibility is on and some enabled entry belongs to this package.
	 * The setting is a colon-separated list such as "a.b/.S1:c.d/.S2". A null setting is treated
	 * as empty and gives false.
	 */
	public boolean isAccessibilityServiceEnabled() {
		// The static result is reset first, so a disabled setting or an exception returns false
		// rather than a value left from an earlier call.
		accessibilityEnabled=false;
		try {
			ContentResolver resolver = getContentResolver();
			if (Settings.Secure.getInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1)
				return accessibilityEnabled;
			String settings = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
			splitter.setString(settings != null ? settings : "");
			for (String service : splitter) {
				// The trailing slash makes the match exact on the package. With package a.b, the
				// entry a.bc/.S does not match but a.b/.S does.
				if (service.startsWith(getPackageName() + "/")) {
					accessibilityEnabled = true;
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		return accessibilityEnabled;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		pref = getSharedPreferences("rotation_new",Context.MODE_MULTI_PROCESS);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// If no notification was built during this instance, one is built and posted here
			// before the timer is cancelled.
			if (builder == null) {
				createForegroundNotification();
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		try {
			if (tick != null) {
				tick.cancel();
				tick = null;
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		pref = getSharedPreferences("rotation_new",Context.MODE_MULTI_PROCESS);
		if (Build.VERSION.SDK_INT >= 26) {
			createForegroundNotification();
		}
		// Example: with overlay false and detect_by_accessibility absent, that extra defaults to
		// true, so watch1 runs. With overlay true, the other extra is ignored.
		mot_mode = intent.getBooleanExtra("overlay", false);
		acbe_mode = intent.getBooleanExtra("detect_by_accessibility", true);
		save_mode = intent.getBooleanExtra("save", false);
		// tick holds only one timer, so cancelling here stops an earlier start's timer from
		// running alongside the new one.
		if (tick != null) {
			tick.cancel();
			tick = null;
		}
		if (mot_mode == true) {
			watch3_For_Overlay();
		} else {
			if (acbe_mode == true) {
				watch1_ForAccessibilityOn();
			} else {
				watch2_For_UsageStatsOn();
			}
		}
		return START_NOT_STICKY;
	}
	public boolean hasOverlayPermission() {
		// Before API 23 the result is always true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {
				overlay_check = false;
			} else {
				overlay_check = true;
			}
		} else {
			overlay_check = true;
		}
		return overlay_check;
	}
}
