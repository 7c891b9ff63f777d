/*
 * Handles a one-shot start request that sets the "select_button" preference to 2 and then restarts
 * the related services. onStartCommand first goes to the foreground with a ServiceHelper
 * notification and tries to collapse the status bar. If ServiceHelper.isPermissionGranted is
 * false, it shows a toast and stops. Otherwise it updates the shared "rotation_new" preferences
 * and may record a per-app value of 1. It then starts TsunagiService, then RotationService or the
 * Access service depending on "lock", then NotifiService, may reopen MainActivityNew, and finally
 * stops itself.
 */
package jp.gartenia.android.rotationcontrolpro.rotation2;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.Toast;

import util.ServiceHelper;

import java.lang.reflect.Method;

import jp.gartenia.android.rotationcontrol.R;
import jp.gartenia.android.rotationcontrolpro.Access;

public class ResetService2 extends Service {

    /**
     * Returning null means clients cannot bind, so all work happens through start requests.
     */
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

               // This runs before every other step, including the permission check, so the
               // notification with id 111111 is posted on each start.
               startForeground(111111, ServiceHelper.from(getApplicationContext()).buildNotification() );

        if (intent != null) {
            try{
                // stopSelf only asks the system to stop the service; the remaining steps of this
                // call still run.
                if (intent.getBooleanExtra("stopservice", false)){
                    stopSelf();
                }
            }catch(Exception e1){
                e1.getStackTrace();
            }
        }
        // collapse the notification shade
        try {Object sbservice = getSystemService("statusbar");Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");Method showsb = statusbarManager.getMethod("collapsePanels");showsb.setAccessible(true);showsb.invoke(sbservice);}catch(Exception ex){}

        if (!ServiceHelper.isPermissionGranted(this)) {
            try{Toast.makeText(getApplicationContext(),  getString(R.string.te0), Toast.LENGTH_LONG).show();}catch(Exception e1){e1.getStackTrace();}
            stopSelf();
        } else {

            // MODE_MULTI_PROCESS makes this lookup reload the file if another process has changed
            // it.
            final SharedPreferences pre7 = getSharedPreferences("rotation_new", MODE_MULTI_PROCESS);
            final SharedPreferences.Editor editor53 =  pre7.edit();
            // The old "select_button" is read before the editor is applied, so "tsunagi" keeps the
            // previous choice. For example, a stored 5 leaves "tsunagi" at 5 and "select_button"
            // at 2, and with nothing stored both end at 2.
            editor53.putInt("tsunagi", pre7.getInt("select_button", 2));
            editor53.putInt("select_button", 2);
            editor53.putBoolean("kirikaetyuu", true);
            editor53.apply();

            if ( pre7.getBoolean("app_betsu", false)&&pre7.getBoolean("per_app_rotation_auto_save", false)){
                //アプリ別回転モードの自動保存が有効の場合
                final SharedPreferences.Editor editor4 =  pre7.edit();
                // The current app name itself is the key, with "test" used when no name is saved.
                editor4.putInt( pre7.getString("current_app_name", "test"), 1);
                editor4.putBoolean("app_betsu_jikkoutyuu", true);
                editor4.apply();
            }
            try {
                ServiceHelper.startServiceByName(this, ".rotation2.TsunagiService");
            } catch (Exception e) {
                e.getStackTrace();
            }

            // When "lock" is set, Access gets two starts in order: first with "stop_access", then
            // a plain intent in the else branch below.
            if (pre7.getBoolean("lock",false)){
                try{
                    final Intent intent1 =  new Intent(getApplicationContext(), Access.class);
                    intent1.putExtra("stop_access", true);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(intent1);
                }catch(Exception e1){
                    e1.getStackTrace();
                }
            }


            if (!pre7.getBoolean("lock",false)){
                try {
                    ServiceHelper.startServiceByName(this, ".rotation2.RotationService");
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }else{
                try{startService( new Intent(getApplicationContext(), Access.class));}catch(Exception e1){ e1.getStackTrace(); }
            }

            try{
                // NotifiService is started whichever way "lock" went.
                ServiceHelper.startServiceByName(this, ".rotation2.NotifiService");
            }catch(Exception ex){ ex.getStackTrace(); }
            if (pre7.getBoolean("main_hyoujityuu", false)){

                Intent intent1 =  new Intent(getApplicationContext(), MainActivityNew.class);
                // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            }
            try{
                stopSelf();
            }catch(Exception e1){ e1.getStackTrace(); }
        }

        // START_NOT_STICKY stops the system from recreating the service after a kill, since each
        // start is one complete run.
        return START_NOT_STICKY;
    }
}
