/*
 * Polls every half second for the app in the foreground and switches the screen rotation to the
 * number stored under that package name in the "rotation_new" preferences. The foreground app
 * comes from the usage-stats event log, or from the "lock_screen" pseudo package while locked.
 * onStartCommand loads the preferences, registers the screen receiver, resolves the home launcher
 * and starts the timer. Each tick posts detect() to the handler, which calls
 * queryForegroundPackage and, on a change, one of the two applyAppChange variants. Those compare
 * the stored per-app number with rotationNum, save the outgoing state through saveTsunagiState,
 * then dispatch through applyChargingRotation or applyRotation to the rotation, Access and
 * notification services.
 */
package jp.gartenia.android.rotationcontrolpro.rotation2;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import j5.ServiceHelper;

import java.util.Timer;
import java.util.TimerTask;

import jp.gartenia.android.rotationcontrol.R;
import jp.gartenia.android.rotationcontrolpro.Access;

import h5.PackageUtils;
import l5.DetectController;
import l5.ScreenReceiver;

public class DetectService extends Service implements DetectController {

    /**
     * Static, so it is shared by every instance; start(), stop() and onCreate set it, and
     * onStartCommand only starts polling while it is true.
     */
    static boolean serviceEnabled = true;
    private SharedPreferences prefs = null;
    /**
     * Non-null only while polling; start(), onStartCommand and onDestroy check it so at most one
     * timer runs, and it is nulled after cancel because a cancelled Timer cannot be scheduled
     * again.
     */
    Timer detectTimer;
    /**
     * Created in startDetection on the calling thread, so detect() runs on that thread's looper
     * rather than on the timer thread.
     */
    Handler handler;

    /**
     * The "test" starting values differ from any real package, so the first detected app counts as
     * a change and gets applied.
     */
    String detectedPackage = "test";
    String currentPackage = "test";
    String homePackage = "test";
    boolean chargingApplied = false;
    /**
     * Per-app number currently in effect, 0 meaning no per-app setting; detect() reloads it from
     * "current_rotation_num" before each apply and writes it back after, so it survives a restart
     * of the service.
     */
    int rotationNum = 0;
    String appName = "test";
    /**
     * Last app name the apply methods handled; an appName equal to it is treated as no switch.
     */
    String lastAppName = "test";
    int appNumber = 0;
    int chargingNumber = 0;
    /**
     * App that was in front before the user went to the home screen; queryForegroundPackage
     * returns it when the log only shows the launcher going to the background.
     */
    String previousPackage = "test";
    /**
     * Set by queryForegroundPackage when the launcher came to the front; the next package change
     * in detect() consumes it to record previousPackage.
     */
    boolean homeFlag = false;
    ScreenReceiver screenReceiver;

    /**
     * Binder with no members; onBind hands it out so clients can bind.
     */
    public class LocalBinder extends Binder {
    }

    private final IBinder binder = new LocalBinder();

    /**
     * Applies the stored per-app rotation when the foreground app changes; an app with no stored
     * key counts as number 0. If the app's number differs from rotationNum it saves the outgoing
     * state, switches rotationNum and starts one rotation; if it is equal it only refreshes the
     * notification, once per package.
     */
    private void applyAppChange() {
        if (!(lastAppName.equals(appName))) {

            // "app_betsu_jikkoutyuu" is cleared on every switch and set again below only for a
            // nonzero number, so the charging check further down sees whether a per-app rotation
            // is active.
            if (prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                SharedPreferences.Editor edit = this.prefs.edit();
                edit.putBoolean("app_betsu_jikkoutyuu", false);
                edit.apply();
            }
            lastAppName = appName;


            // The preference key is the package name itself; a missing key goes to the else
            // branch.
            if ((prefs.contains(appName))) {
                appNumber = prefs.getInt(appName, 0);


                if ((rotationNum != appNumber)) {


                    SharedPreferences.Editor edit2 = this.prefs.edit();
                    // detect() has already written the new package into "current_package_name", so
                    // this copies the new package; the equal-number branch compares these two keys
                    // to notify only once per package.
                    edit2.putString("previous_package_name", prefs.getString("current_package_name", "test"));
                    edit2.apply();


                    // Must run before rotationNum is overwritten, because saveTsunagiState maps
                    // the outgoing rotationNum into "tsunagi".
                    saveTsunagiState();

                    rotationNum = appNumber;

                    if (!(rotationNum == 0)) {
                        SharedPreferences.Editor edit2b = this.prefs.edit();
                        edit2b.putBoolean("app_betsu_jikkoutyuu", true);
                        edit2b.apply();
                    }

                    chargingApplied = false;
                    // アプリ起動時の充電回転確認
                    if (!prefs.getBoolean("app_betsu_jikkoutyuu", false) && !(prefs.getInt("charging", 0) == 0) && !(prefs.getInt("charging", 0) == prefs.getInt("current", 2)) && prefs.getBoolean("jyuudentyuu", false)) {

                        // Reached only when no per-app rotation is active, "charging" is nonzero
                        // and differs from "current", and "jyuudentyuu" is true. Example: an app
                        // with no setting, "charging" 4, "current" 2: "tsunagi" becomes 2 and
                        // applyChargingRotation starts number 2.
                        chargingApplied = true;
                        SharedPreferences.Editor edit4 = this.prefs.edit();
                        edit4.putInt("tsunagi", prefs.getInt("current", 2));
                        edit4.apply();
                        applyChargingRotation();
                    }

                    // Exactly one rotation starts per switch; the charging one wins when the check
                    // above matched.
                    if(!chargingApplied){
                        applyRotation();
                    }


                } else {
                    // Same number as before, so the rotation stays; the notification is restarted
                    // only when "current_package_name" has moved past the recorded package, and
                    // the keys are then made equal so it happens once.
                    if (!prefs.getString("previous_package_name", "test_pre").equals(prefs.getString("current_package_name", "test"))) {
                        SharedPreferences.Editor edit2 = this.prefs.edit();
                        edit2.putString("previous_package_name", prefs.getString("current_package_name", "test"));
                        edit2.apply();
                        if (j5.ServiceHelper.isEnabled(this)) {
                            j5.ServiceHelper.startServiceWithExtra(this, ".rotation2.NotifiService", "app_betsu_tekiyou", true, "number", appNumber);
                        }
                    }
                }

            } else {
                // Switching from an app with a stored number to one without therefore starts
                // number 0, or the charging rotation when its check matches.
                appNumber = 0;

                if (rotationNum != appNumber) {


                    SharedPreferences.Editor edit2 = this.prefs.edit();
                    edit2.putString("previous_package_name", prefs.getString("current_package_name", "test"));
                    edit2.apply();


                    saveTsunagiState();

                    rotationNum = appNumber;

                    chargingApplied = false;
                    // アプリ起動時の充電回転確認
                    if (!prefs.getBoolean("app_betsu_jikkoutyuu", false) && !(prefs.getInt("charging", 0) == 0) && !(prefs.getInt("charging", 0) == prefs.getInt("current", 2)) && prefs.getBoolean("jyuudentyuu", false)) {

                        chargingApplied = true;
                        SharedPreferences.Editor edit4 = this.prefs.edit();
                        edit4.putInt("tsunagi", prefs.getInt("current", 2));
                        edit4.apply();
                        applyChargingRotation();
                    }
                    if(!chargingApplied){
                        applyRotation();
                    }

                } else {
                    if (!prefs.getString("previous_package_name", "test_pre").equals(prefs.getString("current_package_name", "test"))) {
                        SharedPreferences.Editor edit2 = this.prefs.edit();
                        edit2.putString("previous_package_name", prefs.getString("current_package_name", "test"));
                        edit2.apply();
                        if (j5.ServiceHelper.isEnabled(this)) {
                            j5.ServiceHelper.startServiceWithExtra(this, ".rotation2.NotifiService", "app_betsu_tekiyou", true, "number", appNumber);
                        }
                    }
                }
            }
        }
    }


    /**
     * Variant used when "per_app_rotation_auto_save" is on: it also records the app name and
     * registers each newly seen package with number 0, so the per-app list fills itself. Switching
     * follows applyAppChange, but on an unchanged app it reloads rotationNum from the app's key.
     */
    private void applyAppChangeAutoSave() {

        SharedPreferences.Editor edit = this.prefs.edit();
        // Written on every call, even when the app did not change.
        edit.putString("current_app_name", appName);
        edit.apply();

        if (!(lastAppName.equals(appName))) {

            if (prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                SharedPreferences.Editor edit2 = this.prefs.edit();
                edit2.putBoolean("app_betsu_jikkoutyuu", false);
                edit2.apply();
            }
            lastAppName = appName;


            if ((prefs.contains(appName))) {
                appNumber = prefs.getInt(appName, 0);

            } else {
                appNumber = 0;

                SharedPreferences.Editor edit3 = this.prefs.edit();
                // detectedPackage equals appName here, because detect() assigns both from the same
                // value just before calling.
                edit3.putInt(detectedPackage, 0);
                edit3.apply();

            }

            if (appNumber == 0) {

                SharedPreferences.Editor edit3 = this.prefs.edit();
                // アプリ毎の回転設定を未登録にした際に、選択しているボタンの選択を初期化する
                edit3.putInt("select_button", 0);

                edit3.apply();

            }


            if (rotationNum != appNumber) {


                SharedPreferences.Editor edit2 = this.prefs.edit();
                edit2.putString("previous_package_name", prefs.getString("current_package_name", "test"));
                edit2.apply();


                saveTsunagiState();

                rotationNum = appNumber;

                if (!(rotationNum == 0)) {
                    SharedPreferences.Editor edit2b = this.prefs.edit();
                    edit2b.putBoolean("app_betsu_jikkoutyuu", true);
                    edit2b.apply();
                }


                chargingApplied = false;
                // アプリ起動時の充電回転確認
                if (!prefs.getBoolean("app_betsu_jikkoutyuu", false) && !(prefs.getInt("charging", 0) == 0) && !(prefs.getInt("charging", 0) == prefs.getInt("current", 2)) && prefs.getBoolean("jyuudentyuu", false)) {

                    chargingApplied = true;
                    SharedPreferences.Editor edit4 = this.prefs.edit();
                    edit4.putInt("tsunagi", prefs.getInt("current", 2));
                    edit4.apply();
                    applyChargingRotation();
                }
                if(!chargingApplied){
                    applyRotation();
                }

            } else {
                if (!prefs.getString("previous_package_name", "test_pre").equals(prefs.getString("current_package_name", "test"))) {
                    SharedPreferences.Editor edit2 = this.prefs.edit();
                    edit2.putString("previous_package_name", prefs.getString("current_package_name", "test"));
                    edit2.apply();
                    if (j5.ServiceHelper.isEnabled(this)) {
                        j5.ServiceHelper.startServiceWithExtra(this, ".rotation2.NotifiService", "app_betsu_tekiyou", true, "number", appNumber);
                    }
                }
            }


        } else {
            // Same app as last time: rotationNum takes the app's stored number, which detect()
            // then saves to "current_rotation_num"; no rotation is started, and the next switch
            // compares against this value.
            if ((prefs.contains(appName))) {
                rotationNum = prefs.getInt(appName, 0);


            }


        }
    }


    /**
     * Reached through DetectController; polling restarts only when no timer exists, so repeated
     * calls never stack timers.
     */
    @Override
    public void start() {
        serviceEnabled = true;
        try {
            if (detectTimer == null) {
                startDetection();
            }
        } catch (Exception e45) {
            e45.getStackTrace();
        }
    }

    @Override
    public void stop() {
        // Also keeps onStartCommand from restarting polling until start() or onCreate sets the
        // flag again.
        serviceEnabled = false;
        try {
            if (detectTimer != null) {
                detectTimer.cancel();
                detectTimer = null;
            }
        } catch (Exception e45) {
            e45.getStackTrace();
        }
    }


    /**
     * Schedules detect() every 500 ms with no initial delay. The timer thread only posts to the
     * handler, so ticks run one after another on the handler's thread and share fields without
     * overlapping.
     */
    public void startDetection() {
        try {
            handler = new Handler();
            detectTimer = new Timer();
            detectTimer.schedule(new TimerTask() {

                private void detect() {
                    try {
                        // With the feature off per ServiceHelper, the rotation and notification
                        // services are stopped and the tick ends; the timer keeps running, so
                        // detection resumes once it is back on.
                        if (!ServiceHelper.isEnabled(getApplicationContext())) {
                            if (ServiceHelper.isServiceRunning(getApplicationContext(), "rotation2.RotationService")) {
                                ServiceHelper.stopRunningService(getApplicationContext(), ".rotation2.RotationService");
                            }
                            if (ServiceHelper.isServiceRunning(getApplicationContext(), "rotation2.NotifiService")) {
                                ServiceHelper.stopRunningService(getApplicationContext(), ".rotation2.NotifiService");
                            }
                            return;
                        }

                        // Clears "lock" when the package named in the call is not running, unless
                        // "lock_user_hojyo_mati" is set; the lock screen branch below then no
                        // longer applies.
                        if (!prefs.getBoolean("lock_user_hojyo_mati", false) && prefs.getBoolean("lock", false) && !PackageUtils.isAppRunning(getApplicationContext(), "jp.gartenia.android.rotationcontrolpro")) {
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putBoolean("lock", false);
                            edit.apply();
                        }

                        // All per-app detection is gated on "app_betsu"; with it off, ticks do
                        // only the checks above.
                        if (prefs.getBoolean("app_betsu", false)) {

                            // With "lock" on and the lock screen showing, the pseudo package
                            // "lock_screen" stands in for the app, so a number stored under that
                            // key is applied like any app's.
                            if (prefs.getBoolean("lock", false) && ServiceHelper.isLockScreen(getApplicationContext())) {

                                detectedPackage = "lock_screen";

                                // Acts only on entering the lock screen; later ticks find
                                // currentPackage already equal.
                                if (!"lock_screen".equals(currentPackage)) {
                                    {
                                        SharedPreferences.Editor edit4 = prefs.edit();
                                        edit4.putString("current_package_name", detectedPackage);
                                        edit4.apply();
                                    }
                                    appName = currentPackage = detectedPackage;
                                    rotationNum = prefs.getInt("current_rotation_num", 0);
                                    if (prefs.getBoolean("per_app_rotation_auto_save", false)) {
                                        applyAppChangeAutoSave();
                                    } else {
                                        applyAppChange();
                                    }
                                    SharedPreferences.Editor edit5 = prefs.edit();
                                    edit5.putInt("current_rotation_num", rotationNum);
                                    edit5.apply();
                                }


                            } else {


                                // Returns currentPackage when the last two seconds show no
                                // foreground event, so a quiet tick is no change.
                                detectedPackage = queryForegroundPackage();

                                if (!detectedPackage.equals(currentPackage)) {

                                    try {
                                        // The first change after the launcher came to the front
                                        // stores the app the user left, never the launcher itself,
                                        // for the return-from-home case in queryForegroundPackage.
                                        if (homeFlag) {
                                            homeFlag = false;
                                            if (!(currentPackage.equals(homePackage))) {
                                                previousPackage = currentPackage;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }

                                    // Written before the apply methods run, because they copy
                                    // "current_package_name" into "previous_package_name".
                                    SharedPreferences.Editor edit2 = prefs.edit();
                                    edit2.putString("current_package_name", detectedPackage);
                                    edit2.apply();


                                    // appName and currentPackage stay equal; the apply methods
                                    // look up the per-app number by appName.
                                    appName = currentPackage = detectedPackage;

                                    // "current_rotation_num" carries rotationNum between ticks;
                                    // the apply methods compare against it and the result is
                                    // stored back below.
                                    rotationNum = prefs.getInt("current_rotation_num", 0);

                                    if (prefs.getBoolean("per_app_rotation_auto_save", false)) {
                                        applyAppChangeAutoSave();
                                    } else {
                                        applyAppChange();
                                    }

                                    SharedPreferences.Editor edit3 = prefs.edit();
                                    edit3.putInt("current_rotation_num", rotationNum);
                                    edit3.apply();
                                }
                            }
                        }
                    } catch (Exception e23) {
                        e23.getStackTrace();

                    }
                }

                @Override
                public void run() {
                    // The timer thread only posts; detect() itself runs on the handler's thread.
                    handler.post(() -> detect());
                }
            }, 0, 500);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        // Called first on every start command, including a stop request, so the service is in the
        // foreground before any other work.
        startForeground(111111, ServiceHelper.getNotificationHelper(getApplicationContext()).build());
        try {
            if (intent != null && intent.getBooleanExtra("stopservice", false)) {
                // stopSelf does not end this call; the remaining setup still runs.
                stopSelf();
            }
        } catch (Exception e3) {
            e3.getStackTrace();
        }


        // Loaded before startDetection below, because every tick and every apply method reads
        // prefs.
        this.prefs = getSharedPreferences("rotation_new", 4);

        try {
            // Guarded so repeated start commands register the receiver only once; onDestroy
            // unregisters it.
            if (screenReceiver == null) {
                screenReceiver = new ScreenReceiver(this);
                registerReceiver(screenReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));
                registerReceiver(screenReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
            }

        } catch (Exception e6) {
            e6.getStackTrace();
        }

        try {
            // ホームアプリ取得
            PackageManager pm = getPackageManager();
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo homeInfo =
                    pm.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // If nothing resolves, homePackage keeps "test" and the home-screen handling in
            // queryForegroundPackage never matches.
            if (homeInfo != null)
                homePackage = homeInfo.activityInfo.packageName;
        } catch (Exception e4) {
            e4.getStackTrace();
        }


        try {
            if (serviceEnabled) {
                if (detectTimer == null) {
                    startDetection();
                }
            }
        } catch (Exception e456) {
            e456.getStackTrace();
        }

        // The default is true, so this service stops itself unless "detect_by_accessibility" is
        // stored as false.
        if (this.prefs.getBoolean("detect_by_accessibility", true)) {
            stopSelf();
        }

        // START_STICKY lets the system recreate the service after it is killed and call
        // onStartCommand with a null intent, which the check above handles.
        return START_STICKY;
    }


    /**
     * Starts the rotation for appNumber: ends TsunagiService, hands the number to Access when
     * "lock" is set or to RotationService otherwise, and restarts the notification with the same
     * number.
     */
    public void applyRotation() {


        try {
            ServiceHelper.stopService(this, ".rotation2.TsunagiService");
        } catch (Exception e5) {
            e5.getStackTrace();
        }

        // With "lock" set, Access is first told to stop and is then started again with the new
        // number below.
        if (prefs.getBoolean("lock", false)) {
            try {
                Intent intent3 = new Intent(getApplicationContext(), Access.class);
                intent3.putExtra("stop_access", true);
                intent3.setFlags(268435456);
                startService(intent3);
            } catch (Exception e4) {
                e4.getStackTrace();
            }
        }

        if (!prefs.getBoolean("lock", false)) {
            if (j5.ServiceHelper.isEnabled(this)) {
                j5.ServiceHelper.startServiceWithExtra(this, ".rotation2.RotationService", "app_betsu_tekiyou", true, "number", appNumber);
            }
        } else {
            Intent intent3 = new Intent(getApplicationContext(), Access.class);
            intent3.putExtra("app_betsu_tekiyou", true);
            intent3.putExtra("number", appNumber);
            intent3.setFlags(268435456);
            startService(intent3);
        }

        if (j5.ServiceHelper.isEnabled(this)) {
            j5.ServiceHelper.startServiceWithExtra(this, ".rotation2.NotifiService", "app_betsu_tekiyou", true, "number", appNumber);
        }
    }

    /**
     * Maps "charging" to a rotation number and starts it like applyRotation: 0→0, 2→1, 4→2, and 5
     * to 9 → 3 to 7. Any other value, such as 3, leaves chargingNumber as the previous call set
     * it. Example: "charging" 6 starts number 4.
     */
    public void applyChargingRotation() {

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
            ServiceHelper.stopService(this, ".rotation2.TsunagiService");
        } catch (Exception e5) {
            e5.getStackTrace();
        }

        if (prefs.getBoolean("lock", false)) {
            try {
                Intent intent3 = new Intent(getApplicationContext(), Access.class);
                intent3.putExtra("stop_access", true);
                intent3.setFlags(268435456);
                startService(intent3);
            } catch (Exception e4) {
                e4.getStackTrace();
            }
        }

        if (!prefs.getBoolean("lock", false)) {
            if (j5.ServiceHelper.isEnabled(this)) {
                j5.ServiceHelper.startServiceWithExtra(this, ".rotation2.RotationService", "app_betsu_tekiyou", true, "number", chargingNumber);
            }
        } else {
            Intent intent3 = new Intent(getApplicationContext(), Access.class);
            intent3.putExtra("app_betsu_tekiyou", true);
            intent3.putExtra("number", chargingNumber);
            intent3.setFlags(268435456);
            startService(intent3);
        }

        if (j5.ServiceHelper.isEnabled(this)) {
            j5.ServiceHelper.startServiceWithExtra(this, ".rotation2.NotifiService", "app_betsu_tekiyou", true, "number", chargingNumber);
        }
    }


    /**
     * Runs a one-time trial check, then stores the outgoing rotation in "tsunagi" with the inverse
     * of the charging mapping.
     */
    public void saveTsunagiState() {

        // trial_period is parsed as a millisecond count and compared with the time since
        // "reviewtime2"; the flag makes TrialService get stopped only the first time it is
        // exceeded.
        if (System.currentTimeMillis() - prefs.getLong("reviewtime2", 0) > Integer.parseInt(getString(R.string.trial_period))) {
            if (!prefs.getBoolean("trial_timeout_message_hyoujizumi", false)) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("trial_timeout_message_hyoujizumi", true);
                edit.apply();
                ServiceHelper.stopService(this, ".rotation2.TrialService");
            }
        }
        // Mapping: 0 stores "select_button" (default 2), 1→2, 2→4, and 3 to 7 → 5 to 9; other
        // values leave "tsunagi" unchanged. Example: leaving an app with number 3 stores 5.
        if (rotationNum == 0) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("tsunagi", prefs.getInt("select_button", 2));
            edit.apply();
        }
        if (rotationNum == 1) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("tsunagi", 2);
            edit.apply();
        }
        if (rotationNum == 2) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("tsunagi", 4);
            edit.apply();
        }
        if (rotationNum == 3) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("tsunagi", 5);
            edit.apply();
        }
        if (rotationNum == 4) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("tsunagi", 6);
            edit.apply();
        }
        if (rotationNum == 5) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("tsunagi", 7);
            edit.apply();
        }
        if (rotationNum == 6) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("tsunagi", 8);
            edit.apply();
        }
        if (rotationNum == 7) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("tsunagi", 9);
            edit.apply();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Allows detection again for a new instance, since the static flag may still be false from
        // an earlier stop().
        serviceEnabled = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The catch keeps the timer cleanup below reachable even if the receiver was never
            // registered.
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            if (detectTimer != null) {
                detectTimer.cancel();
                detectTimer = null;
            }
        } catch (Exception e45) {
            e45.getStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind for later binds.
        return true;
    }

    /**
     * Reads usage events from the last two seconds and keeps the last package moved to the
     * foreground and the last moved to the background.
     */
    public String queryForegroundPackage() {
        UsageStatsManager usm =
                (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        String detectedPackage = null;

        String foregroundApp = null;
        String backgroundApp = null;

        long now = System.currentTimeMillis();
        long interval = 2_000; // 遡って見る時間
        UsageEvents events = usm.queryEvents(now - interval, now);
        if (events != null) {
            while (events.hasNextEvent()) {
                try {
                    UsageEvents.Event event = new UsageEvents.Event();
                    events.getNextEvent(event);
                    int eventType = event.getEventType();
                    if (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        foregroundApp = event.getPackageName();
                    }

                    if (eventType == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                        backgroundApp = event.getPackageName();
                    }

                } catch (Exception e23) {
                    e23.getStackTrace();
                }
            }

        }

        try {
            // ホーム画面に行く場合のみ処理
            if (foregroundApp != null && foregroundApp.equals(homePackage) && backgroundApp == null) {
                // The launcher came to the front with no app going to the background in the
                // window, so detect() will remember the app the user left on the next change.
                homeFlag = true;
            }
        } catch (Exception e2) {
            e2.getStackTrace();
        }

        try {
            // ホーム画面から離れた場合は直前のアプリを返す
            if (backgroundApp != null && backgroundApp.equals(homePackage) && foregroundApp == null) {
                // Leaving home shows up as only the launcher going to the background, so the app
                // that was in front before home is returned.
                detectedPackage = previousPackage;
                return detectedPackage;
            }
        } catch (Exception e2) {
            e2.getStackTrace();
        }


        // With no foreground event the current package is returned, which detect() sees as no
        // change.
        if (foregroundApp != null) {
            detectedPackage = foregroundApp;
        } else {
            detectedPackage = currentPackage;
        }
        return detectedPackage;
    }
}
