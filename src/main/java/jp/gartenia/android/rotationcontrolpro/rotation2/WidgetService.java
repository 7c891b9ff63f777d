/*
 * Runs as a short-lived foreground service that redraws the home-screen widget and, when started
 * by the widget's own tap action, toggles the app's running state. onStartCommand builds the
 * widget view from the shared "dousatyuu" preference and attaches a tap intent carrying
 * touchAction. It hands a tap over to applyWidgetState, then pushes the view to every
 * WidgetProvider widget. applyWidgetState starts or stops the rotation, notification and detection
 * services and flips "dousatyuu". checkOverlayPermission gates the switch-on path through the
 * static overlayAllowed flag.
 */
package jp.gartenia.android.rotationcontrolpro.rotation2;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import helper.ServiceHelper;

import jp.gartenia.android.rotationcontrol.R;
import jp.gartenia.android.rotationcontrolpro.Access;

public class WidgetService extends Service {
    /**
     * Built in onCreate from the package name, so the action put on the widget's tap intent and
     * the action compared in onStartCommand are the same string.
     */
    private static String touchAction = "";
    Context serviceContext;
    private SharedPreferences prefs = null;

    /**
     * Shared by all instances; only checkOverlayPermission sets it, and it is read right after
     * that call to choose whether the on path runs and which icon is shown.
     */
    static boolean overlayAllowed = true;

    private void applyWidgetState(RemoteViews remoteViews) {
        try {
            // Elapsed time is the current milliseconds minus "reviewtime2", compared with the
            // trial_period string parsed as an int. An int holds at most 2147483647, so an unset
            // "reviewtime2" (read as 0) always counts as expired. A non-numeric string throws into
            // the outer catch, so nothing changes.
            prefs = getSharedPreferences("rotation_new", MODE_PRIVATE | MODE_MULTI_PROCESS);
            // Trial period expired: show the trial notice once and stop
            if (System.currentTimeMillis() - prefs.getLong("reviewtime2", 0) > Integer.parseInt(getString(R.string.trial_period))) {
                // The flag keeps TrialService from being started again on later taps; the icon is
                // not touched here, so onStartCommand still pushes the icon it set from the stored
                // state.
                if (!prefs.getBoolean("trial_timeout_message_hyoujizumi", false)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("trial_timeout_message_hyoujizumi", true);
                    editor.apply();
                    ServiceHelper.startNamedService(this, ".rotation2.TrialService");
                }
                stopSelf();
                return;
            }

            boolean dousatyuu = prefs.getBoolean("dousatyuu", false);
            // Currently on: the flag is cleared first, then whatever the on path started is
            // stopped.
            if (dousatyuu) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("dousatyuu", false);
                editor.apply();

                // Without "lock", RotationService is stopped directly; with it, Access is started
                // with "stop_access" instead.
                if (prefs.getBoolean("lock", false) == false) {
                    try {
                        if (ServiceHelper.isServiceRunning(serviceContext, "rotation2.RotationService")) {
                            ServiceHelper.stopNamedService(this, ".rotation2.RotationService");
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                } else {
                    try {
                        Intent startIntent = new Intent(getApplicationContext(), Access.class);
                        startIntent.putExtra("stop_access", true);
                        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(startIntent);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                // Each stop sits in its own try, so a failure on one service does not keep the
                // later ones from being stopped.
                try {
                    if (ServiceHelper.isServiceRunning(serviceContext, "rotation2.NotifiService")) {
                        ServiceHelper.stopNamedService(this, ".rotation2.NotifiService");
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }

                try {
                    if (ServiceHelper.isServiceRunning(serviceContext, "rotation2.DetectService")) {
                        ServiceHelper.stopNamedService(this, ".rotation2.DetectService");
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }

                remoteViews.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_off);
            } else {
                // Switching on needs overlay permission; if it is missing, a toast is shown,
                // "dousatyuu" stays false and the icon is set to off.
                checkOverlayPermission();
                if (overlayAllowed == true) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("dousatyuu", true);
                    editor.apply();

                    if (prefs.getBoolean("lock", false) == false) {
                        try {
                            ServiceHelper.startNamedService(this, ".rotation2.RotationService");
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    } else {
                        try {
                            Intent intent = new Intent(getApplicationContext(), Access.class);
                            startService(intent);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }

                    try {
                        ServiceHelper.startNamedService(this, ".rotation2.NotifiService");
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    try {
                        // Both flags default to true, so with neither stored DetectService is not
                        // started; it starts only when "app_betsu" is true and
                        // "detect_by_accessibility" is explicitly false.
                        if ((prefs.getBoolean("app_betsu", true) == true) && (prefs.getBoolean("detect_by_accessibility", true) == false)) {
                            ServiceHelper.startNamedService(this, ".rotation2.DetectService");
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                remoteViews.setImageViewResource(R.id.ImageViewId, overlayAllowed ? R.mipmap.widget_on : R.mipmap.widget_off);
            }

            stopSelf();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Stores whether the app may draw overlays in the static flag and shows the te0 string as a
     * long toast when it may not.
     */
    public void checkOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            overlayAllowed = false;
            try {
                Toast.makeText(getApplicationContext(), getString(R.string.te0), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else {
            overlayAllowed = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        touchAction = getPackageName() + ".intent.ACTION_WIDGET_TOUCH";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceContext = this;

        // startForeground runs first on every start, before any stopSelf, including starts with a
        // null intent.
        startForeground(111111, ServiceHelper.foregroundNotification(getApplicationContext()).build());
        if (intent != null) {
            try {
                // stopSelf only requests the stop; execution continues and the widget is still
                // updated below.
                if (intent.getBooleanExtra("stopservice", false)) {
                    stopSelf();
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        try {
            // A restart with no intent redraws nothing and only asks the service to stop.
            if (intent == null) {
                stopSelf();
                return START_STICKY;
            }

            prefs = getSharedPreferences("rotation_new", MODE_PRIVATE | MODE_MULTI_PROCESS);

            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_main);

            // The icon shows the stored state before any tap handling; applyWidgetState may
            // overwrite it on the same RemoteViews.
            boolean dousatyuu = prefs.getBoolean("dousatyuu", false);
            if (dousatyuu) {
                remoteViews.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_on);
            } else {
                remoteViews.setImageViewResource(R.id.ImageViewId, R.mipmap.widget_off);
            }

            Intent touchIntent = new Intent();
            touchIntent.setAction(touchAction);
            // The tap intent carries only touchAction, which is what the action check below
            // compares against.
            PendingIntent touchPendingIntent = PendingIntent.getService(this, 0, touchIntent, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.widgetview, touchPendingIntent);

            // Only a tap toggles the state; any other start just refreshes the icon and the click
            // target.
            if (touchAction.equals(intent.getAction())) {
                applyWidgetState(remoteViews);
            }

            ComponentName componentName = new ComponentName(getPackageName(), WidgetProvider.class.getName());
            // One view is applied to every widget instance of WidgetProvider at once.
            AppWidgetManager.getInstance(this).updateAppWidget(componentName, remoteViews);

            stopSelf();
        } catch (Exception e) {
            e.getStackTrace();
        }

        return Service.START_STICKY;
    }
}
