/*
 * Switches to the rotation stored under "jack" when a headset is plugged in and hands the setting
 * back when it is unplugged. The headsetConnected field makes a repeated broadcast with the same
 * state do nothing on this instance, and each change writes "jacktyuu". When "dousatyuu" is true
 * or absent and no per-app rotation is running, plugging in saves "current" to "tsunagi" and calls
 * applyJackRotation. Unplugging also saves "current" and calls restartAllServices.
 */
package jp.gartenia.android.rotationcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class HeadsetStateReceiver extends BroadcastReceiver {

    /**
     * Set in onReceive before either restart method is called; both use it.
     */
    Context context;
    private SharedPreferences prefs = null;
    /**
     * Rotation number on the 0 to 7 scale sent as the "number" extra.
     */
    int jackState = 0;
    boolean headsetConnected = false;

    /**
     * Maps "jack" from the stored scale to the number scale: 0 to 0, 2 to 1, 4 to 2, 5 to 3 and so
     * on up to 9 to 7, so jack 5 gives 3. Any other value keeps the last jackState. It then starts
     * TsunagiService, stops RotationService and starts it again with "app_betsu_tekiyou" and the
     * number, and sends the same extras to NotifiService.
     */
    public void applyJackRotation() {

        if (prefs.getInt("jack", 0) == 0) {
            jackState = 0;
        }
        if (prefs.getInt("jack", 0) == 2) {
            jackState = 1;
        }
        if (prefs.getInt("jack", 0) == 4) {
            jackState = 2;
        }
        if (prefs.getInt("jack", 0) == 5) {
            jackState = 3;
        }
        if (prefs.getInt("jack", 0) == 6) {
            jackState = 4;
        }
        if (prefs.getInt("jack", 0) == 7) {
            jackState = 5;
        }
        if (prefs.getInt("jack", 0) == 8) {
            jackState = 6;
        }
        if (prefs.getInt("jack", 0) == 9) {
            jackState = 7;
        }

        try {
            context.startService(new Intent(context.getApplicationContext(), TsunagiService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            context.stopService(new Intent(context.getApplicationContext(), RotationService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        Intent i = new Intent(context.getApplicationContext(), RotationService.class);
        i.putExtra("app_betsu_tekiyou", true);
        i.putExtra("number", jackState);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(i);
        Intent i2 = new Intent(context.getApplicationContext(), NotifiService.class);
        i2.putExtra("app_betsu_tekiyou", true);
        i2.putExtra("number", jackState);
        i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(i2);
    }

    /**
     * Same stop-and-start sequence, but with no extras, so neither service is given a "number".
     */
    public void restartAllServices() {
        try {
            context.startService(new Intent(context.getApplicationContext(), TsunagiService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            context.stopService(new Intent(context.getApplicationContext(), RotationService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            context.startService(new Intent(context.getApplicationContext(), RotationService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            context.startService(new Intent(context.getApplicationContext(), NotifiService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored.
        if (intent.getAction() == null) {
            return;
        }

        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {

            this.context = context;

            // In ACTION_HEADSET_PLUG, "state" is 0 when unplugged and 1 when plugged in; a missing
            // extra gives -1, which reaches the default branch and fails the state > 0 test.
            int state = intent.getIntExtra("state", -1);

            switch (state) {
                case 0:
                    // Only a change from connected to disconnected counts; an unplug that this
                    // instance sees first does nothing.
                    if (headsetConnected == true) {
                        prefs = this.context.getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
                        headsetConnected = false;

                        SharedPreferences.Editor editor0 = prefs.edit();
                        editor0.putBoolean("jacktyuu", false); // jacktyuu
                        editor0.apply();

                        // "dousatyuu" defaults to true; while per-app rotation is running, the
                        // headset leaves the rotation alone.
                        if (prefs.getBoolean("dousatyuu", true) && !prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                            if (prefs.getInt("jack", 0) != 0) {
                                if (state == 0) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("tsunagi", prefs.getInt("current", 2)); // tsunagi
                                    editor.apply();

                                    restartAllServices();
                                }
                            }
                        }
                    }
                    break;

                default:
                    if (state > 0) {
                        if (headsetConnected == false) {
                            prefs = this.context.getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
                            headsetConnected = true;

                            SharedPreferences.Editor editor0 = prefs.edit();
                            editor0.putBoolean("jacktyuu", true); // jacktyuu
                            editor0.apply();


                            if (prefs.getBoolean("dousatyuu", true) && !prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                                if (prefs.getInt("jack", 0) != 0) {
                                    // No restart when the jack rotation already equals "current".
                                    if (prefs.getInt("jack", 0) != prefs.getInt("current", 2)) {
                                        if (state > 0) {
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putInt("tsunagi", prefs.getInt("current", 2)); // tsunagi
                                            editor.apply();

                                            applyJackRotation();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
            }

        }
    }
}
