/*
 * Keeps a foreground service alive by restarting itself through a one-minute alarm loop. Each
 * start reads shared preferences, may launch the detection service by name, then arms an alarm
 * whose intent targets this same service, so every firing repeats the cycle. onCreate must run
 * first, because it sets appContext, which the alarm methods use. onDestroy cancels the pending
 * alarm, which ends the loop.
 */
package jp.gartenia.android.rotationcontrolpro.rotation2;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

import helper.ServiceHelper;

// 1分後に自身を再起動するアラームを設定するサービス
public class AlarmSetOreoService50 extends android.app.Service {
    private SharedPreferences prefs = null;
    Calendar alarmCalendar = null;
    int requestCode = 0;
    boolean initialSet = false;
    private Context appContext;

    @TargetApi(Build.VERSION_CODES.M)
    private void scheduleAlarm(Context context) {
        try {
            Intent intent = new Intent(context, AlarmSetOreoService50.class);
            alarmCalendar = Calendar.getInstance();
            alarmCalendar.setTimeInMillis(System.currentTimeMillis());
            alarmCalendar.add(Calendar.MINUTE, 1);

            Calendar currentCalendar = Calendar.getInstance();
            long triggerAt = alarmCalendar.getTimeInMillis();
            if (triggerAt < currentCalendar.getTimeInMillis()) {
                alarmCalendar.add(Calendar.DATE, 10);
                triggerAt = alarmCalendar.getTimeInMillis();
            }

            // The same target and request code 0 give a matching PendingIntent each time. Setting
            // the alarm again therefore replaces the previous alarm rather than adding a second
            // one, and cancelAlarm can find it.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                try {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
                } catch (SecurityException se) {
                    Log.w("AlarmSetOreoService50", "exact alarm not allowed, using inexact alarm", se);
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
                }
            }
        } catch (Exception e) {
            Log.e("AlarmSetOreoService50", "failed to schedule alarm", e);
        }
    }

    // アラーム解除
    private void cancelAlarm() {
        try {
            Intent intent = new Intent(appContext, AlarmSetOreoService50.class);
            PendingIntent pendingIntent = PendingIntent.getService(appContext, 0, intent, PendingIntent.FLAG_MUTABLE);
            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Starts detection only when "dousatyuu" and "app_betsu" are true, "detect_by_accessibility"
     * is false, the service is not already running and the platform is O or later. When the keys
     * are absent the defaults leave all three true, so nothing starts. prefs must be loaded in
     * onStartCommand before this runs.
     */
    private void startDetectServiceIfNeeded() {
        try {
            if (prefs.getBoolean("dousatyuu", true) && prefs.getBoolean("app_betsu", true)) {
                if (!prefs.getBoolean("detect_by_accessibility", true)) {
                    if (!ServiceHelper.isServiceRunning(getApplicationContext(), "rotation2.DetectService")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ServiceHelper.startServiceByName(AlarmSetOreoService50.this, ".rotation2.DetectService");
                        }
                    }
                }
            }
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(111111, ServiceHelper.createNotificationBuilder(getApplicationContext()).build());
        }
        appContext=getApplicationContext();
    }

    @TargetApi(26)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(111111, ServiceHelper.createNotificationBuilder(getApplicationContext()).build());
        }
        try {
            // Loaded on every start so that startDetectServiceIfNeeded sees current values.
            prefs = getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);

            try {
                requestCode = intent.getIntExtra("REQUEST_CODE", 0);
            } catch (Exception e) {
                e.getStackTrace();
            }

            try {
                // The alarm's intent carries no extras, so only an explicit launch with
                // initial_set true skips detection. Starts from the alarm always check it.
                initialSet = intent.getBooleanExtra("initial_set", false);
            } catch (Exception e) {
                e.getStackTrace();
            }

            // 初回ではない時のみ Detect を起動
            if (!initialSet) {
                startDetectServiceIfNeeded();
            }

            // Rescheduled on every start, which turns each alarm firing into the next link of the
            // one-minute chain.
            scheduleAlarm(appContext);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(111111, ServiceHelper.createNotificationBuilder(getApplicationContext()).build());
            }
            e.getStackTrace();
        }
        // The system is not asked to recreate the service, so continuation depends on the pending
        // alarm.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here means a stopped service stays stopped instead of being restarted by its
        // own alarm.
        cancelAlarm();
    }
}
