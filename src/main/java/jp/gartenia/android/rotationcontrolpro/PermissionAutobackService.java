/*
 * Picks one check from the start intent's extras and runs it every 700 ms until it passes.
 * "system" selects write-settings access; otherwise "overlay" selects the
 * AccessibilityState.overlayGranted flag; otherwise "detect_by_accessibility" (true if absent)
 * selects AccessibilityState.isEnabled; otherwise usage-stats access is checked. All four pollers
 * share the timer and handler fields, so starting one cancels the timer of any earlier one. Each
 * tick is posted to a Handler created on the calling thread, so the check, the activity launch and
 * stopSelf all run on that thread. On API 26 and up, the service runs in the foreground with a
 * notification tied to NotifiSettingActivity100.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

import jp.gartenia.android.rotationcontrol.R;

/**
 * Polls until the requested permission is granted, then opens the main screen again.
 */
public class PermissionAutobackService extends Service {

    /**
     * Loaded again in onCreate, in onStartCommand and before each save; every write goes to the
     * shared "rotation_new" file.
     */
    private SharedPreferences preferences = null;
    /**
     * Must stay equal to the channel ID that NotifiSettingActivity100 opens, or that settings page
     * shows a different channel.
     */
    String channelId = "my_channel_id_0111111";
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    Intent settingsIntent;
    /**
     * Holds the single Timer of whichever poller is active; it is set to null once a check passes
     * or the service is destroyed.
     */
    Timer timer;
    Handler handler;
    boolean waiting;

    /**
     * These flags are copied from the start intent in onStartCommand, so a later start request
     * overwrites them and restarts polling.
     */
    boolean overlayMode = false;
    boolean accessibilityDetect = true;

    /**
     * Only the accessibility and usage-stats pollers honor this flag; the overlay and
     * write-settings pollers never write preferences.
     */
    boolean saveMode = false;
    boolean systemMode = false;

    /**
     * Below API 23 this returns true, so the write-settings poller passes on its first tick, which
     * runs with no delay.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean hasUsageStatsPermission() {
        AppOpsManager appOps = (AppOpsManager)getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
        // Only MODE_ALLOWED counts as granted; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED for
        // this app's uid all read as not granted.
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * On API 26 and up each call re-creates the channel. Every call builds a new builder and calls
     * startForeground with ID 111111, so a repeated call replaces the notification instead of
     * adding a second one.
     */
    public void startForegroundNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId,getString(R.string.ff2), NotificationManager.IMPORTANCE_MIN);
            channel.setDescription(getString(R.string.ff3));
            //通知ライトを点灯するかどうか
            channel.enableLights(false);
            //ライト色
            channel.setLightColor(Color.RED);
            //バイブレーション
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(false);
            //通知ドットを非表示に
            channel.setShowBadge(false);

            notificationManager.createNotificationChannel(channel);
        }

        try {
            notificationBuilder=null;
            settingsIntent=null;
        } catch (Exception e) {
            e.getStackTrace();
        }
        notificationBuilder = new NotificationCompat.Builder(this,channelId);
        notificationBuilder.n(0L);
        notificationBuilder.setSmallIcon(R.drawable.small_button_icon);
        notificationBuilder.setPriority(-2); //通知アイコンを非表示に
        // The ff4 and ff5 strings and the PendingIntent for NotifiSettingActivity100 (request code
        // 0) are passed to the builder only on API 26 and up.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationBuilder.h(getString(R.string.ff4));
            notificationBuilder.g(getString(R.string.ff5));

            settingsIntent = new Intent(getApplicationContext(), NotifiSettingActivity100.class);
            PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, 0);
            notificationBuilder.f(pending);

        }

        Notification startfNotification = notificationBuilder.build();

        // Service Start as a Foreground
        startForeground(111111, startfNotification);


    }

    /**
     * Cancels any earlier timer before scheduling a new one. The first tick runs at 0 ms and later
     * ticks every 700 ms; for example, a grant made 1.5 s after start is seen on the tick at 2.1
     * s.
     */
    public void startAccessibilityPolling(){
        try {
            if (timer != null) {
                timer.cancel();
            }
            // The Handler binds to the looper of the thread calling this method, which is the main
            // thread when called from onStartCommand; the Timer thread only posts, and the check
            // itself runs on that looper.
            handler = new Handler();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if(AccessibilityState.isEnabled(getApplicationContext()) ){
                                    waiting = false;
                                    // 解除
                                    try {
                                        // The timer is cancelled before the preference write and
                                        // the relaunch, so that further ticks stop being
                                        // scheduled.
                                        if(timer !=null) {
                                            timer.cancel();
                                            timer=null;
                                        }

                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }

                                    // With save set, app_betsu and syokai_permission_ok_zumi are
                                    // both set to true in one apply, before MainActivityNew is
                                    // opened.
                                    if (saveMode) {
                                        preferences = getSharedPreferences("rotation_new", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putBoolean("app_betsu", true);
                                        editor.putBoolean("syokai_permission_ok_zumi", true);
                                        editor.apply();
                                    }

                                    // NEW_TASK is needed because a Service context has no activity
                                    // task to launch into.
                                    Intent intent = new Intent(getApplicationContext(), MainActivityNew.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                    // Every poller stops the service after relaunching.
                                    stopSelf();

                                }

                            } catch (Exception e) {
                                e.getStackTrace();
                            }

                        }
                    });

                }

            },0, 700);
        } catch (Exception e) {
            e.getStackTrace();
        }


    }


    /**
     * Identical to startAccessibilityPolling except for the check, which is
     * hasUsageStatsPermission here.
     */
    public void startUsagePolling(){
        try {
            if (timer != null) {
                timer.cancel();
            }
            handler = new Handler();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if(hasUsageStatsPermission()
                                ){
                                    waiting = false;
                                    // 解除
                                    try {
                                        if(timer !=null) {
                                            timer.cancel();
                                            timer=null;
                                        }

                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }

                                    if (saveMode) {
                                        preferences = getSharedPreferences("rotation_new", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putBoolean("app_betsu", true);
                                        editor.putBoolean("syokai_permission_ok_zumi", true);
                                        editor.apply();
                                    }

                                    Intent intent = new Intent(getApplicationContext(), MainActivityNew.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                    stopSelf();

                                }

                            } catch (Exception e) {
                                e.getStackTrace();
                            }

                        }
                    });

                }

            },0, 700);
        } catch (Exception e) {
            e.getStackTrace();
        }


    }

    /**
     * Runs the same loop with AccessibilityState.overlayGranted as the check. That is a static
     * flag rather than a system query, so the check passes only once other code sets it, and this
     * poller never writes preferences even when save is set.
     */
    public void startOverlayPolling(){
        try {
            if (timer != null) {
                timer.cancel();
            }
            handler = new Handler();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if(
                                        AccessibilityState.overlayGranted) {
                                    waiting = false;
                                    // 解除
                                    try {
                                        if(timer !=null) {
                                            timer.cancel();
                                            timer=null;
                                        }

                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }

                                    Intent intent = new Intent(getApplicationContext(), MainActivityNew.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // This path also stops the service.
                                    startActivity(intent);

                                    stopSelf();

                                }

                            } catch (Exception e) {
                                e.getStackTrace();
                            }

                        }
                    });

                }

            },0, 700);
        } catch (Exception e) {
            e.getStackTrace();
        }


    }

    /**
     * Runs the same loop with canWriteSettings as the check; like the overlay poller, it ignores
     * the save extra.
     */
    public void startSystemPolling(){
        try {
            if (timer != null) {
                timer.cancel();
            }
            handler = new Handler();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if(
                                        canWriteSettings() ) {
                                    waiting = false;
                                    // 解除
                                    try {
                                        if(timer !=null) {
                                            timer.cancel();
                                            timer=null;
                                        }

                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }

                                    Intent intent = new Intent(getApplicationContext(), MainActivityNew.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                    stopSelf();

                                }

                            } catch (Exception e) {
                                e.getStackTrace();
                            }

                        }
                    });

                }

            },0, 700);
        } catch (Exception e) {
            e.getStackTrace();
        }


    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("rotation_new", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        try {
            // notificationBuilder stays null below API 26, because onStartCommand then never calls
            // startForegroundNotification, and also when no start request has arrived.
            if(notificationBuilder==null){
                startForegroundNotification();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        try {
            // Stops a poller that is still waiting when the service is destroyed before its check
            // passed, so the Timer thread ends together with the service.
            if(timer !=null) {
                timer.cancel();
                timer=null;
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        preferences = getSharedPreferences("rotation_new", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        // Below API 26 no notification is posted, and the service runs as an ordinary started
        // service.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundNotification();
        }


        // intent is used without a null check; with START_NOT_STICKY the system does not restart
        // this service with a null intent after killing it.
        overlayMode = intent.getBooleanExtra("overlay", false);
        accessibilityDetect = intent.getBooleanExtra("detect_by_accessibility", true);

        saveMode = intent.getBooleanExtra("save", false);
        systemMode = intent.getBooleanExtra("system", false);

        // If system and overlay are both true, only write-settings access is polled; if overlay is
        // false and detect_by_accessibility is false, the chain falls through to usage stats.
        if(systemMode) {
            startSystemPolling();
        } else if (overlayMode) {
            startOverlayPolling();
        } else if (accessibilityDetect){
            startAccessibilityPolling();
        } else {
            startUsagePolling();
        }


		return START_NOT_STICKY;
    }
}
