/*
 * Tracks power connect and disconnect broadcasts in the "rotation" preferences and, when the
 * stored settings allow, restarts the rotation-related services. onReceive sets the context and
 * prefs fields that applyChargingState and restartServices rely on, so those methods can only run
 * after it. On connect, the services are restarted with a number mapped from "charging". On
 * disconnect, they are restarted without extras.
 */
package jp.gartenia.android.rotationcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PowerConnectReceiver extends BroadcastReceiver {
    Context context;
    private SharedPreferences prefs = null;
    /**
     * Any "charging" value outside the mapped list (1, 3 or above 9) leaves this at its previous
     * value, which starts at 0.
     */
    int chargeStage = 0;

    // Maps the stored "charging" setting to the rotation number and restarts the services with it
    public void applyChargingState() {
        // The mapping skips 1 and 3, so for example a stored 5 becomes 3 and a stored 9 becomes 7.
        if (prefs.getInt("charging", 0) == 0) { chargeStage = 0; }
        if (prefs.getInt("charging", 0) == 2) { chargeStage = 1; }
        if (prefs.getInt("charging", 0) == 4) { chargeStage = 2; }
        if (prefs.getInt("charging", 0) == 5) { chargeStage = 3; }
        if (prefs.getInt("charging", 0) == 6) { chargeStage = 4; }
        if (prefs.getInt("charging", 0) == 7) { chargeStage = 5; }
        if (prefs.getInt("charging", 0) == 8) { chargeStage = 6; }
        if (prefs.getInt("charging", 0) == 9) { chargeStage = 7; }

        // Start TsunagiService
        try { context.startService(new Intent(context.getApplicationContext(), TsunagiService.class)); } catch (Exception e) { e.getStackTrace(); }

        // Stop RotationService
        try { context.stopService(new Intent(context.getApplicationContext(), RotationService.class)); } catch (Exception e) { e.getStackTrace(); }

        // Restart RotationService with app_betsu_tekiyou flag
        Intent mainIntent = new Intent(context.getApplicationContext(), RotationService.class);
        // Unlike restartServices, both RotationService and NotifiService receive this flag and the
        // mapped number.
        mainIntent.putExtra("app_betsu_tekiyou", true);
        mainIntent.putExtra("number", chargeStage);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(mainIntent);

        Intent notifiIntent = new Intent(context.getApplicationContext(), NotifiService.class);
        notifiIntent.putExtra("app_betsu_tekiyou", true);
        notifiIntent.putExtra("number", chargeStage);
        notifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(notifiIntent);
    }

    public void restartServices() {
        // Start TsunagiService
        try { context.startService(new Intent(context.getApplicationContext(), TsunagiService.class)); } catch (Exception e) { e.getStackTrace(); }

        // Restart RotationService
        try { context.stopService(new Intent(context.getApplicationContext(), RotationService.class)); } catch (Exception e) { e.getStackTrace(); }
        // RotationService is stopped and then started again, so it comes back with no extras.
        try { context.startService(new Intent(context.getApplicationContext(), RotationService.class)); } catch (Exception e) { e.getStackTrace(); }

        // Start NotifiService
        try { context.startService(new Intent(context.getApplicationContext(), NotifiService.class)); } catch (Exception e) { e.getStackTrace(); }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // The preferences are opened in multi-process mode, matching how the services share them.
        prefs = this.context.getSharedPreferences("rotation", Context.MODE_MULTI_PROCESS);

        // Whether the device is charging is recorded in "jyuudentyuu" before the checks below,
        // even when no services end up restarting.
        if (intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")) {
            SharedPreferences.Editor editor3 = prefs.edit();
            editor3.putBoolean("jyuudentyuu", true);
            editor3.apply();
        }
        if (intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
            SharedPreferences.Editor editor3 = prefs.edit();
            editor3.putBoolean("jyuudentyuu", false);
            editor3.apply();
        }

        // Services are touched only when "dousatyuu" is true (defaulting to true),
        // "app_betsu_jikkoutyuu" is false, and "charging" is nonzero.
        if (prefs.getBoolean("dousatyuu", true) && !prefs.getBoolean("app_betsu_jikkoutyuu", false) && prefs.getInt("charging", 0) != 0) {
            // If "charging" already equals "current" (for example both are 4), connecting power
            // switches nothing.
            if (prefs.getInt("charging", 0) != prefs.getInt("current", 2) && intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                SharedPreferences.Editor editor = prefs.edit();
                // The current value is saved into "tsunagi" before the switch changes it.
                editor.putInt("tsunagi", prefs.getInt("current", 2));
                editor.apply();
                applyChargingState();
            }

            // Disconnecting restarts the services whatever "current" holds, once the outer
            // conditions pass.
            if (intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("tsunagi", prefs.getInt("current", 2));
                editor.apply();
                restartServices();
            }
        }

    }
}
