/*
 * Reacts to power connect and disconnect broadcasts by recording the charging state in the shared
 * preferences file rotation_new and, when the stored settings allow, restarting the app's services
 * with a charging-specific mode. onReceive first forwards each intent to ReceiverDispatcher, then
 * stores context and prefs in fields that applyChargingMode and restartServices read, so those two
 * methods must run only after onReceive has set them. Both methods start TsunagiService, stop
 * RotationService and start it again along with NotifiService; only applyChargingMode passes a
 * mode number as an extra.
 */
package jp.gartenia.android.rotationcontrol.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import jp.gartenia.android.rotationcontrol.NotifiService;
import jp.gartenia.android.rotationcontrol.RotationService;
import jp.gartenia.android.rotationcontrol.TsunagiService;

@c.a.a.Actions({
    "android.intent.action.ACTION_POWER_DISCONNECTED",
    "android.intent.action.ACTION_POWER_CONNECTED"
})
public  class MyReceiver extends BroadcastReceiver {
    Context context;
    private SharedPreferences prefs = null;
    // Mode index sent to the services; it keeps its previous value when the stored charging value
    // matches none of the cases.
    int chargingMode = 0;

    // Maps the stored charging value 0, 2, 4, 5, 6, 7, 8 or 9 to mode 0 through 7; for example a
    // stored 5 gives mode 3, while a stored 1 or 3 leaves chargingMode unchanged.
    public void applyChargingMode() {
        if (prefs.getInt("charging", 0) == 0) {
            chargingMode = 0;
        }
        if (prefs.getInt("charging", 0) == 2) {
            chargingMode = 1;
        }
        if (prefs.getInt("charging", 0) == 4) {
            chargingMode = 2;
        }
        if (prefs.getInt("charging", 0) == 5) {
            chargingMode = 3;
        }
        if (prefs.getInt("charging", 0) == 6) {
            chargingMode = 4;
        }
        if (prefs.getInt("charging", 0) == 7) {
            chargingMode = 5;
        }
        if (prefs.getInt("charging", 0) == 8) {
            chargingMode = 6;
        }
        if (prefs.getInt("charging", 0) == 9) {
            chargingMode = 7;
        }

        //tunagiサービスの起動
        try {
            Intent intent = new Intent(context.getApplicationContext(), TsunagiService.class);
            context.startService(intent);
        } catch (Exception ignored) { ignored.getStackTrace(); }

        //rotationサービスの停止
        try {
            // Stopping first means the start below creates RotationService again instead of only
            // handing a new intent to an instance that is already running.
            Intent intent = new Intent(context.getApplicationContext(), RotationService.class);
            context.stopService(intent);
        } catch (Exception ignored) { ignored.getStackTrace(); }

        //rotationサービスの起動とnotifiサービスの起動
        try {
            Intent rot = new Intent(context.getApplicationContext(), RotationService.class);
            // Both services receive the same app_betsu_tekiyou flag and the mode under the key
            // number.
            rot.putExtra("app_betsu_tekiyou", true);
            rot.putExtra("number", chargingMode);
            rot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(rot);

            Intent noti = new Intent(context.getApplicationContext(), NotifiService.class);
            noti.putExtra("app_betsu_tekiyou", true);
            noti.putExtra("number", chargingMode);
            noti.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(noti);
        } catch (Exception ignored) { Log.w("MyReceiver", "Could not start rotation/notification services", ignored); }

    }

    public void restartServices() {
        //tunagiサービスの起動
        try {
            Intent intent = new Intent(context.getApplicationContext(), TsunagiService.class);
            context.startService(intent);
        } catch (Exception ignored) { ignored.getStackTrace(); }

        //rotationサービスの停止
        try {
            Intent rot = new Intent(context.getApplicationContext(), RotationService.class);
            context.stopService(rot);
        } catch (Exception ignored) { ignored.getStackTrace(); }
        try {
            Intent rot = new Intent(context.getApplicationContext(), RotationService.class);
            context.startService(rot);
        } catch (Exception ignored) { Log.w("MyReceiver", "Could not start RotationService", ignored); }
        try {
            Intent noti = new Intent(context.getApplicationContext(), NotifiService.class);
            context.startService(noti);
        } catch (Exception ignored) { Log.w("MyReceiver", "Could not start NotifiService", ignored); }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        ReceiverDispatcher.dispatch(context,intent);

        this.context = context;
        prefs = this.context.getSharedPreferences(
                "rotation_new", Context.MODE_MULTI_PROCESS);

        // The jyuudentyuu flag is written on every power event, whatever the checks below decide.
        if (intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("jyuudentyuu", true);
            editor.apply();

        }

        if (intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("jyuudentyuu", false);
            editor.apply();

        }

        // Services are touched only when dousatyuu is true (a missing value counts as true),
        // app_betsu_jikkoutyuu is false and charging is non-zero.
        if (prefs.getBoolean("dousatyuu", true)) {
            if (!prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                if (prefs.getInt("charging", 0) != 0) {

                    // On connect, the current value (default 2) is saved under tsunagi and the
                    // charging mode applied only if it differs from charging; for example charging
                    // 4 with current 2 saves 2 and sends mode 2.
                    if (prefs.getInt("charging", 0) != prefs.getInt("current", 2)) {
                        if (intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("tsunagi", prefs.getInt("current", 2));
                            editor.apply();
                            applyChargingMode();
                        }
                    }

                    // On disconnect the comparison with current is skipped: current is saved under
                    // tsunagi and the services restart without any mode extra.
                    if (intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("tsunagi", prefs.getInt("current", 2));
                        editor.apply();
                        restartServices();
                    }
                }
            }
        }
    }
}
