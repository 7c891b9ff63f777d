/*
 * Runs as a service that checks every 400 ms which app is in front and applies the rotation button
 * number stored for it in the "rotation_new" preferences. onStartCommand loads the preferences,
 * registers a screen on/off receiver and starts a Timer. Each tick is posted to a Handler and
 * reads the foreground package from usage events, or uses "lock_screen" while the screen is
 * locked. When the package changes, the tick hands it to handleAppChange or handlePackageChange.
 * Those methods pick a button number, record the outgoing rotation through saveRotationSetting,
 * then start the rotation, accessibility and notification services with an Intent carrying it as
 * "number". Ticks share state through these fields and through keys such as
 * "current_rotation_num", "current_package_name" and "app_betsu_jikkoutyuu".
 */
package jp.gartenia.android.rotationcontrolpro;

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
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.h_2;

import java.util.Timer;
import java.util.TimerTask;

import jp.gartenia.android.rotationcontrol.R;

/**
 * The DetectionController methods start and cancel the polling Timer; onStartCommand passes this
 * instance to ScreenStateReceiver as its controller.
 */
public class DetectService extends Service implements DetectionController {
    h_2.c_2 notificationBuilder;
    NotificationManager notificationManager;
    /**
     * The same id names the channel created on Android O and later and is passed to the builder,
     * so the two must stay equal for the notification to land in that channel.
     */
    String channelId = "my_channel_id_0111111";
    private SharedPreferences prefs = null;
    /**
     * "test" is only a starting value, so the first real package name read compares unequal and is
     * handled as a change.
     */
    String foregroundPackage = "test";
    String lastForegroundPackage = "test";
    /**
     * Doubles as the running flag: non-null means a polling task is scheduled, and startDetection,
     * stopDetection and onStartCommand all test it before acting.
     */
    Timer timer;
    ScreenStateReceiver screenReceiver;
    boolean chargingActive = false;
    /**
     * Button number now in effect, 0 to 7 going by the mapping in saveRotationSetting; each tick
     * reloads it from "current_rotation_num" before calling a handler and stores it back
     * afterwards.
     */
    int currentRotation = 0;
    Handler handler;
    String homePackage = null;
    String currentPackage = "test";
    /**
     * Last package the handlers acted on; comparing it with currentPackage keeps a package from
     * being handled twice in a row.
     */
    String processedPackage = "test";
    /**
     * Target button number for the package being handled; it is what the started services receive
     * as "number".
     */
    int buttonNumber = 0;
    /**
     * Button number derived from the "charging" preference by startChargingRotation; it keeps its
     * old value when "charging" holds a value that method does not map.
     */
    int chargingMode = 0;
    Intent settingsIntent;
    private final IBinder binder = new DetectService.LocalBinder();

    public void onRebind(Intent intent) {
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean onUnbind(Intent intent) {
        // Returning true makes the platform call onRebind, rather than onBind, when clients bind
        // again after all have unbound.
        return true;
    }

    public class LocalBinder extends Binder {
    }

    public void onCreate() {
        super.onCreate();
    }

    public void onDestroy() {
        super.onDestroy();
        // Each cleanup step has its own try block, so an exception in one, such as unregistering a
        // receiver that was never registered, does not skip the others.
        try {
            if (notificationBuilder == null) {
                startForegroundNotification();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.getStackTrace();
        }

        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void startDetection() {
        try {
            // Without this check a second call would schedule a second Timer, and both would poll
            // and switch rotation.
            if (timer == null) {
                startPolling();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void stopDetection() {
        try {
            if (timer != null) {
                // A cancelled Timer cannot be scheduled again, so it is dropped and the next
                // startDetection builds a new one through startPolling.
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Handles a new currentPackage when auto-save is off: a preference key equal to the package
     * name holds its button number, and a missing key means 0. If that target differs from
     * currentRotation, it saves the outgoing rotation, switches, and starts either the charging
     * path or the normal rotation path. If the target already matches, it only sends NotifiService
     * an update, once for each change of "current_package_name".
     */
    private void handlePackageChange() {

        if (!processedPackage.equals(currentPackage)) {
            // The flag is cleared before anything else, so the previous app's state cannot block
            // the charging check further down.
            if (prefs.getBoolean("app_betsu_jikkoutyuu", false) == true) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("app_betsu_jikkoutyuu", false);
                editor.apply();
            }

            processedPackage = currentPackage;

            if (prefs.contains(currentPackage)) {
                buttonNumber = prefs.getInt(currentPackage, 0);

                if (currentRotation != buttonNumber) {


                    SharedPreferences.Editor editor = prefs.edit();
                    // Copying "current_package_name" into "previous_package_name" marks this
                    // change as seen, which the equality test in the else branch relies on.
                    editor.putString("previous_package_name", prefs.getString("current_package_name", "test"));
                    editor.apply();

                    // Runs before currentRotation changes, so "tsunagi" receives the code of the
                    // rotation being left; for example, leaving button 2 for button 5 stores 4.
                    saveRotationSetting();

                    currentRotation = buttonNumber;

                    // apply updates the in-memory value at once, so the read just below already
                    // sees true; in this branch the charging path can therefore only be taken when
                    // the new button is 0.
                    if (currentRotation != 0) {
                        SharedPreferences.Editor editor2 = prefs.edit();
                        editor2.putBoolean("app_betsu_jikkoutyuu", true);
                        editor2.apply();
                    }

                    chargingActive = false;
                    // The charging path needs all four: the flag false, "charging" non-zero,
                    // "charging" different from "current", and "jyuudentyuu" true. For example,
                    // with button 0, charging 5, current 2 and jyuudentyuu true, "tsunagi" becomes
                    // 2 and startChargingRotation sends number 3.
                    if (prefs.getBoolean("app_betsu_jikkoutyuu", false) == false) {
                        if (prefs.getInt("charging", 0) != 0) {
                            if (prefs.getInt("charging", 0) != prefs.getInt("current", 2)) {
                                if (prefs.getBoolean("jyuudentyuu", false) == true) {

                                    chargingActive = true;

                                    SharedPreferences.Editor editor2 = prefs.edit();
                                    // Replaces the "tsunagi" value that saveRotationSetting wrote
                                    // just before.
                                    editor2.putInt("tsunagi", prefs.getInt("current", 2));
                                    editor2.apply();

                                    startChargingRotation();

                                }
                            }
                        }
                    }

                    // Exactly one of the two start paths runs for each switch.
                    if (chargingActive == false) {
                        startRotationService();
                    }


                } else {

                    // The two defaults differ ("test_pre" and "test"), so if both keys are missing
                    // they still compare unequal and one notification update goes out.
                    if (!prefs.getString("previous_package_name", "test_pre").equals((prefs.getString("current_package_name", "test")))) {

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("previous_package_name", prefs.getString("current_package_name", "test"));
                        editor.apply();

                        Intent intent = new Intent(getApplicationContext(), NotifiService.class);
                        intent.putExtra("app_betsu_tekiyou", true);
                        intent.putExtra("number", buttonNumber);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(intent);
                    }


                }
            } else {
                // A package with no stored key is treated as button 0; unlike handleAppChange,
                // nothing is written for it.
                buttonNumber = 0;

                // This branch never sets "app_betsu_jikkoutyuu", so after the reset above the
                // charging check below can pass.
                if (currentRotation != buttonNumber) {


                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("previous_package_name", prefs.getString("current_package_name", "test"));
                    editor.apply();

                    saveRotationSetting();

                    currentRotation = buttonNumber;

                    chargingActive = false;
                    if (prefs.getBoolean("app_betsu_jikkoutyuu", false) == false) {
                        if (prefs.getInt("charging", 0) != 0) {
                            if (prefs.getInt("charging", 0) != prefs.getInt("current", 2)) {
                                if (prefs.getBoolean("jyuudentyuu", false) == true) {

                                    chargingActive = true;

                                    SharedPreferences.Editor editor2 = prefs.edit();
                                    editor2.putInt("tsunagi", prefs.getInt("current", 2));
                                    editor2.apply();

                                    startChargingRotation();

                                }
                            }
                        }
                    }

                    if (chargingActive == false) {
                        startRotationService();
                    }


                } else {

                    if (!prefs.getString("previous_package_name", "test_pre").equals((prefs.getString("current_package_name", "test")))) {

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("previous_package_name", prefs.getString("current_package_name", "test"));
                        editor.apply();

                        Intent intent = new Intent(getApplicationContext(), NotifiService.class);
                        intent.putExtra("app_betsu_tekiyou", true);
                        intent.putExtra("number", buttonNumber);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(intent);
                    }
                }

            }
        }
    }

    /**
     * Handles a new currentPackage when auto-save is on. It first records whether the package is
     * the default home app. For a new package it then uses "homeapp_select_button" for the home
     * app, or the package's own stored number otherwise, and stores 0 for packages not seen
     * before. It follows the same save, switch and start order as handlePackageChange. When the
     * package is unchanged, it only reloads currentRotation from the package's stored number.
     */
    private void handleAppChange() {
        try {
            // ホーム画面になるアプリパッケージ名を取得
            PackageManager pm = getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // The home activity is looked up on every call, so a change of default launcher is
            // picked up; if the lookup throws or finds nothing, the previous homePackage is kept.
            ResolveInfo resolveInfo = pm.resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            ActivityInfo homeActivity = null;
            if (resolveInfo != null) {
                homeActivity = resolveInfo.activityInfo;
            }
            if (homeActivity != null) {
                homePackage = homeActivity.packageName;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        // This fallback keeps equals() below from being called on null.
        if (homePackage == null) {
            homePackage = "homeapp";
        }

        // This is an exact match test, so only the home package itself counts as home.
        if (homePackage.equals(currentPackage)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("current_is_homeapp", true);
            editor.apply();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            // "current_app_name" is written only for apps other than home, so it keeps the last
            // such app while home is in front.
            editor.putString("current_app_name", currentPackage);
            editor.putBoolean("current_is_homeapp", false);
            editor.apply();
        }


        if (!processedPackage.equals(currentPackage)) {
            if (prefs.getBoolean("app_betsu_jikkoutyuu", false) == true) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("app_betsu_jikkoutyuu", false);
                editor.apply();
            }

            processedPackage = currentPackage;

            // Reads the flag written just above for this same package.
            if (prefs.getBoolean("current_is_homeapp", false) == true) {

                buttonNumber = prefs.getInt("homeapp_select_button", 0);

                if (currentRotation != buttonNumber) {


                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("previous_package_name", prefs.getString("current_package_name", "test"));
                    editor.apply();

                    saveRotationSetting();

                    currentRotation = buttonNumber;

                    chargingActive = false;
                    if (prefs.getBoolean("app_betsu_jikkoutyuu", false) == false) {
                        if (prefs.getInt("charging", 0) != 0) {
                            if (prefs.getInt("charging", 0) != prefs.getInt("current", 2)) {
                                if (prefs.getBoolean("jyuudentyuu", false) == true) {

                                    chargingActive = true;

                                    SharedPreferences.Editor editor2 = prefs.edit();
                                    editor2.putInt("tsunagi", prefs.getInt("current", 2));
                                    editor2.apply();

                                    startChargingRotation();

                                }
                            }
                        }
                    }

                    if (chargingActive == false) {
                        startRotationService();
                    }


                } else {

                    if (!prefs.getString("previous_package_name", "test_pre").equals((prefs.getString("current_package_name", "test")))) {

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("previous_package_name", prefs.getString("current_package_name", "test"));
                        editor.apply();

                        Intent intent = new Intent(getApplicationContext(), NotifiService.class);
                        intent.putExtra("app_betsu_tekiyou", true);
                        intent.putExtra("number", buttonNumber);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(intent);
                    }


                }
            } else {

                if (prefs.contains(currentPackage)) {
                    buttonNumber = prefs.getInt(currentPackage, 0);
                } else {
                    buttonNumber = 0;

                    SharedPreferences.Editor editor = prefs.edit();
                    // poll sets foregroundPackage and currentPackage to the same name, so this
                    // stores 0 under the new package's key, and later contains() checks find it.
                    editor.putInt(foregroundPackage, 0);
                    editor.apply();
                }

                // A later saveRotationSetting that runs while currentRotation is 0 copies
                // "select_button" into "tsunagi", so this reset carries through to that value.
                if (buttonNumber == 0) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("select_button", 0);
                    editor.apply();
                }

                if (currentRotation != buttonNumber) {


                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("previous_package_name", prefs.getString("current_package_name", "test"));
                    editor.apply();

                    saveRotationSetting();

                    currentRotation = buttonNumber;

                    SharedPreferences.Editor editor2 = prefs.edit();
                    editor2.putBoolean("app_betsu_jikkoutyuu", true);
                    editor2.apply();

                    chargingActive = false;
                    if (prefs.getBoolean("app_betsu_jikkoutyuu", false) == false) {
                        if (prefs.getInt("charging", 0) != 0) {
                            if (prefs.getInt("charging", 0) != prefs.getInt("current", 2)) {
                                if (prefs.getBoolean("jyuudentyuu", false) == true) {

                                    chargingActive = true;

                                    SharedPreferences.Editor editor4 = prefs.edit();
                                    editor4.putInt("tsunagi", prefs.getInt("current", 2));
                                    editor4.apply();

                                    startChargingRotation();

                                }
                            }
                        }
                    }

                    if (chargingActive == false) {
                        startRotationService();
                    }


                } else {

                    if (!prefs.getString("previous_package_name", "test_pre").equals((prefs.getString("current_package_name", "test")))) {

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("previous_package_name", prefs.getString("current_package_name", "test"));
                        editor.apply();

                        Intent intent = new Intent(getApplicationContext(), NotifiService.class);
                        intent.putExtra("app_betsu_tekiyou", true);
                        intent.putExtra("number", buttonNumber);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(intent);
                    }
                }
            }
        } else {

            // For the same package seen again, only a non-home app's stored number is reloaded;
            // the home app keeps whatever currentRotation holds.
            if (prefs.getBoolean("current_is_homeapp", false) != true) {
                if (prefs.contains(currentPackage)) {
                    currentRotation = prefs.getInt(currentPackage, 0);
                }
            }

        }
    }

    /**
     * Handler() with no arguments binds to the Looper of the calling thread, so each tick runs
     * poll on that thread rather than on the Timer's own thread.
     */
    public void startPolling() {
        try {
            handler = new Handler();
            timer = new Timer();

            TimerTask task = new TimerTask() {
                public void run() {
                    // The TimerTask only posts; the preference reads and service starts all happen
                    // inside poll.
                    handler.post(() -> poll());
                }

                private void poll() {
                    try {

                        // Unless "lock_user_hojyo_mati" is set, "lock" is switched off whenever
                        // the accessibility service is found disabled, so the later checks of
                        // "lock" follow the service's real state.
                        if (prefs.getBoolean("lock_user_hojyo_mati", false) == false) {
                            if (prefs.getBoolean("lock", false) == true) {
                                if (AccessibilityState.isAccessServiceEnabled(getApplicationContext()) == false) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("lock", false);
                                    editor.apply();
                                }
                            }
                        }

                        // With "app_betsu" off, ticks keep running but do nothing.
                        if (prefs.getBoolean("app_betsu", false) == true) {

                            if (prefs.getBoolean("lock", false) == true) {
                                if (AccessibilityState.isScreenLocked(getApplicationContext()) == true) {

                                    // A fixed name used as a package, so the lock screen can have
                                    // its own stored button number like any app; it is handled
                                    // once until a different package is seen.
                                    foregroundPackage = "lock_screen";

                                    if (!"lock_screen".equals(lastForegroundPackage)) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("current_package_name", foregroundPackage);
                                        editor.apply();

                                        lastForegroundPackage = foregroundPackage;
                                        currentPackage = foregroundPackage;

                                        // The stored value is loaded first so the handler compares
                                        // against the persisted rotation, and the handler's result
                                        // is written back right after.
                                        currentRotation = prefs.getInt("current_rotation_num", 0);

                                        // "per_app_rotation_auto_save" chooses which handler runs;
                                        // both read and update the same fields.
                                        if (prefs.getBoolean("per_app_rotation_auto_save", false) == true) {
                                            handleAppChange();
                                        } else {
                                            handlePackageChange();
                                        }

                                        SharedPreferences.Editor editor2 = prefs.edit();
                                        editor2.putInt("current_rotation_num", currentRotation);
                                        editor2.apply();
                                    }
                                } else {
                                    // Once the screen is unlocked, the real foreground app
                                    // replaces "lock_screen" and counts as a change.
                                    foregroundPackage = getForegroundPackage();

                                    if (!foregroundPackage.equals(lastForegroundPackage)) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("current_package_name", foregroundPackage);
                                        editor.apply();

                                        lastForegroundPackage = foregroundPackage;
                                        currentPackage = foregroundPackage;

                                        currentRotation = prefs.getInt("current_rotation_num", 0);

                                        if (prefs.getBoolean("per_app_rotation_auto_save", false) == true) {
                                            handleAppChange();
                                        } else {
                                            handlePackageChange();
                                        }

                                        SharedPreferences.Editor editor2 = prefs.edit();
                                        editor2.putInt("current_rotation_num", currentRotation);
                                        editor2.apply();
                                    }
                                }
                            } else {
                                // Same steps as the unlocked case above, used when "lock" is off
                                // and the lock screen is not checked.
                                foregroundPackage = getForegroundPackage();

                                if (!foregroundPackage.equals(lastForegroundPackage)) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("current_package_name", foregroundPackage);
                                    editor.apply();

                                    lastForegroundPackage = foregroundPackage;
                                    currentPackage = foregroundPackage;

                                    currentRotation = prefs.getInt("current_rotation_num", 0);

                                    if (prefs.getBoolean("per_app_rotation_auto_save", false) == true) {
                                        handleAppChange();
                                    } else {
                                        handlePackageChange();
                                    }

                                    SharedPreferences.Editor editor2 = prefs.edit();
                                    editor2.putInt("current_rotation_num", currentRotation);
                                    editor2.apply();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            };
            // Starts at once and repeats every 400 ms, so an app switch is noticed within about
            // that time plus handler delay.
            timer.schedule(task, 0L, 400);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String getForegroundPackage() {
        String packageName = null;
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService("usagestats");
        long endTime = System.currentTimeMillis();
        long beginTime = endTime - 10000;
        UsageEvents usageEvents = usageStatsManager.queryEvents(beginTime, endTime);
        if (usageEvents != null) {
            while (usageEvents.hasNextEvent()) {
                try {
                    UsageEvents.Event event = new UsageEvents.Event();
                    usageEvents.getNextEvent(event);
                    // Events are read in order and each match overwrites packageName, so the most
                    // recent move to the foreground wins.
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        packageName = event.getPackageName();
                    }
                } catch (Exception e) {
                    // A failing event is skipped and the scan goes on with the next one.
                    e.getStackTrace();
                }

            }
        }
        if (packageName == null) {
            packageName = lastForegroundPackage;
        }
        return packageName;
    }

    /**
     * Builds the ongoing notification and puts the service in the foreground. The channel is
     * created only on Android O and later, and there the notification also gets its text and a tap
     * target that opens NotifiSettingActivity100.
     */
    public void startForegroundNotification() {

        notificationManager = (NotificationManager) getSystemService("notification");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_MIN keeps the channel's notifications as quiet as the platform allows;
            // lights, vibration and badges are also turned off below.
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.ff2), NotificationManager.IMPORTANCE_MIN);
            channel.setDescription(getString(R.string.ff3));
            channel.enableLights(false);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }


        try {
            notificationBuilder = null;
            settingsIntent = null;
        } catch (Exception e) {
            e.getStackTrace();
        }

        notificationBuilder = new h_2.c_2(DetectService.this, channelId);

        notificationBuilder.n(0L);

        notificationBuilder.m(R.drawable.small_button_icon);

        // minimum notification priority
        notificationBuilder.l(-2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.h(getString(R.string.ff4));
            notificationBuilder.g(getString(R.string.ff5));

            settingsIntent = new Intent(getApplicationContext(), NotifiSettingActivity100.class);
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, 0);
            notificationBuilder.f(contentIntent);
        }

        // The fixed id 111111 means repeated calls from onStartCommand update the same
        // notification instead of adding new ones.
        startForeground(111111, notificationBuilder.a());
    }

    /**
     * Sends buttonNumber onward. TsunagiService is started first, and when "lock" is on, Access
     * gets a "stop_access" request before the new number. The number then goes to RotationService
     * when "lock" is off, or to Access when it is on, and finally to NotifiService.
     */
    public void startRotationService() {
        try {
            Intent intent2 = new Intent(getApplicationContext(), TsunagiService.class);
            startService(intent2);
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Sent before the new request so it reaches Access ahead of the "app_betsu_tekiyou"
        // request below.
        if (prefs.getBoolean("lock", false) == true) {
            try {
                Intent intent = new Intent(getApplicationContext(), Access.class);
                intent.putExtra("stop_access", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        if (prefs.getBoolean("lock", false) == false) {
            Intent intent = new Intent(getApplicationContext(), RotationService.class);
            intent.putExtra("app_betsu_tekiyou", true);
            intent.putExtra("number", buttonNumber);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), Access.class);
            intent.putExtra("app_betsu_tekiyou", true);
            intent.putExtra("number", buttonNumber);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(intent);
        }
        Intent intent = new Intent(getApplicationContext(), NotifiService.class);
        intent.putExtra("app_betsu_tekiyou", true);
        intent.putExtra("number", buttonNumber);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);
    }

    /**
     * Same start order as startRotationService, but the number comes from the "charging"
     * preference mapped back to a button: 0 to 0, 2 to 1, 4 to 2, and 5 to 9 to 3 to 7. For
     * example, charging 7 sends number 5. This is the inverse of the saveRotationSetting mapping.
     */
    public void startChargingRotation() {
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
            Intent intent2 = new Intent(getApplicationContext(), TsunagiService.class);
            startService(intent2);
        } catch (Exception e) {
            e.getStackTrace();
        }
        if (prefs.getBoolean("lock", false) == true) {
            try {
                Intent intent = new Intent(getApplicationContext(), Access.class);
                intent.putExtra("stop_access", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(intent);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        if (prefs.getBoolean("lock", false) == false) {
            Intent intent = new Intent(getApplicationContext(), RotationService.class);
            intent.putExtra("app_betsu_tekiyou", true);
            intent.putExtra("number", chargingMode);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), Access.class);
            intent.putExtra("app_betsu_tekiyou", true);
            intent.putExtra("number", chargingMode);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(intent);
        }
        Intent intent = new Intent(getApplicationContext(), NotifiService.class);
        intent.putExtra("app_betsu_tekiyou", true);
        intent.putExtra("number", chargingMode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);
    }

    /**
     * First sends TrialService a start once, when the time since "reviewtime2" exceeds the
     * trial_period string resource read as milliseconds. It then writes the code for
     * currentRotation into "tsunagi": button 0 copies "select_button" (default 2), button 1 gives
     * 2, and buttons 2 to 7 give 4 to 9.
     */
    public void saveRotationSetting() {

        // A missing "reviewtime2" reads as 0, so the elapsed time is the whole current time in
        // milliseconds.
        if ((System.currentTimeMillis() - ((prefs.getLong("reviewtime2", 0)))) > Integer.parseInt(getString(R.string.trial_period))) {
            // The flag is set before TrialService is started, so the start happens only once until
            // the flag is cleared.
            if (prefs.getBoolean("trial_timeout_message_hyoujizumi", false) == false) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("trial_timeout_message_hyoujizumi", true);
                editor.apply();
                startService(new Intent(getApplicationContext(), TrialService.class));
            }
        }

        // Values outside 0 to 7 match no case and leave "tsunagi" unchanged.
        if (currentRotation == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", prefs.getInt("select_button", 2));
            editor.apply();
        }
        if (currentRotation == 1) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 2);
            editor.apply();
        }
        if (currentRotation == 2) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 4);
            editor.apply();
        }
        if (currentRotation == 3) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 5);
            editor.apply();
        }
        if (currentRotation == 4) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 6);
            editor.apply();
        }
        if (currentRotation == 5) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 7);
            editor.apply();
        }
        if (currentRotation == 6) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 8);
            editor.apply();
        }
        if (currentRotation == 7) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 9);
            editor.apply();
        }
    }


    public int onStartCommand(Intent intent, int flag, int startId) {
        // prefs is assigned only here, so every method that reads it relies on onStartCommand
        // having run first. MODE_MULTI_PROCESS makes the platform reload the file when it is
        // fetched again, which matters when other processes write to it.
        prefs = getSharedPreferences("rotation_new", Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);

        try {
            // One receiver object is registered for both screen actions, and the null check keeps
            // repeated start commands from registering it again.
            if (screenReceiver == null) {
                screenReceiver = new ScreenStateReceiver(this);
                registerReceiver(screenReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));
                registerReceiver(screenReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        if (timer == null) {
            startPolling();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every start command on Android O and later, so the foreground notification
            // is rebuilt each time.
            startForegroundNotification();
        }
        // With the default true, the service stops itself right after setting up, and onDestroy
        // then cancels the timer and unregisters the receiver.
        if (prefs.getBoolean("detect_by_accessibility", true)) {
            stopSelf();
        }

        // START_STICKY asks the platform to recreate the service after it is killed;
        // onStartCommand then runs again with a null Intent, which this method does not read.
        return START_STICKY;
    }


}
