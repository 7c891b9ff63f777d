/*
 * Keeps a small overlay window on screen that takes no input. Its screenOrientation field carries
 * the chosen rotation, so while the window is attached the system is asked to hold that
 * orientation. onStartCommand builds the overlay once per service instance. It takes the
 * orientation from the general select_button preference, or, when the start intent carries
 * app_betsu_tekiyou, from the intent's number extra with a preference fallback. It then stores the
 * chosen code in current and converts it back into a row index. On API 26 and up the service runs
 * in the foreground through startForegroundNotification, and onDestroy removes the overlay.
 */
package jp.gartenia.android.rotationcontrol;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

public class RotationService extends Service {

    /**
     * The same id is passed to the NotificationChannel and to the builder in
     * startForegroundNotification, so both must read this one field.
     */
    String channelId = "my_channel_id_0111111";
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    Intent notificationIntent;

    /**
     * Assigned in onStartCommand from the rotation_new file; the delayed runnable and every later
     * read use this instance, so nothing may touch it before the first start command.
     */
    private SharedPreferences prefs = null;
    View overlayView = null;
    WindowManager windowManager = null;
    WindowManager.LayoutParams layoutParams = null;
    /**
     * Doubles as the once-only flag: it stays null until the first start command that has overlay
     * permission, and the whole setup runs only while it is null, so later start commands neither
     * re-read their extras nor add a second view.
     */
    LayoutInflater layoutInflater = null;

    /**
     * Starts true and only checkOverlayPermission changes it, and only on API 23 and up, so below
     * 23 the overlay is always attempted.
     */
    boolean canDrawOverlays = true;
    /**
     * Read from the start intent during the first setup only; extras on later intents have no
     * effect on this instance.
     */
    boolean appBetsuApplied = false;
    /**
     * 0 means fall back to preferences, 1 to 7 pick an orientation directly, and any other value
     * matches no branch, leaving the window's orientation at the LayoutParams default.
     */
    int rotationNumber = 0;

    /**
     * Settings.canDrawOverlays exists only from API 23, hence the guard; an exception is swallowed
     * and keeps the previous value.
     */
    public void checkOverlayPermission(){
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(this)) {
                    canDrawOverlays = false;
                } else {
                    canDrawOverlays = true;
                }
            }
        } catch (Exception e){
            e.getStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The builder is null only when startForegroundNotification never ran, which happens
            // below API 26 because onStartCommand calls it only from 26.
            if(notificationBuilder == null) {
                startForegroundNotification();
            }
        } catch (Exception e){
            e.getStackTrace();
        }

        try {
            // Throws when no overlay was added, for example after missing permission left
            // windowManager null; the exception is swallowed.
            windowManager.removeView(overlayView);
        } catch (Exception e){
            e.getStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Uses the same file and mode as StartupReceiver, and is reopened on every start command.
        prefs = getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);

        // On API 26 and up the notification is rebuilt and the service promoted at the start of
        // every start command, before any other work.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundNotification();
        }

        // Rechecked on every start command, so a permission revoked while running sends the next
        // start down the else branch.
        checkOverlayPermission();

        if (canDrawOverlays) {

            if (layoutInflater == null) {

                // The intent is null when the system recreates the sticky service; appBetsuApplied
                // then stays false and select_button decides.
                if (intent != null) {
                    try {
                        appBetsuApplied = intent.getBooleanExtra("app_betsu_tekiyou", false);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                layoutInflater = LayoutInflater.from(this);

                // TYPE_APPLICATION_OVERLAY is required for overlays from API 26 and
                // TYPE_SYSTEM_ALERT serves older releases; both windows refuse focus and touches,
                // so apps underneath keep receiving input.
                if (Build.VERSION.SDK_INT >= 26) {
                    layoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT);
                } else {
                    layoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT);
                }

                // Maps select_button to an orientation and stores the same code in current. A
                // missing key defaults to 2, giving SCREEN_ORIENTATION_SENSOR and current 2.
                // Values 1, 3 or any unlisted value match no branch and leave screenOrientation
                // and current untouched. Each branch re-reads the key, but at most one can match
                // because none of them writes it.
                if (!appBetsuApplied) {
                    if (prefs.getInt("select_button", 2) == 0) {
                        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                        SharedPreferences.Editor editor2 = prefs.edit();
                        editor2.putInt("current", 0);
                        editor2.apply();
                    }
                    if (prefs.getInt("select_button", 2) == 2) {
                        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                        SharedPreferences.Editor editor2 = prefs.edit();
                        editor2.putInt("current", 2);
                        editor2.apply();
                    }
                    if (prefs.getInt("select_button", 2) == 4) {
                        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        SharedPreferences.Editor editor2 = prefs.edit();
                        editor2.putInt("current", 4);
                        editor2.apply();
                    }
                    if (prefs.getInt("select_button", 2) == 5) {
                        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        SharedPreferences.Editor editor2 = prefs.edit();
                        editor2.putInt("current", 5);
                        editor2.apply();
                    }
                    if (prefs.getInt("select_button", 2) == 6) {
                        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                        SharedPreferences.Editor editor2 = prefs.edit();
                        editor2.putInt("current", 6);
                        editor2.apply();
                    }
                    if (prefs.getInt("select_button", 2) == 7) {
                        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        SharedPreferences.Editor editor2 = prefs.edit();
                        editor2.putInt("current", 7);
                        editor2.apply();
                    }
                    if (prefs.getInt("select_button", 2) == 8) {
                        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        SharedPreferences.Editor editor2 = prefs.edit();
                        editor2.putInt("current", 8);
                        editor2.apply();
                    }
                    if (prefs.getInt("select_button", 2) == 9) {
                        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                        SharedPreferences.Editor editor2 = prefs.edit();
                        editor2.putInt("current", 9);
                        editor2.apply();
                    }
                }

                // The intent number and homeapp_select_button share one row order, where rows 1 to
                // 7 are sensor, landscape, reverse landscape, sensor landscape, portrait, reverse
                // portrait and sensor portrait. current instead holds the select_button codes 2,
                // 4, 5, 6, 7, 8, 9. For example, number 3 sets
                // SCREEN_ORIENTATION_REVERSE_LANDSCAPE and current 5.
                if (appBetsuApplied) {
                    if (intent != null) {
                        try {
                            // A missing extra gives 0, the preference fallback; with a null intent
                            // the field keeps its initial 0 as well.
                            rotationNumber = intent.getIntExtra("number", 0);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }

                    // Only 0 falls back to stored preferences: the home-screen choice when
                    // current_is_homeapp is set (the dialog's row index 0 to 7), otherwise the
                    // general select_button.
                    if (rotationNumber == 0) {
                        if (prefs.getBoolean("current_is_homeapp", false)) {
                            // Here the value is a row index, not a code, and row 0 means
                            // unspecified. A stored 4 sets SCREEN_ORIENTATION_SENSOR_LANDSCAPE and
                            // current 6; a missing key defaults to 2, which is landscape.
                            if (prefs.getInt("homeapp_select_button", 2) == 0) {
                                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("current", 0);
                                editor2.apply();
                            }
                            if (prefs.getInt("homeapp_select_button", 2) == 1) {
                                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("current", 2);
                                editor2.apply();
                            }
                            if (prefs.getInt("homeapp_select_button", 2) == 2) {
                                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("current", 4);
                                editor2.apply();
                            }
                            if (prefs.getInt("homeapp_select_button", 2) == 3) {
                                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("current", 5);
                                editor2.apply();
                            }
                            if (prefs.getInt("homeapp_select_button", 2) == 4) {
                                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("current", 6);
                                editor2.apply();
                            }
                            if (prefs.getInt("homeapp_select_button", 2) == 5) {
                                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("current", 7);
                                editor2.apply();
                            }
                            if (prefs.getInt("homeapp_select_button", 2) == 6) {
                                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("current", 8);
                                editor2.apply();
                            }
                            if (prefs.getInt("homeapp_select_button", 2) == 7) {
                                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("current", 9);
                                editor2.apply();
                            }
                        } else {
                            // Same code table as the non-per-app path, so 1, 3 or unlisted values
                            // again leave screenOrientation unset.
                            if (prefs.getInt("select_button", 2) == 0) {
                                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("current", 0);
                                editor2.apply();
                            }
                            if (prefs.getInt("select_button", 2) == 2) {
                                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("current", 2);
                                editor2.apply();
                            }
                            if (prefs.getInt("select_button", 2) == 4) {
                                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("current", 4);
                                editor2.apply();
                            }
                            if (prefs.getInt("select_button", 2) == 5) {
                                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("current", 5);
                                editor2.apply();
                            }
                            if (prefs.getInt("select_button", 2) == 6) {
                                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("current", 6);
                                editor2.apply();
                            }
                            if (prefs.getInt("select_button", 2) == 7) {
                                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("current", 7);
                                editor2.apply();
                            }
                            if (prefs.getInt("select_button", 2) == 8) {
                                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("current", 8);
                                editor2.apply();
                            }
                            if (prefs.getInt("select_button", 2) == 9) {
                                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putInt("current", 9);
                                editor2.apply();
                            }
                        }
                    }
                    if (rotationNumber == 1) {
                        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                        SharedPreferences.Editor editor2 = prefs.edit();
                        editor2.putInt("current", 2);
                        editor2.apply();
                    }
                    if (rotationNumber == 2) {
                        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        SharedPreferences.Editor editor2 = prefs.edit();
                        editor2.putInt("current", 4);
                        editor2.apply();
                    }
                    if (rotationNumber == 3) {
                        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        SharedPreferences.Editor editor2 = prefs.edit();
                        editor2.putInt("current", 5);
                        editor2.apply();
                    }
                    if (rotationNumber == 4) {
                        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                        SharedPreferences.Editor editor2 = prefs.edit();
                        editor2.putInt("current", 6);
                        editor2.apply();
                    }
                    if (rotationNumber == 5) {
                        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        SharedPreferences.Editor editor2 = prefs.edit();
                        editor2.putInt("current", 7);
                        editor2.apply();
                    }
                    if (rotationNumber == 6) {
                        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        SharedPreferences.Editor editor2 = prefs.edit();
                        editor2.putInt("current", 8);
                        editor2.apply();
                    }
                    if (rotationNumber == 7) {
                        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                        SharedPreferences.Editor editor2 = prefs.edit();
                        editor2.putInt("current", 9);
                        editor2.apply();
                    }
                }

                // Pins the window to the bottom-left corner; its size is whatever the rotation
                // layout wraps to.
                layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
                // With no parent, the root's own layout attributes are dropped and only the
                // window's LayoutParams size it.
                overlayView = layoutInflater.inflate(R.layout.rotation, null);

                if (overlayView != null) {
                    // Attaching the window with screenOrientation set is what applies the
                    // rotation; if inflation returned null, the choice below is only saved.
                    windowManager.addView(overlayView, layoutParams);
                }
                // Reverses the table by turning current back into its row index. The index is
                // stored under homeapp_select_button when current_is_homeapp is set, otherwise
                // under current_rotation_num. current can be read right after apply() because
                // apply updates the in-memory values at once. For example, current 7 becomes row
                // 5; when nothing above set current, its stored value or the default 2 is
                // converted, giving row 1.
                if(prefs.getBoolean("current_is_homeapp", false)) {
                    SharedPreferences.Editor editor2 = prefs.edit();
                    if(prefs.getInt("current", 2) == 0){
                        editor2.putInt("homeapp_select_button", 0);
                    }
                    if(prefs.getInt("current", 2) == 2){
                        editor2.putInt("homeapp_select_button", 1);
                    }
                    if(prefs.getInt("current", 2) == 4){
                        editor2.putInt("homeapp_select_button", 2);
                    }
                    if(prefs.getInt("current", 2) == 5){
                        editor2.putInt("homeapp_select_button", 3);
                    }
                    if(prefs.getInt("current", 2) == 6){
                        editor2.putInt("homeapp_select_button", 4);
                    }
                    if(prefs.getInt("current", 2) == 7){
                        editor2.putInt("homeapp_select_button", 5);
                    }
                    if(prefs.getInt("current", 2) == 8){
                        editor2.putInt("homeapp_select_button", 6);
                    }
                    if(prefs.getInt("current", 2) == 9){
                        editor2.putInt("homeapp_select_button", 7);
                    }
                    editor2.apply();
                } else {
                    SharedPreferences.Editor editor2 = prefs.edit();
                    if(prefs.getInt("current", 2) == 0){
                        editor2.putInt("current_rotation_num", 0);
                    }
                    if(prefs.getInt("current", 2) == 2){
                        editor2.putInt("current_rotation_num", 1);
                    }
                    if(prefs.getInt("current", 2) == 4){
                        editor2.putInt("current_rotation_num", 2);
                    }
                    if(prefs.getInt("current", 2) == 5){
                        editor2.putInt("current_rotation_num", 3);
                    }
                    if(prefs.getInt("current", 2) == 6){
                        editor2.putInt("current_rotation_num", 4);
                    }
                    if(prefs.getInt("current", 2) == 7){
                        editor2.putInt("current_rotation_num", 5);
                    }
                    if(prefs.getInt("current", 2) == 8){
                        editor2.putInt("current_rotation_num", 6);
                    }
                    if(prefs.getInt("current", 2) == 9){
                        editor2.putInt("current_rotation_num", 7);
                    }
                    editor2.apply();
                }
            }

            // Runs on every start command that has permission, including later ones that skip
            // setup, and writes kirikaetyuu false half a second later. The Handler binds to the
            // main looper because onStartCommand runs on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences.Editor editor3 = prefs.edit();
                    editor3.putBoolean("kirikaetyuu", false);
                    editor3.apply();
                }
            }, 500);

        } else {
            // Without permission the user sees the message, then NotifiService and this service
            // are stopped; START_STICKY is still returned.
            try {
                Toast.makeText(getApplicationContext(), getString(R.string.te0), Toast.LENGTH_LONG).show();
            } catch (Exception e){
                e.getStackTrace();
            }

            try {
                stopService(new Intent(getApplicationContext(), NotifiService.class));
            } catch (Exception e){
                e.getStackTrace();
            }
            try {
                stopSelf();
            } catch (Exception e){
                e.getStackTrace();
            }
        }
        // START_STICKY lets the system recreate the service after it is killed, calling this
        // method with a null intent, which is why each intent read above checks for null.
        return START_STICKY;
    }

    /**
     * Creates the channel on API 26 and up, rebuilds the notification from scratch on every call,
     * and promotes the service under notification id 111111. Creating a channel whose id already
     * exists keeps the user's settings for it, so repeated calls leave it intact.
     */
    public void startForegroundNotification(){

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Minimum importance, with lights, vibration and badge all disabled, keeps the
            // notification as quiet as the platform allows; the colour and pattern set here stay
            // inert while those features are off.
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
            notificationIntent = null;
        } catch (Exception e){
            e.getStackTrace();
        }

        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setWhen(0L);
        notificationBuilder.setSmallIcon(R.drawable.small_button_icon);
        notificationBuilder.setPriority(Notification.PRIORITY_MIN);

        // Title, text and the tap action that opens NotifiSettingActivity100 are set only on API
        // 26 and up; below that the notification carries just the icon and priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setContentTitle(getString(R.string.ff4));
            notificationBuilder.setContentText((CharSequence) getString(R.string.ff5));

            notificationIntent = new Intent(getApplicationContext(), NotifiSettingActivity100.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
            notificationBuilder.setContentIntent(pendingIntent);
        }
        startForeground(111111, notificationBuilder.build());
    }

    /**
     * Binding is refused, so clients can only start the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
