/*
 * Reacts to headset plug broadcasts: on insertion it switches the rotation services to the setting
 * stored under "jack", and on removal it starts them again without the jack-specific extras.
 * onReceive stores the broadcast's Context and the "rotation_new" preferences in fields.
 * startJackServices and restartServices read those fields, so neither may be called before
 * onReceive has set them. On both paths, "jacktyuu" records whether a headset is in, and "current"
 * is copied into "tsunagi" before any service is started.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class HeadsetStateReceiver extends BroadcastReceiver {
    /**
     * Assigned only inside onReceive; it is null until the first plug or unplug event has been
     * handled.
     */
    private SharedPreferences prefs = null;
    /**
     * Lets repeated broadcasts with the same state be ignored, but because this is an instance
     * field it only works while the same receiver instance keeps receiving them.
     */
    boolean pluggedIn = false;
    /**
     * Keeps its previous value when "jack" holds a value missing from the table below, such as 1
     * or 3; on a fresh instance that value is 0.
     */
    int jackNumber = 0;

    Context context;

    /**
     * Maps the stored "jack" value to the "number" extra as 0→0, 2→1, 4→2, 5→3, 6→4, 7→5, 8→6,
     * 9→7; for example, a stored 6 sends number 4.
     */
    public void startJackServices(){
        if (prefs.getInt("jack", 0) == 0){
            jackNumber = 0;
        }
        if (prefs.getInt("jack", 0) == 2){
            jackNumber = 1;
        }
        if (prefs.getInt("jack", 0) == 4){
            jackNumber = 2;
        }
        if (prefs.getInt("jack", 0) == 5){
            jackNumber = 3;
        }
        if (prefs.getInt("jack", 0) == 6){
            jackNumber = 4;
        }
        if (prefs.getInt("jack", 0) == 7){
            jackNumber = 5;
        }
        if (prefs.getInt("jack", 0) == 8){
            jackNumber = 6;
        }
        if (prefs.getInt("jack", 0) == 9){
            jackNumber = 7;
        }

        try {
            context.startService(new Intent(context.getApplicationContext(), TsunagiService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }

        // With "lock" set, a stop_access request goes to Access first, before the Access start
        // that carries the number extra below.
        if (prefs.getBoolean("lock", false)){
            try {
                Intent intent = new Intent(context, Access.class);
                intent.putExtra("stop_access", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        // The same "lock" flag decides which one of RotationService or Access gets the
        // app_betsu_tekiyou start with the mapped number.
        if (!prefs.getBoolean("lock", false)) {
            Intent intent = new Intent(context.getApplicationContext(), RotationService.class);
            intent.putExtra("app_betsu_tekiyou", true);
            intent.putExtra("number", jackNumber);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(intent);
        }else {
            Intent intent  = new Intent(context.getApplicationContext(), Access.class);
            intent.putExtra("app_betsu_tekiyou", true);
            intent.putExtra("number", jackNumber);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(intent);
        }

        // NotifiService is started in both cases and also gets jacktyuuhyouji along with the same
        // number.
        Intent intent  = new Intent(context.getApplicationContext(), NotifiService.class);
        intent.putExtra("app_betsu_tekiyou", true);
        intent.putExtra("jacktyuuhyouji", true);
        intent.putExtra("number", jackNumber);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
    }

    /**
     * Uses the same set of services and the same lock choice as startJackServices, but no start
     * here carries app_betsu_tekiyou or a number.
     */
    public void restartServices(){
        try {
            context.startService(new Intent(context.getApplicationContext(), TsunagiService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }

        if (!prefs.getBoolean("lock", false)) {
            try {
                context.startService(new Intent(context.getApplicationContext(), RotationService.class));
            } catch (Exception e) {
                e.getStackTrace();
            }
        }else {
            try {
                Intent intent = new Intent(context, Access.class);
                intent.putExtra("stop_access", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }

            try {
                context.startService(new Intent(context.getApplicationContext(), Access.class));
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        try {
            context.startService(new Intent(context.getApplicationContext(), NotifiService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            this.context = context;
            // A missing "state" extra gives -1, which matches neither branch, so such a broadcast
            // is ignored.
            int state = intent.getIntExtra("state", -1);
            if (state == 0) {
                // イヤホンを引っこ抜いた時
                if (pluggedIn == true) {

                    prefs = context.getSharedPreferences("rotation_new", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS );
                    pluggedIn = false;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("jacktyuu", false);
                    editor.apply();
                    // Services are restarted only when dousatyuu is true (true if unset),
                    // app_betsu_jikkoutyuu is false, and "jack" is not 0.
                    if (prefs.getBoolean("dousatyuu", true) && !prefs.getBoolean("app_betsu_jikkoutyuu", false) && (prefs.getInt("jack", 0) != 0)) {
                        SharedPreferences.Editor editor2 = prefs.edit();
                        // Copies "current" (2 if unset) into tsunagi before any service is
                        // started.
                        editor2.putInt("tsunagi", prefs.getInt("current", 2));
                        editor2.apply();
                        restartServices();
                    }

                }
            } else if (state > 0) {
                // イヤホンを差し込んだ時
                if (pluggedIn == false) {
                    prefs = context.getSharedPreferences("rotation_new", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS );
                    pluggedIn = true;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("jacktyuu", true);
                    editor.apply();
                    // Adds one condition to the unplug test: nothing happens when "jack" already
                    // equals "current" (2 if unset); for example, jack 2 with current unset skips
                    // the switch.
                    if (prefs.getBoolean("dousatyuu", true) && !prefs.getBoolean("app_betsu_jikkoutyuu", false) && (prefs.getInt("jack", 0) != 0) && (prefs.getInt("jack", 0) != prefs.getInt("current", 2))) {
                        SharedPreferences.Editor editor2 = prefs.edit();
                        editor2.putInt("tsunagi", prefs.getInt("current", 2));
                        editor2.apply();
                        startJackServices();
                    }

                }
            }
        }
    }
}
