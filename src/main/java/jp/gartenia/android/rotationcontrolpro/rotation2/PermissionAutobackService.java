/*
 * Waits in the background for one permission to be granted, then opens MainActivityNew and stops.
 * onStartCommand goes foreground, reads the mode extras and picks exactly one waiter. Each waiter
 * polls every 700 ms on a Timer thread and posts the check to a Handler, so the check, any
 * preference write and startActivity run on the handler's thread. The timer field is shared by
 * onStartCommand, the waiters and onDestroy, and cancelling it keeps a single poll loop running.
 */
package jp.gartenia.android.rotationcontrolpro.rotation2;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import permission.PermissionChecker;

import util.ServiceHelper;

import java.util.Timer;
import java.util.TimerTask;

public class PermissionAutobackService extends Service {

	/**
	 * Holds the current poll loop: each waiter replaces it, it is set to null once the permission
	 * is seen, and onDestroy cancels it so polling stops when the service is stopped from outside.
	 */
	Timer timer;
	/**
	 * Created inside the waiter on the calling thread; onStartCommand runs on the main thread, so
	 * posted checks run there.
	 */
	Handler handler;
	boolean overlayMode = false;
	boolean detectByAccessibility = true;
	boolean saveSettings = false;
	boolean systemMode = false;
	private SharedPreferences prefs = null;
	String channelId = "my_channel_id_0111111";
	boolean polling = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		prefs = getSharedPreferences("rotation_new",Context.MODE_MULTI_PROCESS);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}catch(Exception e){e.getStackTrace();}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Goes foreground first with id 111111, the same id that the accessibility and usage-stats
		// waiters post again before stopping.
		startForeground(111111, ServiceHelper.createNotificationBuilder(getApplicationContext()).build());

		if(intent != null) {
			try {
				boolean b1 = intent.getBooleanExtra("stopservice", false);
				if (b1) {
					stopSelf();
				}
			} catch (Exception e) {e.getStackTrace();}
		}

		prefs = getSharedPreferences("rotation_new",Context.MODE_MULTI_PROCESS);
		// Defaults are false for overlay, save and system and true for detect_by_accessibility, so
		// an intent with none of these extras waits for accessibility.
		overlayMode = intent.getBooleanExtra("overlay",false);
		detectByAccessibility = intent.getBooleanExtra("detect_by_accessibility",true);
		saveSettings = intent.getBooleanExtra("save",false);
		systemMode = intent.getBooleanExtra("system",false);
		// Cancels a loop left from an earlier start before a new one is scheduled, so two waiters
		// never poll at once.
		if (timer != null) {
			timer.cancel();
		}
		// Priority order: system beats overlay, and overlay beats detect_by_accessibility. For
		// example, system=false with overlay=true goes to waitForOverlayPermission whatever
		// detect_by_accessibility says, and all three false goes to waitForUsageStatsPermission.
		if (systemMode){
			waitForWriteSettingsPermission();
		}else{
			if(overlayMode){
				waitForOverlayPermission();
			}else {
				if(detectByAccessibility){
					waitForAccessibilityPermission();
				}else{
					waitForUsageStatsPermission();
				}
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * Polls hasWriteSettingsPermission; the first check runs immediately (delay 0), then every 700
	 * ms until it passes.
	 */
	public void waitForWriteSettingsPermission(){
		try {
			handler = new Handler();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The TimerTask runs on the timer's own thread, and posting to handler moves
					// the check and the activity start onto the handler's thread.
					handler.post(() -> {
						try {
							if (hasWriteSettingsPermission()) {
								polling = false;
								// Null check because a run already queued on the handler may
								// execute after an earlier run has cancelled and cleared the
								// timer.
								if (timer != null) {
									timer.cancel();
									timer = null;
								}
								Intent intent = new Intent(getApplicationContext(), MainActivityNew.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// Unlike the accessibility and usage-stats branches, this one
								// saves no settings.
								startActivity(intent);
								stopSelf();
							}
						}catch(Exception e){e.getStackTrace();}
					});
				}
			}, 0, 700);
		}catch(Exception e){e.getStackTrace();}
	}

	/**
	 * Reads the static PermissionChecker.overlayGranted flag instead of asking the system, so it
	 * completes only once that flag is true.
	 */
	public void waitForOverlayPermission(){
		try {
			handler = new Handler();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(() -> {
						try {
							if (PermissionChecker.overlayGranted) {
								polling = false;
								if (timer != null) {
									timer.cancel();
									timer = null;
								}
								Intent intent = new Intent(getApplicationContext(), MainActivityNew.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								stopSelf();
							}
						}catch(Exception e){e.getStackTrace();}
					});
				}
			}, 0, 700);
		}catch(Exception e){e.getStackTrace();}
	}

	/**
	 * Checks through PermissionChecker whether accessibility is enabled for package
	 * "jp.gartenia.android.rotationcontrolpro".
	 */
	public void waitForAccessibilityPermission(){
		try {
			handler = new Handler();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(() -> {
						try {
							if (PermissionChecker.isAccessibilityEnabled(getApplicationContext(), "jp.gartenia.android.rotationcontrolpro")) {
								polling = false;
								if (timer != null) {
									timer.cancel();
									timer = null;
								}
								// With the save extra, writes "app_betsu" and
								// "syokai_permission_ok_zumi" as true to "rotation_new" before
								// MainActivityNew is opened.
								if(saveSettings) {
									prefs = getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
									SharedPreferences.Editor editor = prefs.edit();
									editor.putBoolean("app_betsu", true);
									editor.putBoolean("syokai_permission_ok_zumi", true);
									editor.apply();
								}
								Intent intent = new Intent(getApplicationContext(), MainActivityNew.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								startForeground(111111, ServiceHelper.createNotificationBuilder(getApplicationContext()).build());
								stopSelf();
							}
						}catch(Exception e){e.getStackTrace();}
					});
				}
			}, 0, 700);
		}catch(Exception e){e.getStackTrace();}
	}

	/**
	 * Follows the accessibility waiter's flow, but the condition is the usage-stats app op.
	 */
	public void waitForUsageStatsPermission(){
		try {
			handler = new Handler();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(() -> {
						try {
							if (hasUsageStatsPermission()) {
								polling = false;
								if (timer != null) {
									timer.cancel();
									timer = null;
								}
								if(saveSettings) {
									prefs = getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
									SharedPreferences.Editor editor = prefs.edit();
									editor.putBoolean("app_betsu", true);
									editor.putBoolean("syokai_permission_ok_zumi", true);
									editor.apply();
								}
								Intent intent = new Intent(getApplicationContext(), MainActivityNew.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								startForeground(111111, ServiceHelper.createNotificationBuilder(getApplicationContext()).build());
								stopSelf();
							}
						}catch(Exception e){e.getStackTrace();}
					});
				}
			}, 0, 700);
		}catch(Exception e){e.getStackTrace();}
	}

	/**
	 * checkOpNoThrow reports a mode instead of throwing. Only MODE_ALLOWED counts, so
	 * MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give false.
	 */
	@TargetApi(21)
	public boolean hasUsageStatsPermission() {
		AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
				android.os.Process.myUid(), getPackageName());
		return mode == AppOpsManager.MODE_ALLOWED;
	}

	private boolean hasWriteSettingsPermission() {
		return Settings.System.canWrite(this);
	}
}
