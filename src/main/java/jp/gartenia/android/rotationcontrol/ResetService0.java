/*
 * Sets the stored select_button to 0 and restarts several services. onStartCommand closes system
 * dialogs, copies the old select_button into tsunagi, writes 0 and sets kirikaetyuu. It may record
 * 0 for the current app and recount apps, then starts TsunagiService, stops and starts
 * RotationService, starts NotifiService, reopens MainActivityNew when main_hyoujityuu is set, and
 * stops itself. The counter task shares pref, mPackageManager and changecount with the service.
 */
package jp.gartenia.android.rotationcontrol;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.IBinder;

import java.util.List;

public class ResetService0 extends Service {
	private SharedPreferences pref = null;
	int changecount = 0;
	PackageManager mPackageManager;
  List<ResolveInfo> launcherActivities;
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		} catch (Exception e) {
			e.getStackTrace();
		}
			pref = getSharedPreferences("rotation_new",Context.MODE_MULTI_PROCESS);
			android.content.SharedPreferences.Editor editor = pref.edit();
			// The old value is read before apply, so tsunagi gets the previous choice. If
			// select_button was unset, the default 0 is stored in both keys.
			editor.putInt("tsunagi", pref.getInt("select_button", 0));
			editor.putInt("select_button", 0);
			editor.putBoolean("kirikaetyuu", true);
			editor.apply();
			// Per-app saving runs only while fewer than 3 launcher apps hold a nonzero entry.
			// Storing 0 below removes the current app from that count.
			if(pref.getInt("selected_app",0)<3){
			if (pref.getBoolean("app_betsu", false) == true && pref.getBoolean("per_app_rotation_auto_save", false) == true && pref.getBoolean("current_is_homeapp", false) == false) {

				android.content.SharedPreferences.Editor edit = pref.edit();
				edit.putInt(pref.getString("current_app_name", "test"), 0);
				edit.putBoolean("app_betsu_jikkoutyuu", true);
				edit.apply();
				// The counter reads pref, which is already assigned above. It sees the edits just
				// applied, because apply updates the in-memory values at once.
				LaunchableAppCounter counter = new LaunchableAppCounter(ResetService0.this);counter.execute("Test");
			}
			}
			try {
				startService(new Intent(getApplicationContext(), TsunagiService.class));
			} catch (Exception e) {
				e.getStackTrace();
			}
			try {
				// Stopping first means a running instance is stopped and then started again rather
				// than just receiving another start command.
				stopService(new Intent(getApplicationContext(), RotationService.class));
			} catch (Exception e) {
				e.getStackTrace();
			}
			try {
				startService(new Intent(getApplicationContext(), RotationService.class));
			} catch (Exception e) {
				e.getStackTrace();
			}
			try {
				startService(new Intent(getApplicationContext(), NotifiService.class));
			} catch (Exception e) {
				e.getStackTrace();
			}
			if(pref.getBoolean("main_hyoujityuu",false)==true){
				Intent intent1 = new Intent(getApplicationContext(),MainActivityNew.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent1);
			}
		try {
			stopSelf();
		} catch (Exception e) {
			e.getStackTrace();
		}
		return START_NOT_STICKY;
	}
	public class LaunchableAppCounter extends AsyncTask<String, Integer, String> {
		public LaunchableAppCounter(ResetService0 service) {
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				Intent intent = new Intent(Intent.ACTION_MAIN, null);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// mPackageManager is set in onPreExecute before this runs. Example: launcher
				// packages with stored values 1, 0 and 2 give changecount 2, which onPostExecute
				// saves as selected_app, so the next run still takes the per-app branch.
				launcherActivities = mPackageManager.queryIntentActivities(intent, 0);
				if (launcherActivities != null) {
					for (ResolveInfo ri : launcherActivities) {
						try {
							String packagename=ri.activityInfo.packageName;
							if(pref.contains(packagename)){
								if(pref.getInt(packagename,0)!=0){
									changecount=changecount+1;
								}
							}
							} catch (OutOfMemoryError e1) {
							System.gc();
							} catch (Exception e2) {
							e2.getStackTrace();
							}
						}
					}
			} catch (Exception e) {
				e.getStackTrace();
			}
			return "";
		}
		@Override
		protected void onPreExecute() {
			mPackageManager = getPackageManager();
			changecount=0;
		}
		@Override
		protected void onPostExecute(String dummy) {
			try {
				android.content.SharedPreferences.Editor editor = pref.edit();
				editor.putInt("selected_app",changecount);
				editor.apply();
			} catch (Exception e) {
					e.getStackTrace();
				}
		}
	}
}
