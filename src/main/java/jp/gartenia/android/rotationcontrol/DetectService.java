/*
 * Watches which app is in the foreground and switches the screen rotation per app, using the
 * shared preferences file "rotation_new". onCreate registers a ScreenReceiver and starts a 400 ms
 * timer. Each tick runs on the handler's thread, asks UsageStatsManager for the latest app to come
 * to the front and, when that app changes, calls applyAppSettings or applyHomeAppSettings. Those
 * compare the app's stored rotation number with rotationNum, save the outgoing setting under
 * "tsunagi", and restart RotationService and NotifiService with the new number, or with the
 * charging rotation when that applies. onSelected and onCancelled start and stop the timer, and
 * onStartCommand stops the service unless "detect_by_accessibility" is false.
 */
package jp.gartenia.android.rotationcontrol;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Callback so the ScreenReceiver built in onCreate can be handed this service;
 * onSelected and onCancelled are the two Callback methods, and they start and stop the detection
 * timer.
 */
public class DetectService extends Service implements Callback {
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    Intent notificationIntent;
    /**
     * One id serves both the channel created and the builder that posts to it, so the two always
     * refer to the same channel.
     */
    String channelId = "my_channel_id_0111111";
    private final IBinder binder = new LocalBinder();

    /**
     * Null until onCreate or onStartCommand runs; the apply methods and the timer task all read
     * it, which is why onCreate opens it before startDetectTimer.
     */
    private SharedPreferences prefs = null;
    Handler handler;
    Timer detectTimer;
    /**
     * lastApp is the package seen at the previous tick; getForegroundApp returns it when no
     * foreground event falls in the last 10 seconds, so a quiet period counts as no change.
     */
    String currentApp = "test";
    String lastApp = "test";
    /**
     * Set when the charging rotation was applied during the current switch; it stops
     * restartRotationServices from running for that same switch.
     */
    boolean tsunagiActive = false;
    /**
     * Rotation number on the 0 to 7 scale that is sent as the "number" extra; it is reloaded from
     * "current_rotation_num" before each switch and written back after it, so it survives a
     * service restart.
     */
    int rotationNum = 0;
    ScreenReceiver screenReceiver;
    /**
     * Class name of the default launcher activity, kept between calls; when resolving the launcher
     * fails it keeps its earlier value.
     */
    String homeActivity = null;
    /**
     * targetApp is the package being handled now and previousApp the one the apply methods last
     * acted on; the two differ only on the first call after a switch.
     */
    String targetApp = "test";
    String previousApp = "test";
    /**
     * selectedNumber is the number sent by restartRotationServices, and chargingNumber the one
     * sent by restartChargingServices.
     */
    int selectedNumber = 0;
    int chargingNumber = 0;


    /**
     * Acts only when targetApp differs from previousApp. The app's number is the int stored under
     * its package name, or 0 when there is no such key. If that equals rotationNum nothing
     * restarts. Otherwise the old setting goes to "tsunagi", rotationNum takes the new number, and
     * a nonzero number marks per-app rotation as running. A new number of 0 falls back to the
     * charging rotation when one differs from "current" and "jyuudentyuu" is true; in every other
     * case RotationService restarts with the new number.
     */
    private void applyAppSettings() {
        if (!previousApp.equals(targetApp)) {
            // The running flag is cleared first so that the check further down only sees a value
            // written for this app.
            if (prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("app_betsu_jikkoutyuu", false); // app_betsu_jikkoutyuu
                editor.apply();
            }
            previousApp = targetApp;
            if (prefs.contains(targetApp)) {
                selectedNumber = prefs.getInt(targetApp, 0);
                // Example: stored 3 with rotationNum 0 makes saveTsunagiValue copy "select_button"
                // into "tsunagi", rotationNum becomes 3, the flag is set and
                // restartRotationServices sends 3.
                if (rotationNum != selectedNumber) {
                    saveTsunagiValue();
                    rotationNum = selectedNumber;
                    if (rotationNum != 0) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("app_betsu_jikkoutyuu", true); // app_betsu_jikkoutyuu
                        editor.apply();
                    }
                    tsunagiActive = false;
                    // apply updates the in-memory preferences at once, so this read sees the flag
                    // written just above; it is false only when the new number is 0.
                    if (!prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                        // "charging" and "current" use the same stored scale (0, 2, 4 to 9); when
                        // they are equal the charging rotation is already in effect and nothing is
                        // restarted for it.
                        if ((prefs.getInt("charging", 0) != 0) && (prefs.getInt("charging", 0) != prefs.getInt("current", 2))) {
                            if (prefs.getBoolean("jyuudentyuu", false)) {
                                tsunagiActive = true;
                                SharedPreferences.Editor editor = prefs.edit();
                                // The rotation in effect is kept in "tsunagi" before the charging
                                // rotation replaces it.
                                editor.putInt("tsunagi", prefs.getInt("current", 2)); // tsunagi
                                editor.apply();
                                restartChargingServices();
                            }
                        }
                    }
                    if (!tsunagiActive) {
                        restartRotationServices();
                    }
                }
            } else {
                // An app with no stored entry falls back to 0, so services restart only if a
                // nonzero number was in effect.
                selectedNumber = 0;
                if (rotationNum != selectedNumber) {
                    saveTsunagiValue();
                    rotationNum = selectedNumber;
                    tsunagiActive = false;
                    if (!prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                        if ((prefs.getInt("charging", 0) != 0) && (prefs.getInt("charging", 0) != prefs.getInt("current", 2))) {
                            if (prefs.getBoolean("jyuudentyuu", false)) {
                                tsunagiActive = true;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("tsunagi", prefs.getInt("current", 2)); // tsunagi
                                editor.apply();
                                restartChargingServices();
                            }
                        }
                    }
                    if (!tsunagiActive) {
                        restartRotationServices();
                    }
                }
            }
        }
    }


    /**
     * Variant used when "per_app_rotation_auto_save" is on. It first records whether targetApp is
     * the default launcher, storing "current_is_homeapp" and, for other apps, "current_app_name".
     * On a switch, an app with a stored number behaves as in applyAppSettings, and a stored 0 also
     * resets "select_button". The launcher without an entry uses "homeapp_select_button". Any
     * other app without an entry leaves rotationNum as it is and restarts nothing. With no switch,
     * a non-launcher app's stored number is reloaded into rotationNum.
     */
    private void applyHomeAppSettings() {
        try {
            final PackageManager pm = getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // MATCH_DEFAULT_ONLY returns the activity that answers HOME by default; a null result
            // throws on the next line and is caught, leaving homeActivity unchanged.
            ResolveInfo defaultLauncher = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            homeActivity = defaultLauncher.activityInfo.name;
        } catch (Exception e) {
            e.getStackTrace();
        }

        if (homeActivity == null) {
            homeActivity = "homeapp";
        }

        // Matches when the launcher's activity class name contains the package name as a
        // substring; with the "homeapp" fallback only a targetApp that is part of that word
        // matches.
        if (homeActivity.contains(targetApp)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("current_is_homeapp", true); // current_is_homeapp
            editor.apply();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("current_app_name", targetApp); // current_app_name
            editor.putBoolean("current_is_homeapp", false); // current_is_homeapp
            editor.apply();
        }

        if (!previousApp.equals(targetApp)) {
            if (prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("app_betsu_jikkoutyuu", false); // app_betsu_jikkoutyuu
                editor.apply();
            }
            previousApp = targetApp;
            if (prefs.contains(targetApp)) {
                selectedNumber = prefs.getInt(targetApp, 0);
                // A stored 0 also resets "select_button" to 0.
                if (selectedNumber == 0) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("select_button", 0); // select_button
                    editor.apply();
                }
                if (rotationNum != selectedNumber) {
                    saveTsunagiValue();
                    rotationNum = selectedNumber;
                    if (rotationNum != 0) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("app_betsu_jikkoutyuu", true); // app_betsu_jikkoutyuu
                        editor.apply();
                    }
                    tsunagiActive = false;
                    if (!prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                        if ((prefs.getInt("charging", 0) != 0) && (prefs.getInt("charging", 0) != prefs.getInt("current", 2))) {
                            if (prefs.getBoolean("jyuudentyuu", false)) {
                                tsunagiActive = true;
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("tsunagi", prefs.getInt("current", 2)); // tsunagi
                                editor2.apply();
                                restartChargingServices();
                            }
                        }
                    }
                    if (!tsunagiActive) {
                        restartRotationServices();
                    }
                }
            } else {
                // Reads the flag written earlier in this same call.
                if (prefs.getBoolean("current_is_homeapp", false)) {
                    selectedNumber = prefs.getInt("homeapp_select_button", 0); // homeapp_select_button
                    if (rotationNum != selectedNumber) {
                        saveTsunagiValue();
                        rotationNum = selectedNumber;
                        tsunagiActive = false;
                        if (!prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                            if ((prefs.getInt("charging", 0) != 0) && (prefs.getInt("charging", 0) != prefs.getInt("current", 2))) {
                                if (prefs.getBoolean("jyuudentyuu", false)) {
                                    tsunagiActive = true;
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("tsunagi", prefs.getInt("current", 2)); // tsunagi
                                    editor.apply();
                                    restartChargingServices();
                                }
                            }
                        }
                        if (!tsunagiActive) {
                            restartRotationServices();
                        }
                    }
                }
            }
        } else {
            // With no switch, this picks up any change to the stored number for the same app
            // without restarting services; the timer then writes it to "current_rotation_num".
            if (!prefs.getBoolean("current_is_homeapp", false)) {
                if (prefs.contains(targetApp)) {
                    rotationNum = prefs.getInt(targetApp, 0);
                }
            }
        }
    }



    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String getForegroundApp() {
        // Reads the usage events of the last 10 seconds in order and keeps the package of the last
        // MOVE_TO_FOREGROUND event, so the most recent switch wins; with none it returns lastApp.
        UsageStatsManager usage = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long endTime = System.currentTimeMillis();
        long beginTime = endTime - 10000;
        String result = null;
        UsageEvents events = usage.queryEvents(beginTime, endTime);
        if (events != null) {
            while (events.hasNextEvent()) {
                try {
                    // A fresh Event is filled by getNextEvent on each pass.
                    UsageEvents.Event event = new UsageEvents.Event();
                    events.getNextEvent(event);
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        result = event.getPackageName();
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
        if (result != null) {
            return result;
        } else {
            result = lastApp;
            return result;
        }
    }

    /**
     * Promotes the service to the foreground with a silent, minimum-priority notification. On API
     * 26+ it first creates the channel with lights, vibration and badge off, and gives the
     * notification a title, text and a tap intent to NotifiSettingActivity100. Below 26 only the
     * icon and priority are set. Creating a channel again with the same id updates it rather than
     * adding a second one, so repeated calls leave a single channel.
     */
    public void createForegroundNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            String name = getString(R.string.ff2);
            String description = getString(R.string.ff3);
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(false);
            mChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(mChannel);
        }
        try {
            notificationBuilder = null;
            notificationIntent = null;
        } catch (Exception e) {
            e.getStackTrace();
        }
        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setWhen(0L);
        notificationBuilder.setSmallIcon(R.drawable.small_button_icon);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        if (Build.VERSION.SDK_INT >= 26) {
            notificationBuilder.setContentTitle(getString(R.string.ff4));
            notificationBuilder.setContentText((CharSequence) getString(R.string.ff5));
            notificationIntent = new Intent(getApplicationContext(), NotifiSettingActivity100.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
            notificationBuilder.setContentIntent(pendingIntent);
        }
        // A fixed id, so each call replaces the same foreground notification.
        startForeground(111111,
                notificationBuilder.build());
    }

    /**
     * Starts TsunagiService, then stops RotationService and starts it again with
     * "app_betsu_tekiyou" true and "number" set to selectedNumber, and sends the same extras to
     * NotifiService. Failures in the first two steps are caught so the later starts still run.
     */
    public void restartRotationServices() {
        try {
            startService(new Intent(getApplicationContext(), TsunagiService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            stopService(new Intent(getApplicationContext(), RotationService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }

        // RotationService was stopped just above, so it gets the new number on a new start.
        Intent i = new Intent(getApplicationContext(), RotationService.class);
        i.putExtra("app_betsu_tekiyou", true);
        i.putExtra("number", selectedNumber);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(i);

        Intent i2 = new Intent(getApplicationContext(), NotifiService.class);
        i2.putExtra("app_betsu_tekiyou", true);
        i2.putExtra("number", selectedNumber);
        i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(i2);
    }

    /**
     * Maps "charging" from the stored scale to the number scale: 0 to 0, 2 to 1, 4 to 2, 5 to 3
     * and so on up to 9 to 7, so charging 6 gives 4. Any other value leaves chargingNumber as it
     * was after the last call. The same restart sequence as restartRotationServices follows, with
     * chargingNumber as the "number" extra.
     */
    public void restartChargingServices() {
        if (prefs.getInt("charging", 0) == 0) {
            chargingNumber = 0;
        }
        if (prefs.getInt("charging", 0) == 2) {
            chargingNumber = 1;
        }
        if (prefs.getInt("charging", 0) == 4) {
            chargingNumber = 2;
        }
        if (prefs.getInt("charging", 0) == 5) {
            chargingNumber = 3;
        }
        if (prefs.getInt("charging", 0) == 6) {
            chargingNumber = 4;
        }
        if (prefs.getInt("charging", 0) == 7) {
            chargingNumber = 5;
        }
        if (prefs.getInt("charging", 0) == 8) {
            chargingNumber = 6;
        }
        if (prefs.getInt("charging", 0) == 9) {
            chargingNumber = 7;
        }

        try {
            startService(new Intent(getApplicationContext(), TsunagiService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            stopService(new Intent(getApplicationContext(), RotationService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        Intent i = new Intent(getApplicationContext(), RotationService.class);
        i.putExtra("app_betsu_tekiyou", true);
        i.putExtra("number", chargingNumber);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(i);
        Intent i2 = new Intent(getApplicationContext(), NotifiService.class);
        i2.putExtra("app_betsu_tekiyou", true);
        i2.putExtra("number", chargingNumber);
        i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(i2);
    }

    /**
     * The reverse mapping, from number to stored scale: 1 to 2, 2 to 4, 3 to 5 and so on up to 7
     * to 9, so rotationNum 4 stores 6; for 0 it copies "select_button" (2 if absent). It must run
     * before rotationNum is overwritten, as both apply methods do. Values outside 0 to 7 write
     * nothing.
     */
    public void saveTsunagiValue() {
        if (rotationNum == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", prefs.getInt("select_button", 2)); // tsunagi
            editor.apply();
        }
        if (rotationNum == 1) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 2); // tsunagi
            editor.apply();
        }
        if (rotationNum == 2) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 4); // tsunagi
            editor.apply();
        }
        if (rotationNum == 3) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 5); // tsunagi
            editor.apply();
        }
        if (rotationNum == 4) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 6); // tsunagi
            editor.apply();
        }
        if (rotationNum == 5) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 7); // tsunagi
            editor.apply();
        }
        if (rotationNum == 6) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 8); // tsunagi
            editor.apply();
        }
        if (rotationNum == 7) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 9); // tsunagi
            editor.apply();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            screenReceiver = new ScreenReceiver(this);
            // The same receiver is registered twice with separate filters; the single
            // unregisterReceiver in onDestroy removes both.
            IntentFilter filter = new IntentFilter(
                    Intent.ACTION_SCREEN_ON);
            registerReceiver(screenReceiver, filter);
            filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenReceiver, filter);
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Every class here opens this same file name, so they all share these keys.
        prefs = getSharedPreferences("rotation_new",MODE_MULTI_PROCESS);
        // Any running timer is cancelled before a new one starts, so only one timer polls.
        try {
            if (detectTimer != null) {
                detectTimer.cancel();
                detectTimer = null;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        startDetectTimer();
    }

    @Override
    public void onDestroy() {
        // If the service was never promoted, it is promoted here before cleanup. Each later step
        // has its own try so that one failure does not skip the rest.
        super.onDestroy();
        try {
            if (notificationBuilder == null){
                createForegroundNotification();
            }
        } catch (Exception e){
            e.getStackTrace();
        }
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            if (detectTimer != null) {
                detectTimer.cancel();
                detectTimer = null;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // "detect_by_accessibility" defaults to true, so the service keeps running only when it is
        // explicitly false. On API 26+ the foreground notification is set up first, even when the
        // service then stops. START_NOT_STICKY means the system does not recreate the service
        // after killing it.
        prefs = getSharedPreferences("rotation_new",MODE_MULTI_PROCESS);
        if (Build.VERSION.SDK_INT >= 26) {
            createForegroundNotification();
        }
        if (prefs.getBoolean("detect_by_accessibility", true)) { // detect_by_accessibility
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes later binds call onRebind, which does nothing here.
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returned from onBind; it has no members, so a bound client gets no handle to the service.
     */
    public class LocalBinder extends Binder {
    }


    @Override
    public void onSelected() {
        // Starts a timer only when none is running, so two timers never poll at once.
        try {
            if (detectTimer == null) {
                startDetectTimer();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onCancelled() {
        try {
            // The timer is cleared as well as cancelled so that a later onSelected can start a new
            // one.
            if (detectTimer != null) {
                detectTimer.cancel();
                detectTimer = null;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }


    public void startDetectTimer() {
        try {
            // The Handler uses the looper of the calling thread, so each tick's body runs there
            // rather than on the Timer's own thread, and all field updates happen on one thread.
            handler = new Handler();
            detectTimer = new java.util.Timer();
            detectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                // Nothing happens on a tick while "app_betsu" is false.
                                if (prefs.getBoolean("app_betsu", false)) {
                                    currentApp = getForegroundApp();
                                    if (!currentApp.equals(lastApp)) {
                                        lastApp = currentApp;
                                        targetApp = currentApp;
                                        // rotationNum is reloaded before each switch and saved
                                        // again below, keeping the service and the stored value in
                                        // step.
                                        rotationNum = prefs.getInt("current_rotation_num", 0);
                                        // The launcher-aware variant runs when
                                        // "per_app_rotation_auto_save" is on.
                                        if (prefs.getBoolean("per_app_rotation_auto_save", false)) {
                                            applyHomeAppSettings();
                                        } else {
                                            applyAppSettings();
                                        }
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putInt("current_rotation_num", rotationNum); // current_rotation_num
                                        editor.apply();
                                    }
                                }
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    });
                }
            }, 0, 400);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
}
