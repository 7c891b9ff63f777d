/*
 * Sets the rotation button to the fixed value 8 and then stops itself. onStartCommand collapses
 * the status bar panel, keeps the old button in "tsunagi" and marks the switch with "kirikaetyuu".
 * When per-app auto save applies, it records 6 for the current app and starts AppCountTask to
 * refresh "selected_app". It then starts TsunagiService and NotifiService, restarts
 * RotationService, may reopen MainActivityNew, and stops.
 */
package jp.gartenia.android.rotationcontrol;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import java.lang.reflect.Method;
import java.util.List;

public class ResetService8 extends Service {
    @Override
    public IBinder onBind(Intent argIntent) {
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
     * Running total for AppCountTask. It is reset in onPreExecute, incremented in the background
     * and saved in onPostExecute.
     */
    int appCount = 0;

    /**
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */

        private SharedPreferences prefs = null;
            @Override
            public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The status bar manager is used through reflection, and any exception is dropped so
            // the preference writes still happen.
            Object statusBarService = getSystemService("statusbar");
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");

            // Up to API 16 the method is collapse, and from 17 it is collapsePanels.
            if (Build.VERSION.SDK_INT <= 16) {
                java.lang.reflect.Method collapse = statusBarManager.getMethod("collapse");
                collapse.setAccessible(true);
                collapse.invoke(statusBarService);
            } else {
                Method collapse2 = statusBarManager.getMethod("collapsePanels");
                collapse2.setAccessible(true);
                collapse2.invoke(statusBarService);
            }
        } catch (Exception e) {
        }
   prefs = getSharedPreferences("rotation_new", MODE_MULTI_PROCESS);
   final SharedPreferences.Editor editor = prefs.edit();
        // The old button value is saved in "tsunagi" before the button is set to 8.
        editor.putInt("tsunagi",prefs.getInt("select_button",2));
            editor.putInt("select_button", 8);
        editor.putBoolean("kirikaetyuu", true);
        editor.apply();
        // The per-app write and recount run only while fewer than 3 apps are counted, and only
        // with the three flags below in the right state.
        if(prefs.getInt("selected_app", 0) < 3){
            //すでに3件以上の場合は使用しないのでこの処理はカットし重くさせないようにする

            if(prefs.getBoolean("app_betsu", false)){
                if(prefs.getBoolean("per_app_rotation_auto_save", false)){
                    if(!prefs.getBoolean("current_is_homeapp", false)){
                        final SharedPreferences.Editor app_betsu_editor = prefs.edit();
                            // Button 8 always maps to per-app value 6, keyed by the current app's
                            // name, or "test" if none is saved.
                            app_betsu_editor.putInt(prefs.getString("current_app_name","test"), 6);
                        app_betsu_editor.putBoolean("app_betsu_jikkoutyuu", true);
                        app_betsu_editor.apply();

                        // アプリの検知をして件数をカウント
                        new AppCountTask(this).execute("Test");
                    }
                }
            }
        }
        try {
            startService(new Intent(getApplicationContext() , TsunagiService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            // RotationService is stopped before it is started, so it comes up again after the
            // changes above.
            stopService(new Intent(getApplicationContext() , RotationService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            startService(new Intent(getApplicationContext() , RotationService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            startService(new Intent(getApplicationContext() , NotifiService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        if(prefs.getBoolean("main_hyoujityuu",false)) {
            Intent i = new Intent(getApplicationContext(), MainActivityNew.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The service context has no task of its own, hence NEW_TASK.
            startActivity(i);
        }
        try {
            // stopSelf does not cancel AppCountTask, whose result is still saved when it
            // completes.
            stopSelf();
        } catch (Exception e) {
            e.getStackTrace();
        }
        return START_NOT_STICKY;
    }

    PackageManager packageManager;
    List<ResolveInfo> launcherActivities;

    /**
     * Recounts, in the background, the launcher apps with a stored per-app value and saves the
     * total in "selected_app".
     */
    public class AppCountTask extends AsyncTask<String, Integer, String> {

        public AppCountTask(ResetService8 contextActivity) {
        }

        //ここが非同期処理
        @Override
        protected String doInBackground(String... params) {

            try {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // One entry per launcher activity, so a package with several launcher activities
                // and a stored value is counted once for each.
                launcherActivities = packageManager.queryIntentActivities(mainIntent, 0);

                if(launcherActivities != null) {
                    for (ResolveInfo ri : launcherActivities) {
                        try {
                            String pack_name = ri.activityInfo.packageName;
                            // Only nonzero int values are counted. A key of another type throws in
                            // getInt, and the catch skips just that entry.
                            if (prefs.contains(pack_name) && prefs.getInt(pack_name, 0) != 0){
                                appCount = appCount+1;
                            }
                        } catch (OutOfMemoryError e) {
                            System.gc();
                        } catch (Exception e) {
                            e.getStackTrace();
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
            // Called before doInBackground on the thread that ran execute, which sets the package
            // manager and restarts the count at 0.
            packageManager = getPackageManager();
            appCount = 0;
        }

        //非同期処理が終わった後UIスレッドに戻って件数を保存
        @Override
        protected void onPostExecute(String result) {

            try {
                SharedPreferences.Editor app_betsu_editor2 = prefs.edit();
                // A stored count of 3 or more turns off per-app saving in onStartCommand.
                app_betsu_editor2.putInt("selected_app", appCount);
                app_betsu_editor2.apply();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }
}
