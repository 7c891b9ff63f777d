/*
 * Handles one press of the second button group and then stops itself. onStartCommand collapses the
 * status bar panel and moves "select_button" through 7, 8 and 9, keeping the old value in
 * "tsunagi". It may also save a per-app value under the current app's name and start AppCountTask,
 * which recounts the apps with such values into "selected_app". It then starts TsunagiService and
 * NotifiService, restarts RotationService, reopens MainActivityNew if "main_hyoujityuu" is set,
 * and stops.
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

public class ResetService7 extends Service {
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
     * Shared count used by AppCountTask across its three steps. It is zeroed before each run and
     * written to "selected_app" afterwards.
     */
    int appCount = 0;

    /**
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */

        private SharedPreferences prefs = null;
            @Override
            public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Reflection failures while collapsing the status bar are caught and ignored, so the
            // button update below always runs.
            Object statusBarService = getSystemService("statusbar");
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");

            // The collapse method is named collapse up to API 16 and collapsePanels after that.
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
        // Stores the button as it was before this press, for example 8, in "tsunagi".
        editor.putInt("tsunagi",prefs.getInt("select_button",2));
        // With layout 3 the button always becomes 7. Otherwise, while "current" is 7, 8 or 9, a
        // button of 7 becomes 8, 8 becomes 9 and anything else becomes 7. Any other "current"
        // resets it to 7. For example, current 9 and button 9 give 7.
        if(prefs.getInt("notifi_layout",2)!=3) {
            if (prefs.getInt("current", 2) == 7 || prefs.getInt("current", 2) == 8 || prefs.getInt("current", 2) == 9) {
                if (prefs.getInt("select_button", 2) == 7) {
                    editor.putInt("select_button", 8);
                } else if (prefs.getInt("select_button", 2) == 8) {
                    editor.putInt("select_button", 9);
                } else {
                    editor.putInt("select_button", 7);
                }
            } else {
                editor.putInt("select_button", 7);
            }
        }else{
                editor.putInt("select_button", 7);
            }
        editor.putBoolean("kirikaetyuu", true);
        // Because apply changes the in-memory values at once, the "select_button" reads further
        // down see the value just written.
        editor.apply();
        if(prefs.getInt("selected_app", 0) < 3){
            //すでに3件以上の場合は使用しないのでこの処理はカットし重くさせないようにする

            if(prefs.getBoolean("app_betsu", false)){
                if(prefs.getBoolean("per_app_rotation_auto_save", false)){
                    if(!prefs.getBoolean("current_is_homeapp", false)){
                        final SharedPreferences.Editor app_betsu_editor = prefs.edit();
                        // Maps the new button to the per-app value: 7 gives 5, 8 gives 6 and 9
                        // gives 7. For example, a button moved from 7 to 8 stores 6 under
                        // "current_app_name", or under "test" if it is unset.
                        if (prefs.getInt("select_button", 2) == 7) {
                            app_betsu_editor.putInt(prefs.getString("current_app_name","test"), 5);
                        }
                        if (prefs.getInt("select_button", 2) == 8) {
                            app_betsu_editor.putInt(prefs.getString("current_app_name","test"), 6);
                        }
                        if (prefs.getInt("select_button", 2) == 9) {
                            app_betsu_editor.putInt(prefs.getString("current_app_name", "test"), 7);
                        }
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
            // Stopping and then starting RotationService restarts it after the writes above.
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
            // Starting an activity from a service needs NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        try {
            // The service stops even if AppCountTask is still running, and the task still saves
            // "selected_app" when done.
            stopSelf();
        } catch (Exception e) {
            e.getStackTrace();
        }
        // A killed instance is not recreated by the system unless a new start intent is sent.
        return START_NOT_STICKY;
    }

    PackageManager packageManager;
    List<ResolveInfo> launcherActivities;

    /**
     * Background count of launcher apps that have a nonzero per-app value, used by the
     * "selected_app" gate above.
     */
    public class AppCountTask extends AsyncTask<String, Integer, String> {

        public AppCountTask(ResetService7 contextActivity) {
        }

        //ここが非同期処理
        @Override
        protected String doInBackground(String... params) {

            try {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Entries are per launcher activity, so a package with two launcher activities and
                // a stored value adds 2.
                launcherActivities = packageManager.queryIntentActivities(mainIntent, 0);

                if(launcherActivities != null) {
                    for (ResolveInfo ri : launcherActivities) {
                        try {
                            String pack_name = ri.activityInfo.packageName;
                            // Keys that are missing or hold 0 are not counted, and a key of
                            // another type throws, which skips only that entry.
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
            // Runs before doInBackground on the calling thread, so the package manager is ready
            // and the count starts at 0.
            packageManager = getPackageManager();
            appCount = 0;
        }

        //非同期処理が終わった後UIスレッドに戻って件数を保存
        @Override
        protected void onPostExecute(String result) {

            try {
                SharedPreferences.Editor app_betsu_editor2 = prefs.edit();
                // Once the count is 3 or more, later presses skip per-app saving and counting.
                app_betsu_editor2.putInt("selected_app", appCount);
                app_betsu_editor2.apply();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }
}
