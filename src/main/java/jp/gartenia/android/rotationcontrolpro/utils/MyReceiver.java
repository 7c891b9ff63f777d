/*
 * Reacts to the power connect and disconnect broadcasts. onReceive records the charging state in
 * the "rotation_new" preferences, then continues only if the app is running and a charging profile
 * is set. Plugging in saves "current" to "tsunagi" and calls applyAppProfile, which starts
 * services with the charging profile number. Unplugging saves the same key and calls
 * restartServices, which starts them without that number. Both helpers rely on the context and
 * prefs fields that onReceive sets first.
 */
package jp.gartenia.android.rotationcontrolpro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import helper.ServiceHelper;

import jp.gartenia.android.rotationcontrolpro.Access;

import annotation.ReceiverActions;
import hook.BroadcastHook;

@ReceiverActions(
        {"android.intent.action.ACTION_POWER_DISCONNECTED", "android.intent.action.ACTION_POWER_CONNECTED"}
)
public class MyReceiver extends BroadcastReceiver {
    private SharedPreferences prefs = null;
    Context context;
    // Kept on the receiver instance, so a "charging" value with no mapping leaves the number from
    // an earlier broadcast.
    int chargingMode = 0;

    // Maps stored "charging" values 0, 2 and 4 to 9 onto profile numbers 0 to 7. For example, 5
    // gives 3 and 9 gives 7, while 1, 3 or any other value leaves chargingMode unchanged.
    public void applyAppProfile() {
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
        try {
            ServiceHelper.startNamedService(context, ".rotation2.TsunagiService");
        } catch (Exception e) {
            Log.e("MyReceiver", "Failed to start TsunagiService", e);
        }
        // With "lock" set, Access is first sent "stop_access" and then started again below with
        // the profile extras.
        if (prefs.getBoolean("lock", false) == true) {
            try {
                Intent startIntent = new Intent(context, Access.class);
                startIntent.putExtra("stop_access", true);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(startIntent);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        try {
            if (prefs.getBoolean("lock", false) == false) {
                // RotationService and NotifiService both get "app_betsu_tekiyou" true and the
                // profile under "number"; NotifiService also gets "jyuudenntyuuhyouji" true.
                ServiceHelper.startNamedServiceWithBoolAndInt(context, ".rotation2.RotationService", "app_betsu_tekiyou", true, "number", chargingMode);
            } else {
                Intent intent2 = new Intent(context.getApplicationContext(), Access.class);
                intent2.putExtra("app_betsu_tekiyou", true);
                intent2.putExtra("number", chargingMode);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(intent2);
            }
            ServiceHelper.startNamedServiceWithBoolsAndInt(context, ".rotation2.NotifiService", "app_betsu_tekiyou", true, "jyuudenntyuuhyouji", true, "number", chargingMode);
        } catch (Exception e) {
            Log.e("MyReceiver", "Failed to apply charging profile", e);
        }
    }

    // Same sequence as applyAppProfile but without extras, so the services start with no charging
    // profile number.
    public void restartServices() {
        try {
            ServiceHelper.startNamedService(context, ".rotation2.TsunagiService");
        } catch (Exception e) {
            e.getStackTrace();
        }
        if (prefs.getBoolean("lock", false) == true) {
            try {
                Intent startIntent = new Intent(context, Access.class);
                startIntent.putExtra("stop_access", true);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(startIntent);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        if (prefs.getBoolean("lock", false) == false) {
            try {
                ServiceHelper.startNamedService(context, ".rotation2.RotationService");
            } catch (Exception e) {
                Log.e("MyReceiver", "Failed to restart RotationService", e);
            }
        } else {
            try {
                Intent intent2 = new Intent(context.getApplicationContext(), Access.class);
                context.startService(intent2);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        try {
            ServiceHelper.startNamedService(context, ".rotation2.NotifiService");
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The hook is called first, before the context and prefs fields are set.
        BroadcastHook.onBroadcast(context, intent);
        this.context = context;
        final int i = 4;
        // 0 | i is 4; this opens the same "rotation_new" file that WidgetService reads.
        prefs = context.getSharedPreferences("rotation_new", 0 | i);
        // The charging flag is written for both actions before any of the early returns below, so
        // it stays current even while the app is off.
        if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            boolean isCharging = true;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("jyuudentyuu", isCharging);
            editor.apply();
        }
        if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            boolean isCharging = false;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("jyuudentyuu", isCharging);
            editor.apply();
        }
        // Here a missing "dousatyuu" counts as running. The receiver also stops if
        // "app_betsu_jikkoutyuu" is set or if "charging" is 0.
        if (!prefs.getBoolean("dousatyuu", true)) return;
        if (prefs.getBoolean("app_betsu_jikkoutyuu", false)) return;
        if (prefs.getInt("charging", 0) == 0) return;
        // On plug-in, the profile is applied only when "charging" differs from "current" (default
        // 2). For example, charging 2 with no stored current is skipped, while charging 5 stores 2
        // into "tsunagi" and applies profile 3.
        if (prefs.getInt("charging", 0) != prefs.getInt("current", 2) && intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", prefs.getInt("current", 2));
            editor.apply();
            applyAppProfile();
        }
        // Unplugging always saves "current" to "tsunagi" and restarts the services, whatever the
        // two values are.
        if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", prefs.getInt("current", 2));
            editor.apply();
            restartServices();
        }
    }
}
