/*
 * Reacts to wired headset plug broadcasts by switching to the rotation stored under "jack" in the
 * "rotation_new" preferences, and undoes it on unplug. onReceive sets context and prefs, records
 * "jacktyuu" and calls applyHeadsetRotation or restoreRotationAfterUnplug. It does so only when
 * "dousatyuu" holds and no per-app rotation is active. Both public methods rely on onReceive
 * having set context and prefs first, and the prior rotation is saved in "tsunagi" before each
 * call.
 */
package jp.gartenia.android.rotationcontrolpro.rotation2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import j5.ServiceHelper;

import jp.gartenia.android.rotationcontrolpro.Access;

public class HeadsetStateReceiver extends BroadcastReceiver {
    Context context;
    private SharedPreferences prefs = null;
    int jackNumber = 0;
    /**
     * Tracks plug state on this receiver instance, so a repeated broadcast with the same state
     * does nothing.
     */
    boolean headsetPlugged = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals(Intent.ACTION_HEADSET_PLUG)) {

            this.context = context;
            // 0 means unplugged and a positive value plugged; a missing extra gives -1 and matches
            // neither branch.
            int state = intent.getIntExtra("state", -1);
            if (state == 0) {

                if (headsetPlugged) {
                    prefs = this.context.getSharedPreferences("rotation_new", 4);
                    headsetPlugged = false;
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("jacktyuu", false);
                    edit.apply();
                    // Restores only when "jack" is nonzero and no per-app rotation is active;
                    // unlike plugging in, there is no comparison with "current".
                    if (prefs.getBoolean("dousatyuu", true) && !prefs.getBoolean("app_betsu_jikkoutyuu", false) && !(prefs.getInt("jack", 0) == 0)) {
                        SharedPreferences.Editor edit2 = prefs.edit();
                        edit2.putInt("tsunagi", prefs.getInt("current", 2));
                        edit2.apply();
                        restoreRotationAfterUnplug();
                    }
                }

            } else if (state > 0) {

                if (!headsetPlugged) {
                    prefs = this.context.getSharedPreferences("rotation_new", 4);
                    headsetPlugged = true;
                    SharedPreferences.Editor edit3 = prefs.edit();
                    edit3.putBoolean("jacktyuu", true);
                    edit3.apply();
                    // Also skips when "jack" already equals "current".
                    if (prefs.getBoolean("dousatyuu", true) && !prefs.getBoolean("app_betsu_jikkoutyuu", false) && !(prefs.getInt("jack", 0) == 0) && !(prefs.getInt("jack", 0) == prefs.getInt("current", 2))) {
                        SharedPreferences.Editor edit4 = prefs.edit();
                        edit4.putInt("tsunagi", prefs.getInt("current", 2));
                        edit4.apply();
                        applyHeadsetRotation();
                    }
                }
            }
        }
    }

    /**
     * Maps "jack" like the charging mapping: 0→0, 2→1, 4→2, and 5 to 9 → 3 to 7, any other value
     * keeping the previous jackNumber. It then stops TsunagiService and starts the rotation
     * through Access or RotationService depending on "lock". Example: "jack" 5 starts number 3.
     */
    public void applyHeadsetRotation() {


        if (prefs.getInt("jack", 0) == 0) {
            jackNumber = 0;
        }
        if (prefs.getInt("jack", 0) == 2) {
            jackNumber = 1;
        }
        if (prefs.getInt("jack", 0) == 4) {
            jackNumber = 2;
        }
        if (prefs.getInt("jack", 0) == 5) {
            jackNumber = 3;
        }
        if (prefs.getInt("jack", 0) == 6) {
            jackNumber = 4;
        }
        if (prefs.getInt("jack", 0) == 7) {
            jackNumber = 5;
        }
        if (prefs.getInt("jack", 0) == 8) {
            jackNumber = 6;
        }
        if (prefs.getInt("jack", 0) == 9) {
            jackNumber = 7;
        }


        try {
            ServiceHelper.stopService(this.context, ".rotation2.TsunagiService");
        } catch (Exception e5) {
            e5.getStackTrace();
        }

        if (prefs.getBoolean("lock", false)) {
            try {
                Intent intent3 = new Intent(this.context, Access.class);
                intent3.putExtra("stop_access", true);
                intent3.setFlags(268435456);
                this.context.startService(intent3);
            } catch (Exception e4) {
                e4.getStackTrace();
            }
        }

        if (!prefs.getBoolean("lock", false)) {

            j5.ServiceHelper.startServiceWithExtra(this.context, ".rotation2.RotationService", "app_betsu_tekiyou", true, "number", jackNumber);

        } else {
            Intent intent3 = new Intent(this.context.getApplicationContext(), Access.class);
            intent3.putExtra("app_betsu_tekiyou", true);
            intent3.putExtra("number", jackNumber);
            intent3.setFlags(268435456);
            this.context.startService(intent3);
        }

        // The notification gets the extra "jacktyuuhyouji" besides the number.
        j5.ServiceHelper.startServiceWithExtras(this.context, ".rotation2.NotifiService", "app_betsu_tekiyou", true, "jacktyuuhyouji", true, "number", jackNumber);

    }

    /**
     * Ends the headset rotation: stops TsunagiService, then stops RotationService or, with "lock"
     * set, tells Access to stop and starts it again without extras, and finally stops the
     * notification service.
     */
    public void restoreRotationAfterUnplug() {

        try {
            ServiceHelper.stopService(this.context, ".rotation2.TsunagiService");
        } catch (Exception e6) {
            e6.getStackTrace();
        }


        if (!prefs.getBoolean("lock", false)) {
            try {
                ServiceHelper.stopService(this.context, ".rotation2.RotationService");
            } catch (Exception e7) {
                e7.getStackTrace();
            }
        } else {
            try {
                Intent intent3 = new Intent(this.context, Access.class);
                intent3.putExtra("stop_access", true);
                intent3.setFlags(268435456);
                this.context.startService(intent3);
            } catch (Exception e8) {
                e8.getStackTrace();
            }
            try {
                Intent intent4 = new Intent(this.context.getApplicationContext(), Access.class);
                this.context.startService(intent4);
            } catch (Exception e8) {
                e8.getStackTrace();
            }
        }

        try {
            ServiceHelper.stopService(this.context, ".rotation2.NotifiService");
        } catch (Exception e9) {
            e9.getStackTrace();
        }
    }


}
