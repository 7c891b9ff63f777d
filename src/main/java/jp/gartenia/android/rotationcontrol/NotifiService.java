/*
 * Keeps an ongoing foreground notification for rotation control and rebuilds it from saved
 * settings on each start. onStartCommand reads the "rotation_new" preferences. A "notifi_pattern"
 * of 3 posts a minimal placeholder notification, here from O on and through NotifiPhantomService
 * below O. Any other pattern builds notification 111 from a RemoteViews layout whose buttons start
 * the ResetService classes. buttonLabel, buttonIndex, appSpecific and shortcutNumber are fields,
 * so they carry over between starts of one instance. Three flags record which foreground
 * notification was posted, and from O on both onStartCommand and onDestroy post the placeholder
 * when none is set.
 */
package jp.gartenia.android.rotationcontrol;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.List;

/**
 * Runs only as a started service. Because onStartCommand returns START_STICKY, the system may
 * recreate it after the process is killed and call onStartCommand with a null intent. A recreated
 * instance starts from the declared field values, so appSpecific is false, shortcutNumber is 0,
 * buttonIndex is 2 and buttonLabel is null.
 */
public class NotifiService extends Service {
    /**
     * Set by startMainForeground and by both non-placeholder branches of onStartCommand. The
     * pattern-3 branch uses a local manager of its own to cancel notification 111 and leaves this
     * field as it was.
     */
    NotificationManager notificationManager;
    /**
     * Only startPhantomForeground uses it, to register the placeholder channel.
     */
    NotificationManager phantomNotificationManager;
    /**
     * True once notification 999 was posted through startMainForeground. Nothing in this class
     * sets it back to false, so it stays true for the rest of this instance.
     */
    boolean mainForegroundStarted = false;
    /**
     * True once the placeholder, id 111111, was posted from this service. Like the other two
     * flags, this class only sets it to true, and the O-and-later fallbacks check all three
     * together.
     */
    boolean phantomForegroundStarted = false;
    /**
     * True once either layout branch of onStartCommand has posted notification 111 as the
     * foreground notification.
     */
    boolean notificationShown = false;
    /**
     * Read again at the top of every onStartCommand, so each start sees the settings as saved at
     * that moment.
     */
    private SharedPreferences prefs = null;
    /**
     * Channel for the lowest setting. From O on it is registered at IMPORTANCE_MIN when "priority"
     * is 1. Below O the builder is given this id when "notifi_pattern" is 2.
     */
    String minChannelId = "my_channel_id_02";
    /**
     * Shared by notification 999 in startMainForeground, which registers it at IMPORTANCE_MIN, and
     * by notification 111 when "priority" is 2 or 3, where it is registered at IMPORTANCE_LOW.
     * Below O the builder is given this id when "notifi_pattern" is 1.
     */
    String defaultChannelId = "my_channel_id_01";
    /**
     * Builder for notification 999, replaced on every startMainForeground call.
     */
    NotificationCompat.Builder mainBuilder = null;
    /**
     * Text that every custom layout shows in R.id.text0. It stays null until one of the selection
     * tables in onStartCommand matches. After that it keeps its last value whenever a later start
     * matches no case.
     */
    String buttonLabel = null;
    /**
     * Selects which button the layouts highlight. This class only ever assigns 0, 2, 4, 5, 6, 7, 8
     * and 9, and each image table in onStartCommand has a case for every one of these. So exactly
     * one image block runs for each layout.
     */
    int buttonIndex = 2; //自動
    /**
     * Builder for notification 111. It is replaced only when the priority value (from O on) or the
     * pattern value (below O) picks a channel. With any other value the calls that follow use the
     * builder from an earlier start.
     */
    NotificationCompat.Builder notifBuilder = null;
    /**
     * Opens MainActivityNew. It is wrapped with request code 11111 and serves as the tap action of
     * the notification body and, in layouts 1 and 2, of R.id.view5.
     */
    Intent mainIntent;
    /**
     * Target of the placeholder's tap action, set only on O and later.
     */
    Intent settingsIntent;
    /**
     * Custom layout of the latest notification 111. Every start that reaches a layout branch
     * builds a new one.
     */
    RemoteViews remoteViews;
    /**
     * Read from the "app_betsu_tekiyou" extra. A start with a null intent leaves the value from
     * the previous start of this instance in place.
     */
    boolean appSpecific = false;
    /**
     * Read from the "number" extra, and only when appSpecific is true. 0 falls back to saved
     * preferences, 1 to 7 pick a button directly, and any other value matches no case.
     */
    int shortcutNumber = 0;
    /**
     * Builder for placeholder notification 111111, replaced on every startPhantomForeground call.
     */
    NotificationCompat.Builder phantomBuilder = null;
    /**
     * Channel for the placeholder. It is registered at IMPORTANCE_MIN, with its name taken from
     * R.string.ff2 and its description from R.string.ff3.
     */
    String phantomChannelId = "my_channel_id_0111111";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so start intents are the only way to drive this service.
        return null;
    }

    /**
     * Reports whether a service called NotifiPhantomService in this app's package is running, by
     * scanning the list from ActivityManager.getRunningServices. Any exception is caught and the
     * method then reports false, so a failed query gives the same result as no running service.
     * onStartCommand uses the result below O to choose between posting notification 999 and
     * starting that service.
     */
    private boolean isPhantomServiceRunning() {
        boolean isRunning = false;
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Integer.MAX_VALUE sets no practical cap on how many entries the call may return, so
            // the loop checks the whole list it gets.
            List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
                // The expected name is the app's package name plus the class name. A match
                // therefore needs NotifiPhantomService to sit in a Java package with exactly that
                // name.
                if (runningServiceInfo.service.getClassName().equals(getPackageName() + ".NotifiPhantomService")) {
                    isRunning = true;
                    break;
                }
            }
        } catch (Exception ee) {
            // getStackTrace only returns the trace array and logs nothing, so isRunning keeps its
            // value, which is false unless a match was already found.
            ee.getStackTrace();
        }
        return isRunning;
    }

    /**
     * Posts notification 999 as this service's foreground notification, then stops
     * NotifiPhantomService. onStartCommand calls it only below O, after isPhantomServiceRunning
     * found that service running. This service is therefore already in the foreground when the
     * other one is told to stop.
     */
    public void startMainForeground() {
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from O on. Below that, NotificationCompat ignores the channel id
        // given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    defaultChannelId, "Rotation Control", NotificationManager.IMPORTANCE_MIN);
            channel.setDescription("Rotation Control");
            channel.enableLights(false);
            channel.setLightColor(Color.RED);
            // The pattern would mean 0 ms delay, 1000 ms on, 500 ms off and 1000 ms on. Setting a
            // non-empty pattern turns vibration on for the channel, so enableVibration(false) has
            // to come after it to leave vibration off.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }

        try {
            mainBuilder = null;
        } catch (Exception ee) {
            ee.getStackTrace();
        }

        mainBuilder = new NotificationCompat.Builder(this, defaultChannelId);
        mainBuilder.setSmallIcon(R.mipmap.notifi_auto);
        // -2 is NotificationCompat.PRIORITY_MIN. It only affects versions below O, since from O on
        // the channel importance takes its place.
        mainBuilder.setPriority(-2); //通知の優先度を設定
        // A when of 0 fixes the timestamp at the epoch rather than the posting time.
        mainBuilder.setWhen(0L);
        // The ids are distinct: 999 here, 111 for the regular notification and 111111 for the
        // placeholder. Calling startForeground with a different id makes that notification the
        // foreground one for this service.
        startForeground(999, mainBuilder.build());
        mainForegroundStarted = true;
        try {
            // This runs only after startForeground has returned. Any failure to stop the other
            // service is caught and ignored.
            stopService(new Intent(getApplicationContext(), NotifiPhantomService.class));
        } catch (Exception ee) {
            ee.getStackTrace();
        }
    }

    /**
     * Posts placeholder notification 111111 as this service's foreground notification. From O on
     * it registers phantomChannelId at IMPORTANCE_MIN and gives the notification a title, a text
     * and a tap action that opens NotifiSettingActivity100. Below O the notification carries only
     * its icon, priority and time. The pattern-3 branch calls it, and so do the O-and-later
     * fallbacks in onStartCommand and onDestroy.
     */
    public void startPhantomForeground() {
        phantomNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    phantomChannelId, getString(R.string.ff2), NotificationManager.IMPORTANCE_MIN);
            channel.setDescription(getString(R.string.ff3));
            channel.enableLights(false);
            channel.setLightColor(Color.RED);
            // As in startMainForeground, enableVibration(false) must follow the pattern, because
            // setting a pattern switches vibration on.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(false);
            channel.setShowBadge(false);
            phantomNotificationManager.createNotificationChannel(channel);
        }

        try {
            phantomBuilder = null;
            settingsIntent = null;
        } catch (Exception ee) {
            ee.getStackTrace();
        }

        phantomBuilder = new NotificationCompat.Builder(this, phantomChannelId);
        phantomBuilder.setWhen(0L);
        phantomBuilder.setSmallIcon(R.drawable.small_button_icon);
        // PRIORITY_MIN again. It governs placement only below O.
        phantomBuilder.setPriority(-2); //通知の優先度を設定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Title and text come from string resources ff4 and ff5 and are set only when channels
            // exist.
            phantomBuilder.setContentTitle(getString(R.string.ff4));
            phantomBuilder.setContentText(getString(R.string.ff5));
            settingsIntent = new Intent(getApplicationContext(), NotifiSettingActivity100.class);
            // Request code 0 with no flags: an existing PendingIntent that matches this intent and
            // code is returned as it is and not replaced.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, 0);
            phantomBuilder.setContentIntent(pendingIntent);
        }
        // The cancel in onStartCommand's pattern-3 branch runs before this, so notification 111 is
        // gone by the time the placeholder becomes the foreground notification.
        startForeground(111111, phantomBuilder.build());
        phantomForegroundStarted = true;
    }

    /**
     * Created once per instance in onCreate, registered on every onStartCommand and unregistered
     * in onDestroy.
     */
    private HeadsetStateReceiver headsetReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // The receiver is only constructed here. Registering it waits for the first
        // onStartCommand.
        headsetReceiver = new HeadsetStateReceiver();


    }

    /**
     * From O on, if this instance has not posted any foreground notification, the placeholder is
     * posted even while the service is being destroyed. The headset receiver is then unregistered.
     * Each step catches its own exceptions, so a failure in the first does not skip the second.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mainForegroundStarted == false && phantomForegroundStarted == false && notificationShown == false) {
                    startPhantomForeground();
                }
            }
        } catch (Exception ee) {
            ee.getStackTrace();
        }

        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example when onStartCommand never ran. The catch absorbs that.
            unregisterReceiver(headsetReceiver);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Rebuilds the foreground notification from current preferences on every start and returns
     * START_STICKY. Pattern 3 takes the placeholder route. Otherwise a "notifi_layout" of 3 builds
     * the wide layout, and any other value builds notification 111 with layout 1, layout 2 or no
     * custom view. Both builders follow the same order: channel, builder, label and index, small
     * icon, pending intents, views, priority, then startForeground(111).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        try {
            final IntentFilter filter = new IntentFilter();
            // The filter carries only ACTION_HEADSET_PLUG. Registration is tried on every start,
            // and any exception is caught, so a failure here does not stop the notification from
            // being built.
            filter.addAction(Intent.ACTION_HEADSET_PLUG);

            registerReceiver(headsetReceiver, filter);
        } catch (Exception e) {
            e.getStackTrace();
        }


        // MODE_MULTI_PROCESS asks the platform to reload the file when another process has changed
        // it, so values written by other processes of the app are seen here.
        prefs = getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);

        // A missing "notifi_pattern" reads as 1, so only a stored 3 selects the placeholder route.
        if (prefs.getInt("notifi_pattern", 1) == 3) {
            try {
                NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                // Cancelling id 111 removes the regular notification that an earlier start may
                // have posted, leaving the placeholder or notification 999 as the only one.
                notificationManager.cancel(111);
            } catch (Exception e) {
                e.getStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From O on, this service posts the placeholder itself, even if an earlier start
                // already did.
                startPhantomForeground();
            } else {
                // Below O the work is shared with NotifiPhantomService. If that service already
                // runs, this one posts 999 and stops it. If not, it is started, and this start
                // posts no notification of its own, because the closing fallback applies only from
                // O on.
                if (isPhantomServiceRunning()) {
                    startMainForeground();
                } else {
                    try {
                        startService(new Intent(getApplicationContext(), NotifiPhantomService.class));
                    } catch (Exception ee) {
                        ee.getStackTrace();
                    }
                }
            }

        } else {
            // A missing "notifi_layout" reads as 2 here and so enters this branch. The layout
            // checks further down default to 1, so a missing key ends up as layout 1. Only a
            // stored 3 goes to the wide-layout branch.
            if (prefs.getInt("notifi_layout", 2) != 3) {

                notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From O on, "priority" picks the channel. 2 or 3 register defaultChannelId at
                    // IMPORTANCE_LOW, and 1 registers minChannelId at IMPORTANCE_MIN. A missing
                    // key reads as 3, and any other value registers nothing.
                    if (prefs.getInt("priority", 3) == 2 || prefs.getInt("priority", 3) == 3) {
                        NotificationChannel channel = new NotificationChannel(
                                defaultChannelId, "Rotation Control", NotificationManager.IMPORTANCE_LOW);
                        channel.setDescription("Rotation Control");
                        channel.enableLights(false);
                        channel.setLightColor(Color.RED);
                        channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        // Vibration is switched off after the pattern is set, for the same reason
                        // as in startMainForeground.
                        channel.enableVibration(false);
                        channel.setShowBadge(false);
                        notificationManager.createNotificationChannel(channel);
                    }
                    if (prefs.getInt("priority", 3) == 1) {
                        NotificationChannel channel = new NotificationChannel(
                                minChannelId, "Rotation Control", NotificationManager.IMPORTANCE_MIN);
                        channel.setDescription("Rotation Control");
                        channel.enableLights(false);
                        channel.setLightColor(Color.RED);
                        channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        channel.enableVibration(false);
                        channel.setShowBadge(false);
                        notificationManager.createNotificationChannel(channel);
                    }
                }

                // The builder gets the id of the channel just registered. A "priority" other than
                // 1, 2 or 3 (or, below O, a "notifi_pattern" other than 1 or 2) creates no new
                // builder, and the calls below then use notifBuilder as an earlier start left it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (prefs.getInt("priority", 3) == 2 || prefs.getInt("priority", 3) == 3) {
                        notifBuilder = new NotificationCompat.Builder(this, defaultChannelId);
                    }
                    if (prefs.getInt("priority", 3) == 1) {
                        notifBuilder = new NotificationCompat.Builder(this, minChannelId);
                    }
                } else {
                    // Below O the channel id has no effect. "notifi_pattern" 1 or 2 matters
                    // through the priority set near the end of this branch.
                    if (prefs.getInt("notifi_pattern", 1) == 1) {
                        notifBuilder = new NotificationCompat.Builder(this, defaultChannelId);
                    }
                    if (prefs.getInt("notifi_pattern", 1) == 2) {
                        notifBuilder = new NotificationCompat.Builder(this, minChannelId);
                    }
                }

                notifBuilder.setWhen(0L);
                notifBuilder.setContentTitle(getString(R.string.app_name));

                // A null intent, as on a sticky restart, leaves appSpecific as it was.
                if (intent != null) {
                    try {
                        appSpecific = intent.getBooleanExtra("app_betsu_tekiyou", false);
                    } catch (Exception ee) {
                        ee.getStackTrace();
                    }
                }

                // "select_button" maps 0, 2, 4, 5, 6, 7, 8 and 9 to the index of the same number.
                // A missing key is read as 2. Any other unlisted value matches nothing here. Then
                // label, index and small icon stay as they were: a null label and index 2 on a
                // fresh instance, and no small icon set by this path.
                if (appSpecific == false) {
                    if (prefs.getInt("select_button", 1) == 0) {
                        buttonLabel = getString(R.string.te26);
                        buttonIndex = 0;
                    }
                    if (prefs.getInt("select_button", 2) == 2) {
                        buttonLabel = getString(R.string.te2);
                        buttonIndex = 2;
                    }
                    if (prefs.getInt("select_button", 1) == 4) {
                        buttonLabel = getString(R.string.te4);
                        buttonIndex = 4;
                    }
                    if (prefs.getInt("select_button", 1) == 5) {
                        buttonLabel = getString(R.string.te5);
                        buttonIndex = 5;
                    }
                    if (prefs.getInt("select_button", 1) == 6) {
                        buttonLabel = getString(R.string.te6);
                        buttonIndex = 6;
                    }
                    if (prefs.getInt("select_button", 1) == 7) {
                        buttonLabel = getString(R.string.te7);
                        buttonIndex = 7;
                    }
                    if (prefs.getInt("select_button", 1) == 8) {
                        buttonLabel = getString(R.string.te8);
                        buttonIndex = 8;
                    }
                    if (prefs.getInt("select_button", 1) == 9) {
                        buttonLabel = getString(R.string.te9);
                        buttonIndex = 9;
                    }

                    // The small icon follows the same value table as the label and reads the
                    // preference again. For example, "select_button" 5 gives te5, index 5 and the
                    // notifi_land5_r3 icon.
                    if (prefs.getInt("select_button", 1) == 0) {
                        notifBuilder.setSmallIcon(R.mipmap.rotation);
                    }
                    if (prefs.getInt("select_button", 2) == 2) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_auto3);
                    }
                    if (prefs.getInt("select_button", 1) == 4) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_land3);
                    }
                    if (prefs.getInt("select_button", 1) == 5) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_land5_r3);
                    }
                    if (prefs.getInt("select_button", 1) == 6) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_land5_s3);
                    }
                    if (prefs.getInt("select_button", 1) == 7) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_port3);
                    }
                    if (prefs.getInt("select_button", 1) == 8) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_port5_r3);
                    }
                    if (prefs.getInt("select_button", 1) == 9) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_port5_s3);
                    }

                }

                // App-specific start: the number from the intent picks the button, and a number of
                // 0 falls back to saved values.
                if (appSpecific == true) {
                    if (intent != null) {
                        try {
                            // A null intent keeps the previous shortcutNumber, so a sticky restart
                            // of a live instance repeats the last shortcut choice.
                            shortcutNumber = intent.getIntExtra("number", 0);
                        } catch (Exception ee) {
                            ee.getStackTrace();
                        }
                    }
                    // Number 0 (also the value when the "number" extra is missing) falls back to a
                    // saved choice. It uses "homeapp_select_button" while "current_is_homeapp" is
                    // true, read as the dialog's row index 0 to 7, otherwise "select_button", with
                    // the same value table as the non-app-specific path.
                    if (shortcutNumber == 0) {
                        if (prefs.getBoolean("current_is_homeapp", false)) {
                            // Example: "homeapp_select_button" 3 sets te5 and index 5, and the
                            // icon table below gives it notifi_land5_r3. A missing key reads as 1,
                            // which is index 2 with the notifi_auto3 icon.
                            if (prefs.getInt("homeapp_select_button", 1) == 0) {
                                buttonLabel = getString(R.string.te26);
                                buttonIndex = 0;
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 1) {
                                buttonLabel = getString(R.string.te2);
                                buttonIndex = 2;
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 2) {
                                buttonLabel = getString(R.string.te4);
                                buttonIndex = 4;
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 3) {
                                buttonLabel = getString(R.string.te5);
                                buttonIndex = 5;
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 4) {
                                buttonLabel = getString(R.string.te6);
                                buttonIndex = 6;
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 5) {
                                buttonLabel = getString(R.string.te7);
                                buttonIndex = 7;
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 6) {
                                buttonLabel = getString(R.string.te8);
                                buttonIndex = 8;
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 7) {
                                buttonLabel = getString(R.string.te9);
                                buttonIndex = 9;
                            }

                            if (prefs.getInt("homeapp_select_button", 1) == 0) {
                                notifBuilder.setSmallIcon(R.mipmap.rotation);
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 1) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_auto3);
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 2) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_land3);
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 3) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_land5_r3);
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 4) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_land5_s3);
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 5) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_port3);
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 6) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_port5_r3);
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 7) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_port5_s3);
                            }
                        } else {
                            // Every read in this fallback defaults to 1, which is not a listed
                            // value. So with "select_button" missing, label, index and icon stay
                            // as they were. In the non-app-specific table, a missing key gives
                            // index 2.
                            if (prefs.getInt("select_button", 1) == 0) {
                                buttonLabel = getString(R.string.te26);
                                buttonIndex = 0;
                            }
                            if (prefs.getInt("select_button", 1) == 2) {
                                buttonLabel = getString(R.string.te2);
                                buttonIndex = 2;
                            }
                            if (prefs.getInt("select_button", 1) == 4) {
                                buttonLabel = getString(R.string.te4);
                                buttonIndex = 4;
                            }
                            if (prefs.getInt("select_button", 1) == 5) {
                                buttonLabel = getString(R.string.te5);
                                buttonIndex = 5;
                            }
                            if (prefs.getInt("select_button", 1) == 6) {
                                buttonLabel = getString(R.string.te6);
                                buttonIndex = 6;
                            }
                            if (prefs.getInt("select_button", 1) == 7) {
                                buttonLabel = getString(R.string.te7);
                                buttonIndex = 7;
                            }
                            if (prefs.getInt("select_button", 1) == 8) {
                                buttonLabel = getString(R.string.te8);
                                buttonIndex = 8;
                            }
                            if (prefs.getInt("select_button", 1) == 9) {
                                buttonLabel = getString(R.string.te9);
                                buttonIndex = 9;
                            }

                            if (prefs.getInt("select_button", 1) == 0) {
                                notifBuilder.setSmallIcon(R.mipmap.rotation);
                            }
                            if (prefs.getInt("select_button", 1) == 2) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_auto3);
                            }
                            if (prefs.getInt("select_button", 1) == 4) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_land3);
                            }
                            if (prefs.getInt("select_button", 1) == 5) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_land5_r3);
                            }
                            if (prefs.getInt("select_button", 1) == 6) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_land5_s3);
                            }
                            if (prefs.getInt("select_button", 1) == 7) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_port3);
                            }
                            if (prefs.getInt("select_button", 1) == 8) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_port5_r3);
                            }
                            if (prefs.getInt("select_button", 1) == 9) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_port5_s3);
                            }
                        }
                    }

                    // Numbers 1 to 7 map onto indices 2, 4, 5, 6, 7, 8 and 9, and no shortcut
                    // number gives index 0. Example: number 4 gives te6, index 6 and, below, the
                    // notifi_land5_s3 icon.
                    if (shortcutNumber == 1) {
                        buttonLabel = getString(R.string.te2);
                        buttonIndex = 2;
                    }
                    if (shortcutNumber == 2) {
                        buttonLabel = getString(R.string.te4);
                        buttonIndex = 4;
                    }
                    if (shortcutNumber == 3) {
                        buttonLabel = getString(R.string.te5);
                        buttonIndex = 5;
                    }
                    if (shortcutNumber == 4) {
                        buttonLabel = getString(R.string.te6);
                        buttonIndex = 6;
                    }
                    if (shortcutNumber == 5) {
                        buttonLabel = getString(R.string.te7);
                        buttonIndex = 7;
                    }
                    if (shortcutNumber == 6) {
                        buttonLabel = getString(R.string.te8);
                        buttonIndex = 8;
                    }
                    if (shortcutNumber == 7) {
                        buttonLabel = getString(R.string.te9);
                        buttonIndex = 9;
                    }

                    // The icon table uses the same numbers as the label table above. A number
                    // outside 1 to 7 other than 0 sets neither label nor icon.
                    if (shortcutNumber == 1) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_auto3);
                    }
                    if (shortcutNumber == 2) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_land3);
                    }
                    if (shortcutNumber == 3) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_land5_r3);
                    }
                    if (shortcutNumber == 4) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_land5_s3);
                    }
                    if (shortcutNumber == 5) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_port3);
                    }
                    if (shortcutNumber == 6) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_port5_r3);
                    }
                    if (shortcutNumber == 7) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_port5_s3);
                    }

                }

                // The same text from te126 is used on every path, whatever button is selected.
                notifBuilder.setContentText(getString(R.string.te126));

                // Ongoing and not auto-cancelled: a tap on the body opens MainActivityNew without
                // cancelling the notification.
                notifBuilder.setOngoing(true);
                notifBuilder.setAutoCancel(false);

                mainIntent = new Intent(getApplicationContext(), MainActivityNew.class);

                // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same intent and
                // request code before making a new one. Taps on an older copy of the notification
                // stop working once this one is built.
                PendingIntent mainPendingIntent = PendingIntent.getActivity(getApplicationContext(), 11111, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                notifBuilder.setContentIntent(mainPendingIntent);

                // Each button gets a PendingIntent that starts one ResetService class. Below,
                // view1 is bound to ResetService2, view2 to ResetService4, view3 to ResetService7
                // and view4 to ResetService0, and view5 reuses the main-screen intent.
                final Intent reccent12 = new Intent(
                        getApplicationContext(), ResetService2.class);
                PendingIntent reccent12PendingIntent = PendingIntent
                        .getService(getApplicationContext(), 22222,
                                reccent12, PendingIntent.FLAG_CANCEL_CURRENT);

                final Intent reccent34 = new Intent(
                        getApplicationContext(), ResetService4.class);
                PendingIntent reccent34PendingIntent = PendingIntent
                        .getService(getApplicationContext(), 33333,
                                reccent34, PendingIntent.FLAG_CANCEL_CURRENT);

                final Intent reccent56 = new Intent(
                        getApplicationContext(), ResetService7.class);
                PendingIntent reccent56PendingIntent = PendingIntent
                        .getService(getApplicationContext(), 44444,
                                reccent56, PendingIntent.FLAG_CANCEL_CURRENT);

                final Intent reccent0 = new Intent(
                        getApplicationContext(), ResetService0.class);
                PendingIntent reccent0PendingIntent = PendingIntent
                        .getService(getApplicationContext(), 55555,
                                reccent0, PendingIntent.FLAG_CANCEL_CURRENT);

                // Layout 1 comes in a light or dark variant, chosen by "notifi_dark_theme". A
                // missing key reads as false and gives the light one.
                if (prefs.getInt("notifi_layout", 1) == 1) {
                    if (prefs.getBoolean("notifi_dark_theme", false) == false) {
                        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
                    } else {
                        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout_dark);
                    }

                    // The light and dark files get identical bindings, so the same five view ids
                    // serve both themes.
                    remoteViews.setOnClickPendingIntent(R.id.view1, reccent12PendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.view2, reccent34PendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.view3, reccent56PendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.view4, reccent0PendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.view5, mainPendingIntent);

                    // The label is shown as it stands. It is null only if no selection table has
                    // matched since this instance was created.
                    remoteViews.setTextViewText(R.id.text0, buttonLabel);

                    // Light images: the slot for buttonIndex gets the resource ending in 2, every
                    // other slot the one ending in 5. Index 0 lights img_view4 and 2 lights
                    // img_view1. Indices 4, 5 and 6 light img_view2, each with its own variant,
                    // and 7, 8 and 9 light img_view3. Example: index 8 puts notifi_port5_r2 on
                    // img_view3 and auto5, land5 and rotation5 on the other slots.
                    if (prefs.getBoolean("notifi_dark_theme", false) == false) {

                        // Setting img_view4 first has no effect on the result, since each call
                        // targets a different view.
                        if (buttonIndex == 0) {
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation2);
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                        }

                        if (buttonIndex == 2) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto2);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }

                        if (buttonIndex == 4) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land2);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }

                        if (buttonIndex == 5) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_r2);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }

                        if (buttonIndex == 6) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_s2);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }

                        if (buttonIndex == 7) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port2);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }

                        if (buttonIndex == 8) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_r2);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }

                        if (buttonIndex == 9) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_s2);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }
                    } else {

                        // Dark images follow the same slot rule. The lit slot takes the resource
                        // ending in 20 and the others the one ending in 50, so index 0 gives
                        // rotation20 with auto50, land50 and port50.
                        if (buttonIndex == 0) {
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation20);
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                        }

                        if (buttonIndex == 2) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto20);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }

                        if (buttonIndex == 4) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land20);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }

                        if (buttonIndex == 5) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_r20);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }

                        if (buttonIndex == 6) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_s20);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }

                        if (buttonIndex == 7) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port20);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }

                        if (buttonIndex == 8) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_r20);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }

                        if (buttonIndex == 9) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_s20);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }

                    }

                    // Layout 1 hands its views to the builder through setCustomContentView, while layout 2 and
                    // the wide layout use setContent. Keep each layout with its own call when editing.
                    notifBuilder.setCustomContentView(remoteViews);
                }

                // Layout 2 has its own files for API 24 and 25 (N and N_MR1), and every other
                // version uses layout2. Its buttons, label and image table are the same as in
                // layout 1.
                if (prefs.getInt("notifi_layout", 1) == 2) {
                    if (prefs.getBoolean("notifi_dark_theme", false) == false) {
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout3);
                        } else {
                            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout2);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout3_dark);
                        } else {
                            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout2_dark);
                        }
                    }

                    // View ids and PendingIntents match layout 1 one for one, so the same services
                    // answer whichever layout is showing.
                    remoteViews.setOnClickPendingIntent(R.id.view1, reccent12PendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.view2, reccent34PendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.view3, reccent56PendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.view4, reccent0PendingIntent);
                    remoteViews.setOnClickPendingIntent(R.id.view5, mainPendingIntent);

                    remoteViews.setTextViewText(R.id.text0, buttonLabel);

                    // The same image table as layout 1, applied to the layout 2 views.
                    if (prefs.getBoolean("notifi_dark_theme", false) == false) {

                        if (buttonIndex == 0) {
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation2);
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                        }

                        if (buttonIndex == 2) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto2);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }

                        if (buttonIndex == 4) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land2);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }

                        if (buttonIndex == 5) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_r2);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }

                        if (buttonIndex == 6) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_s2);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }

                        if (buttonIndex == 7) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port2);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }

                        if (buttonIndex == 8) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_r2);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }

                        if (buttonIndex == 9) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_s2);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }
                    } else {

                        if (buttonIndex == 0) {
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation20);
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                        }

                        if (buttonIndex == 2) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto20);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }

                        if (buttonIndex == 4) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land20);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }

                        if (buttonIndex == 5) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_r20);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }

                        if (buttonIndex == 6) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_s20);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }

                        if (buttonIndex == 7) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port20);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }

                        if (buttonIndex == 8) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_r20);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }

                        if (buttonIndex == 9) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_s20);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }

                    }

                    notifBuilder.setContent(remoteViews);
                }

                // From O on, "priority" 1, 2 and 3 give PRIORITY_MIN (-2), PRIORITY_DEFAULT (0)
                // and PRIORITY_MAX (2), though there the platform uses the importance of the
                // channel chosen above. Below O, "notifi_pattern" 1 gives MAX and 2 gives MIN, and
                // this value does decide how the notification is ranked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (prefs.getInt("priority", 3) == 1) {
                        notifBuilder.setPriority(-2); //通知の優先度を設定
                    } else if (prefs.getInt("priority", 3) == 2) {
                        notifBuilder.setPriority(0); //通知の優先度を設定
                    } else if (prefs.getInt("priority", 3) == 3) {
                        notifBuilder.setPriority(2); //通知の優先度を設定
                    }
                } else {
                    if (prefs.getInt("notifi_pattern", 1) == 1) {
                        notifBuilder.setPriority(2); //通知の優先度を設定
                    }
                    if (prefs.getInt("notifi_pattern", 1) == 2) {
                        notifBuilder.setPriority(-2); //通知の優先度を設定
                    }
                }

                // This is the same id 111 that the wide branch uses and that the pattern-3 branch
                // cancels. startForeground posts the notification and puts the service in the
                // foreground in one call.
                startForeground(111, notifBuilder.build());
                // Set only after startForeground returns. If building or posting throws, the flag
                // stays false.
                notificationShown = true;

            } else {
                // Wide layout, used when "notifi_layout" is 3. Channel and builder follow the same
                // priority and pattern rules as the branch above, and the label, index and icon
                // tables have the same values.
                notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    if (prefs.getInt("priority", 3) == 2 || prefs.getInt("priority", 3) == 3) {
                        NotificationChannel channel = new NotificationChannel(
                                defaultChannelId, "Rotation Control", NotificationManager.IMPORTANCE_LOW);
                        channel.setDescription("Rotation Control");
                        channel.enableLights(false);
                        channel.setLightColor(Color.RED);
                        channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        channel.enableVibration(false);
                        channel.setShowBadge(false);
                        notificationManager.createNotificationChannel(channel);
                    }
                    if (prefs.getInt("priority", 3) == 1) {
                        NotificationChannel channel = new NotificationChannel(
                                minChannelId, "Rotation Control", NotificationManager.IMPORTANCE_MIN);
                        channel.setDescription("Rotation Control");
                        channel.enableLights(false);
                        channel.setLightColor(Color.RED);
                        channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        channel.enableVibration(false);
                        channel.setShowBadge(false);
                        notificationManager.createNotificationChannel(channel);
                    }
                }

                // As above, an unlisted priority or pattern leaves notifBuilder as an earlier
                // start set it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (prefs.getInt("priority", 3) == 2 || prefs.getInt("priority", 3) == 3) {
                        notifBuilder = new NotificationCompat.Builder(this, defaultChannelId);
                    }
                    if (prefs.getInt("priority", 3) == 1) {
                        notifBuilder = new NotificationCompat.Builder(this, minChannelId);
                    }
                } else {
                    if (prefs.getInt("notifi_pattern", 1) == 1) {
                        notifBuilder = new NotificationCompat.Builder(this, defaultChannelId);
                    }
                    if (prefs.getInt("notifi_pattern", 1) == 2) {
                        notifBuilder = new NotificationCompat.Builder(this, minChannelId);
                    }
                }

                notifBuilder.setWhen(0L);
                notifBuilder.setContentTitle(getString(R.string.app_name));

                // A null intent keeps appSpecific from the previous start.
                if (intent != null) {
                    try {
                        appSpecific = intent.getBooleanExtra("app_betsu_tekiyou", false);
                    } catch (Exception ee) {
                        ee.getStackTrace();
                    }
                }

                // Every read here defaults to 1, which matches no case. With "select_button"
                // missing, label, index and icon keep their earlier values: on a fresh instance
                // that is a null label, index 2 and no small icon from this path.
                if (appSpecific == false) {
                    if (prefs.getInt("select_button", 1) == 0) {
                        buttonLabel = getString(R.string.te26);
                        buttonIndex = 0;
                    }
                    if (prefs.getInt("select_button", 1) == 2) {
                        buttonLabel = getString(R.string.te2);
                        buttonIndex = 2;
                    }
                    if (prefs.getInt("select_button", 1) == 4) {
                        buttonLabel = getString(R.string.te4);
                        buttonIndex = 4;
                    }
                    if (prefs.getInt("select_button", 1) == 5) {
                        buttonLabel = getString(R.string.te5);
                        buttonIndex = 5;
                    }
                    if (prefs.getInt("select_button", 1) == 6) {
                        buttonLabel = getString(R.string.te6);
                        buttonIndex = 6;
                    }
                    if (prefs.getInt("select_button", 1) == 7) {
                        buttonLabel = getString(R.string.te7);
                        buttonIndex = 7;
                    }
                    if (prefs.getInt("select_button", 1) == 8) {
                        buttonLabel = getString(R.string.te8);
                        buttonIndex = 8;
                    }
                    if (prefs.getInt("select_button", 1) == 9) {
                        buttonLabel = getString(R.string.te9);
                        buttonIndex = 9;
                    }

                    // The icon is looked up with the same values as the label. Example: 9 gives
                    // te9, index 9 and notifi_port5_s3.
                    if (prefs.getInt("select_button", 1) == 0) {
                        notifBuilder.setSmallIcon(R.mipmap.rotation);
                    }
                    if (prefs.getInt("select_button", 1) == 2) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_auto3);
                    }
                    if (prefs.getInt("select_button", 1) == 4) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_land3);
                    }
                    if (prefs.getInt("select_button", 1) == 5) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_land5_r3);
                    }
                    if (prefs.getInt("select_button", 1) == 6) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_land5_s3);
                    }
                    if (prefs.getInt("select_button", 1) == 7) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_port3);
                    }
                    if (prefs.getInt("select_button", 1) == 8) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_port5_r3);
                    }
                    if (prefs.getInt("select_button", 1) == 9) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_port5_s3);
                    }

                }

                // Same app-specific rules as in the branch above: the intent number first, then
                // saved values when it is 0.
                if (appSpecific == true) {
                    if (intent != null) {
                        try {
                            shortcutNumber = intent.getIntExtra("number", 0);
                        } catch (Exception ee) {
                            ee.getStackTrace();
                        }
                    }
                    if (shortcutNumber == 0) {
                        if (prefs.getBoolean("current_is_homeapp", false)) {
                            // The home-app values are row positions 0 to 7, so 1 becomes index 2
                            // and 7 becomes index 9. A missing key reads as 1.
                            if (prefs.getInt("homeapp_select_button", 1) == 0) {
                                buttonLabel = getString(R.string.te26);
                                buttonIndex = 0;
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 1) {
                                buttonLabel = getString(R.string.te2);
                                buttonIndex = 2;
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 2) {
                                buttonLabel = getString(R.string.te4);
                                buttonIndex = 4;
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 3) {
                                buttonLabel = getString(R.string.te5);
                                buttonIndex = 5;
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 4) {
                                buttonLabel = getString(R.string.te6);
                                buttonIndex = 6;
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 5) {
                                buttonLabel = getString(R.string.te7);
                                buttonIndex = 7;
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 6) {
                                buttonLabel = getString(R.string.te8);
                                buttonIndex = 8;
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 7) {
                                buttonLabel = getString(R.string.te9);
                                buttonIndex = 9;
                            }

                            if (prefs.getInt("homeapp_select_button", 1) == 0) {
                                notifBuilder.setSmallIcon(R.mipmap.rotation);
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 1) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_auto3);
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 2) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_land3);
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 3) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_land5_r3);
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 4) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_land5_s3);
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 5) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_port3);
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 6) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_port5_r3);
                            }
                            if (prefs.getInt("homeapp_select_button", 1) == 7) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_port5_s3);
                            }
                        } else {
                            // Here too every read defaults to 1, so a missing "select_button"
                            // changes nothing.
                            if (prefs.getInt("select_button", 1) == 0) {
                                buttonLabel = getString(R.string.te26);
                                buttonIndex = 0;
                            }
                            if (prefs.getInt("select_button", 1) == 2) {
                                buttonLabel = getString(R.string.te2);
                                buttonIndex = 2;
                            }
                            if (prefs.getInt("select_button", 1) == 4) {
                                buttonLabel = getString(R.string.te4);
                                buttonIndex = 4;
                            }
                            if (prefs.getInt("select_button", 1) == 5) {
                                buttonLabel = getString(R.string.te5);
                                buttonIndex = 5;
                            }
                            if (prefs.getInt("select_button", 1) == 6) {
                                buttonLabel = getString(R.string.te6);
                                buttonIndex = 6;
                            }
                            if (prefs.getInt("select_button", 1) == 7) {
                                buttonLabel = getString(R.string.te7);
                                buttonIndex = 7;
                            }
                            if (prefs.getInt("select_button", 1) == 8) {
                                buttonLabel = getString(R.string.te8);
                                buttonIndex = 8;
                            }
                            if (prefs.getInt("select_button", 1) == 9) {
                                buttonLabel = getString(R.string.te9);
                                buttonIndex = 9;
                            }

                            if (prefs.getInt("select_button", 1) == 0) {
                                notifBuilder.setSmallIcon(R.mipmap.rotation);
                            }
                            if (prefs.getInt("select_button", 1) == 2) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_auto3);
                            }
                            if (prefs.getInt("select_button", 1) == 4) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_land3);
                            }
                            if (prefs.getInt("select_button", 1) == 5) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_land5_r3);
                            }
                            if (prefs.getInt("select_button", 1) == 6) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_land5_s3);
                            }
                            if (prefs.getInt("select_button", 1) == 7) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_port3);
                            }
                            if (prefs.getInt("select_button", 1) == 8) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_port5_r3);
                            }
                            if (prefs.getInt("select_button", 1) == 9) {
                                notifBuilder.setSmallIcon(R.mipmap.notifi_port5_s3);
                            }
                        }
                    }

                    // Example: number 6 gives te8, index 8 and, below, the notifi_port5_r3 icon. 0
                    // has already been handled above and matches none of these.
                    if (shortcutNumber == 1) {
                        buttonLabel = getString(R.string.te2);
                        buttonIndex = 2;
                    }
                    if (shortcutNumber == 2) {
                        buttonLabel = getString(R.string.te4);
                        buttonIndex = 4;
                    }
                    if (shortcutNumber == 3) {
                        buttonLabel = getString(R.string.te5);
                        buttonIndex = 5;
                    }
                    if (shortcutNumber == 4) {
                        buttonLabel = getString(R.string.te6);
                        buttonIndex = 6;
                    }
                    if (shortcutNumber == 5) {
                        buttonLabel = getString(R.string.te7);
                        buttonIndex = 7;
                    }
                    if (shortcutNumber == 6) {
                        buttonLabel = getString(R.string.te8);
                        buttonIndex = 8;
                    }
                    if (shortcutNumber == 7) {
                        buttonLabel = getString(R.string.te9);
                        buttonIndex = 9;
                    }

                    if (shortcutNumber == 1) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_auto3);
                    }
                    if (shortcutNumber == 2) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_land3);
                    }
                    if (shortcutNumber == 3) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_land5_r3);
                    }
                    if (shortcutNumber == 4) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_land5_s3);
                    }
                    if (shortcutNumber == 5) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_port3);
                    }
                    if (shortcutNumber == 6) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_port5_r3);
                    }
                    if (shortcutNumber == 7) {
                        notifBuilder.setSmallIcon(R.mipmap.notifi_port5_s3);
                    }

                }

                // Text, ongoing state and the main-screen tap action are set the same way as in
                // the other branch.
                notifBuilder.setContentText(getString(R.string.te126));

                notifBuilder.setOngoing(true);
                notifBuilder.setAutoCancel(false);

                mainIntent = new Intent(getApplicationContext(), MainActivityNew.class);

                // Request code 11111 and FLAG_CANCEL_CURRENT match the other branch, so whichever
                // branch runs last cancels the main-screen PendingIntent of the other.
                PendingIntent mainPendingIntent = PendingIntent.getActivity(getApplicationContext(), 11111, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                notifBuilder.setContentIntent(mainPendingIntent);

                final Intent reccent12 = new Intent(
                        getApplicationContext(), ResetService2.class);
                PendingIntent reccent12PendingIntent = PendingIntent
                        .getService(getApplicationContext(), 22222,
                                reccent12, PendingIntent.FLAG_CANCEL_CURRENT);

                final Intent reccent34 = new Intent(
                        getApplicationContext(), ResetService4.class);
                PendingIntent reccent34PendingIntent = PendingIntent
                        .getService(getApplicationContext(), 33333,
                                reccent34, PendingIntent.FLAG_CANCEL_CURRENT);

                // The wide layout adds two buttons: view2_2 starts ResetService5 with request code
                // 33332, and view3_2 starts ResetService8 with 44442.
                final Intent reccent341 = new Intent(
                        getApplicationContext(), ResetService5.class);
                PendingIntent reccent341PendingIntent = PendingIntent
                        .getService(getApplicationContext(), 33332,
                                reccent341, PendingIntent.FLAG_CANCEL_CURRENT);

                final Intent reccent56 = new Intent(
                        getApplicationContext(), ResetService7.class);
                PendingIntent reccent56PendingIntent = PendingIntent
                        .getService(getApplicationContext(), 44444,
                                reccent56, PendingIntent.FLAG_CANCEL_CURRENT);

                final Intent reccent561 = new Intent(
                        getApplicationContext(), ResetService8.class);
                PendingIntent reccent561PendingIntent = PendingIntent
                        .getService(getApplicationContext(), 44442,
                                reccent561, PendingIntent.FLAG_CANCEL_CURRENT);

                final Intent reccent0 = new Intent(
                        getApplicationContext(), ResetService0.class);
                PendingIntent reccent0PendingIntent = PendingIntent
                        .getService(getApplicationContext(), 55555,
                                reccent0, PendingIntent.FLAG_CANCEL_CURRENT);

                // Wide layout files: layout30 for API 24 and 25, layout20 otherwise, each with a
                // dark variant chosen by "notifi_dark_theme".
                if (prefs.getBoolean("notifi_dark_theme", false) == false) {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout30);
                    } else {
                        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout20);
                    }
                } else {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout30_dark);
                    } else {
                        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout20_dark);
                    }
                }

                // There is no view5 binding here, so the body's tap action is the only route to
                // the main screen from this layout.
                remoteViews.setOnClickPendingIntent(R.id.view1, reccent12PendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.view2, reccent34PendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.view2_2, reccent341PendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.view3, reccent56PendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.view3_2, reccent561PendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.view4, reccent0PendingIntent);

                remoteViews.setTextViewText(R.id.text0, buttonLabel);

                // With six image slots, index 5 lights img_view2_2 with notifi_land5_r2 instead of
                // img_view2, and index 8 lights img_view3_2 with notifi_port5_r2 instead of
                // img_view3. Unlit second slots show notifi_land5_r and notifi_port5_r. Index 6
                // still lights img_view2 with notifi_land5_s2, and index 9 still lights img_view3.
                if (prefs.getBoolean("notifi_dark_theme", false) == false) {

                    if (buttonIndex == 0) {
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation2);
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                        // Both second slots are set in every case, so switching between indices
                        // never leaves an earlier highlight behind.
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r);
                    }

                    if (buttonIndex == 2) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto2);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                    }

                    if (buttonIndex == 4) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land2);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                    }

                    if (buttonIndex == 5) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r2);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                    }

                    if (buttonIndex == 6) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_s2);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                    }

                    if (buttonIndex == 7) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port2);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                    }

                    if (buttonIndex == 8) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r2);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                    }

                    if (buttonIndex == 9) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_s2);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                    }
                } else {

                    // Dark variants: lit slots end in 20 and unlit ones in 50. The unlit second
                    // slots use notifi_land5_r0 and notifi_port5_r0.
                    if (buttonIndex == 0) {
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation20);
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r0);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r0);
                    }

                    if (buttonIndex == 2) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto20);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r0);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r0);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                    }

                    if (buttonIndex == 4) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land20);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r0);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r0);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                    }

                    if (buttonIndex == 5) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r20);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r0);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                    }

                    if (buttonIndex == 6) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_s20);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r0);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r0);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                    }

                    if (buttonIndex == 7) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r0);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port20);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r0);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                    }

                    if (buttonIndex == 8) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r0);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r20);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                    }

                    if (buttonIndex == 9) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r0);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_s20);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r0);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                    }

                }

                // The wide layout goes through setContent, the same call as layout 2.
                notifBuilder.setContent(remoteViews);

                // Same priority mapping as in layouts 1 and 2.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (prefs.getInt("priority", 3) == 1) {
                        notifBuilder.setPriority(-2); //通知の優先度を設定
                    } else if (prefs.getInt("priority", 3) == 2) {
                        notifBuilder.setPriority(0); //通知の優先度を設定
                    } else if (prefs.getInt("priority", 3) == 3) {
                        notifBuilder.setPriority(2); //通知の優先度を設定
                    }
                } else {
                    if (prefs.getInt("notifi_pattern", 1) == 1) {
                        notifBuilder.setPriority(2); //通知の優先度を設定
                    }
                    if (prefs.getInt("notifi_pattern", 1) == 2) {
                        notifBuilder.setPriority(-2); //通知の優先度を設定
                    }
                }

                // Posted with the shared id 111, so it takes the place of a layout 1 or layout 2
                // notification from an earlier start.
                startForeground(111, notifBuilder.build());
                notificationShown = true;

            }
        }

        // From O on, if this instance has not yet posted any foreground notification, the
        // placeholder is posted before returning. A failure there is caught.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mainForegroundStarted == false && phantomForegroundStarted == false && notificationShown == false) {
                    startPhantomForeground();
                }
            }
        } catch (Exception ee) {
            ee.getStackTrace();
        }


        // START_STICKY lets the system recreate the service after its process is killed and call
        // onStartCommand with a null intent. The null checks above then leave appSpecific and
        // shortcutNumber at their current values.
        return START_STICKY;
    }
}
