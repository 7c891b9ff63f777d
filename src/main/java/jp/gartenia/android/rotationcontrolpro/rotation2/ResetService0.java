/*
 * On each start it goes foreground and collapses the notification shade, then shows a toast and
 * stops if overlays cannot be drawn. Otherwise it moves "select_button" into "tsunagi", sets
 * "select_button" to 0 and "kirikaetyuu" to true, and starts TsunagiService. It then restarts
 * Access or starts RotationService according to "lock", starts NotifiService, reopens
 * MainActivityNew if "main_hyoujityuu" is set, and stops itself.
 */
package jp.gartenia.android.rotationcontrolpro.rotation2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.Toast;

import util.ServiceHelper;

import java.lang.reflect.Method;

import jp.gartenia.android.rotationcontrol.R;
import jp.gartenia.android.rotationcontrolpro.Access;

public class ResetService0 extends Service {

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

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Foreground id 111111 with the notification from ServiceHelper.createNotificationBuilder.
		startForeground(111111, ServiceHelper.createNotificationBuilder(getApplicationContext()).build());

		if(intent != null) {
			try {
				boolean b1 = intent.getBooleanExtra("stopservice", false);
				if (b1) {
					stopSelf();
				}
			} catch (Exception e) {e.getStackTrace();}
		}

		// Collapse the notification shade via the hidden StatusBarManager API
		try {
			Object statusBarManager = getSystemService("statusbar");
			Method collapse = Class.forName("android.app.StatusBarManager").getMethod("collapsePanels");
			collapse.setAccessible(true);
			// Any failure of the reflective call is swallowed, so the reset continues where the
			// method is unavailable or refused.
			collapse.invoke(statusBarManager);
		} catch (Exception ignored) {
		}
		if(!ServiceHelper.canDrawOverlays(this)){
			try {
				Toast.makeText(getApplicationContext(),getString(R.string.te0),Toast.LENGTH_LONG).show();
			}catch(Exception e){e.getStackTrace();}
			stopSelf();
		}else{
			SharedPreferences prefs = getSharedPreferences("rotation_new",Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = prefs.edit();
			// Keeps the previous choice before overwriting it: select_button 3 becomes tsunagi 3
			// and select_button 0, and with no stored value both end at 0.
			editor.putInt("tsunagi", prefs.getInt("select_button", 0));
			editor.putInt("select_button", 0);
			editor.putBoolean("kirikaetyuu", true);
			editor.apply();

			// When per-app mode and auto-save are both on, stores 0 under the key held in
			// "current_app_name" (the key "test" when absent) and sets "app_betsu_jikkoutyuu".
			if(prefs.getBoolean("app_betsu",false) && prefs.getBoolean("per_app_rotation_auto_save",false) ){
				SharedPreferences.Editor editor4 = prefs.edit();
				editor4.putInt(prefs.getString("current_app_name", "test"), 0);
				editor4.putBoolean("app_betsu_jikkoutyuu",true);
				editor4.apply();
			}

			try {
				ServiceHelper.startServiceByName(this, ".rotation2.TsunagiService");
			}catch(Exception e){e.getStackTrace();}

			// With lock on, Access first gets a "stop_access" intent and then a plain start intent
			// below, sent in that order.
			if(prefs.getBoolean("lock",false)) {
				try {
					Intent intent1 = new Intent(getApplicationContext(), Access.class);
					intent1.putExtra("stop_access", true);
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startService(intent1);
				} catch (Exception e) {
					e.getStackTrace();
				}
			}

			if (!prefs.getBoolean("lock", false)) {
				try {
					ServiceHelper.startServiceByName(this, ".rotation2.RotationService");
				} catch (Exception e) {
					e.getStackTrace();
				}
			} else {
				try {
					startService(new Intent(getApplicationContext(), Access.class));
				} catch (Exception e) {
					e.getStackTrace();
				}
			}

			try {
				ServiceHelper.startServiceByName(this, ".rotation2.NotifiService");
			}catch(Exception e){e.getStackTrace();}

			if(prefs.getBoolean("main_hyoujityuu",false)) {
				Intent intent1 = new Intent(getApplicationContext(), MainActivityNew.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent1);
			}

			try {
				stopSelf();
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
		return START_NOT_STICKY;
	}
}
