/*
 * Keeps this service in the foreground with one of three notifications, chosen from the
 * "rotation_new" preferences each time onStartCommand runs. When notifi_pattern is 3 it shows a
 * bare notification. On O and later that is startMinimalForeground. Below O it is
 * startHiddenForeground when NotifiPhantomService is reported running, and otherwise a start of
 * that service. Any other pattern builds a RemoteViews panel with four buttons (notifi_layout 1 or
 * 2) or six buttons (layout 3), whose images, label and builder resource follow a button code from
 * select_button, homeapp_select_button or the intent's number extra. The fields buttonLabel,
 * selectedButton, number and fromAppRule carry over between starts, and the three foreground flags
 * are only ever set to true, so the closing check on 26 and later falls back to the minimal
 * notification only until some path has reached startForeground.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import jp.gartenia.android.rotationcontrol.R;

/**
 * Uses three notification ids with startForeground: 999 for the hidden form, 111111 for the
 * minimal form and 111 for the full panel. Before it switches to pattern 3, onStartCommand cancels
 * id 111 so the panel does not linger beside the bare notification.
 */
public class NotifiService extends Service {

    /**
     * Becomes true once startHiddenForeground's startForeground call returns. No code in this
     * class sets it back, so it stays true for the life of the instance and keeps the closing
     * fallback in onStartCommand from running.
     */
    boolean hiddenForegroundActive = false;
    /**
     * Becomes true after startMinimalForeground posts id 111111. Like the other two flags it is
     * never cleared here.
     */
    boolean minimalForegroundActive = false;
    /**
     * Becomes true after either panel path posts id 111. It is one of the three flags the closing
     * check in onStartCommand tests on 26 and later.
     */
    boolean notificationActive = false;

    /**
     * Rebuilt on every panel start and wrapped in the PendingIntent with request code 11111 that
     * opens MainActivityNew. Both the notification itself and the panel's main-activity slot use
     * it.
     */
    Intent mainIntent;
    /**
     * Reset to null and recreated by startMinimalForeground, and only on 26 and later, where it
     * targets NotifiSettingActivity100.
     */
    Intent settingsIntent;
    /**
     * Loaded afresh at the top of every onStartCommand, so each start reads the values stored at
     * that moment rather than a cached copy.
     */
    SharedPreferences prefs = null;
    /**
     * Assigned by startHiddenForeground and by both panel paths, and used there only to create
     * notification channels.
     */
    NotificationManager notificationManager;
    /**
     * A separate handle used by startMinimalForeground to create the minimal channel.
     */
    NotificationManager minimalNotificationManager;

    /**
     * Channel for priority 1 on O and later, created at IMPORTANCE_MIN. Below O it is only handed
     * to the builder when notifi_pattern is 2.
     */
    String lowPriorityChannelId = "my_channel_id_02";
    /**
     * Channel for priority 2 or 3 on O and later, created at IMPORTANCE_LOW by onStartCommand, and
     * also the channel of the hidden notification. Re-creating an existing channel does not change
     * its importance, so the first creation on a device fixes that value.
     */
    String defaultChannelId = "my_channel_id_01";
    /**
     * Builder of the id-999 notification. It is replaced on each startHiddenForeground call, so
     * nothing from an earlier hidden notification carries over.
     */
    NotificationCompat.Builder hiddenBuilder = null;

    /**
     * Draws a drawable into a new ARGB_8888 bitmap of its intrinsic size, so an installed app's
     * icon can go to RemoteViews.setImageViewBitmap, which takes bitmaps rather than drawables. A
     * drawable without an intrinsic size reports -1, and Bitmap.createBitmap throws for a width or
     * height under 1. Both callers catch that and show ic_launcher_round instead.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, because draw paints only inside the drawable's bounds.
        // Without this the icon could come out empty or clipped to whatever bounds it had before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * Posts the id-999 notification on the default channel and then stops NotifiPhantomService.
     * The service is stopped only after this one is foreground, so there is no gap with neither
     * service running. In this class onStartCommand calls it below O, and only when
     * NotifiPhantomService is reported running.
     */
    public void startHiddenForeground() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from O. This block creates the default channel at IMPORTANCE_MIN
        // with lights, vibration and the launcher badge turned off.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(defaultChannelId, "Rotation Control", NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setDescription("Rotation Control");
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        try {
            hiddenBuilder = null;
        } catch (Exception e) {
            e.getStackTrace();
        }
        // NotifiService.this serves as the context. The builder gets the MIN priority constant
        // through l and the notifi_auto resource through m before a builds the notification.
        hiddenBuilder = new NotificationCompat.Builder(NotifiService.this, defaultChannelId);
        hiddenBuilder.m(R.mipmap.notifi_auto);
        hiddenBuilder.l(NotificationCompat.PRIORITY_MIN);
        hiddenBuilder.n(0);
        // The flag is set only after startForeground returns, so an exception here leaves
        // hiddenForegroundActive false and lets onStartCommand's outer catch decide what to show.
        startForeground(999, hiddenBuilder.a());
        hiddenForegroundActive = true;

        // The stop has its own try, so a failure to stop NotifiPhantomService cannot undo or
        // interrupt the foreground state already reached above.
        try {
            Intent stopHiddenIntent = new Intent(getApplicationContext(), NotifiPhantomService.class);
            stopService(stopHiddenIntent);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
    /**
     * Posts the id-111111 notification on its own channel, minimalChannelId. In this class it runs
     * for notifi_pattern 3 on O and later, as the closing fallback on 26 and later when no
     * foreground flag is set, and from the outer catch when the panel build throws.
     */
    public void startMinimalForeground() {
        minimalNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Unlike the other channels, whose name and description are the fixed literal, this
            // channel's name and description come from the ff2 and ff3 string resources.
            NotificationChannel notificationChannel = new NotificationChannel(minimalChannelId, getString(R.string.ff2), NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setDescription(getString(R.string.ff3));
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            minimalNotificationManager.createNotificationChannel(notificationChannel);
        }
        try {
            minimalBuilder = null;
            settingsIntent = null;
        } catch (Exception e) {
            e.getStackTrace();
        }
        // The builder and the settings intent are rebuilt on every call, so the notification
        // reflects only the current resources and never a previous call's builder.
        minimalBuilder = new NotificationCompat.Builder(NotifiService.this, minimalChannelId);
        minimalBuilder.n(0);
        minimalBuilder.m(R.drawable.small_button_icon);
        minimalBuilder.l(NotificationCompat.PRIORITY_MIN);
        // On 26 and later the builder also gets the ff4 and ff5 strings through h and g and a
        // PendingIntent to NotifiSettingActivity100 through f. Below 26 only n, m and l are
        // applied.
        if (Build.VERSION.SDK_INT >= 26) {
            minimalBuilder.h(getString(R.string.ff4));
            minimalBuilder.g(getString(R.string.ff5));
            settingsIntent = new Intent(getApplicationContext(), NotifiSettingActivity100.class);
            // Request code 0 with no flags means a later call gets back any matching PendingIntent
            // that already exists instead of replacing it.
            PendingIntent intentPendingConfig = PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, 0);
            minimalBuilder.f(intentPendingConfig);
        }
        // Id 111111 differs from the panel's 111 and the hidden form's 999, so cancelling 111 in
        // onStartCommand never removes this notification.
        startForeground(111111, minimalBuilder.a());
        minimalForegroundActive = true;
    }

    /**
     * Returns null, so the service cannot be bound and is driven only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Nothing is set up here. The receiver and the notification are created in onStartCommand,
     * which runs after this on every start.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Unregisters the headset receiver. The try absorbs the exception unregisterReceiver throws
     * when nothing was registered, which happens when onStartCommand never ran (headsetReceiver
     * still null) or its registration failed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(headsetReceiver);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Set from the jyuudenntyuuhyouji extra. When true, the current_app_icon slot shows
     * charging3_v, and this flag wins over headphoneFlag.
     */
    boolean chargingFlag = false;
    /**
     * Set from the jacktyuuhyouji extra. It shows headphone3_v in the current_app_icon slot only
     * when chargingFlag is false.
     */
    boolean headphoneFlag = false;

    /**
     * Created and registered on the first onStartCommand of this instance, and unregistered in
     * onDestroy.
     */
    private HeadsetStateReceiver headsetReceiver = null;

    /**
     * Rebuilds and reposts the foreground notification on every start, from prefs and the intent's
     * extras. Any exception inside the body lands in the catch, which on 26 and later shows the
     * minimal notification. The method always returns START_STICKY, so after being killed the
     * system may restart it with a null intent. In that case the extra-driven fields are left as
     * they are, which on a new instance means their defaults.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // headsetReceiver is assigned before registerReceiver runs, so a failed registration
            // is not retried on later starts, and onDestroy then meets an unregistered receiver.
            if (headsetReceiver == null) {
                headsetReceiver = new HeadsetStateReceiver();
                try {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_HEADSET_PLUG);
                    // Registered for ACTION_HEADSET_PLUG only. What the receiver does with the
                    // broadcast is up to HeadsetStateReceiver.
                    registerReceiver(headsetReceiver, filter);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            // Both flags are overwritten by every non-null intent, so a start without the extras
            // clears them to false.
            if (intent != null) {
                chargingFlag = intent.getBooleanExtra("jyuudenntyuuhyouji", false);
                headphoneFlag = intent.getBooleanExtra("jacktyuuhyouji", false);
            }

            // notifi_pattern counts as 1 when unset, so only a stored 3 reaches the
            // bare-notification branch.
            prefs = getSharedPreferences("rotation_new", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            if (prefs.getInt("notifi_pattern", 1) == 3) {
                try {
                    NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // Removes the panel (id 111) before switching to a bare form, so the panel and
                    // the bare notification do not show together. The try keeps a failure here
                    // from blocking the switch.
                    manager.cancel(111);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                // On O and later the minimal form is used. Below O the hidden form is shown only
                // when NotifiPhantomService is reported running. Otherwise that service is started
                // and this call posts no notification of its own, and the closing fallback does
                // not apply below 26.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startMinimalForeground();
                } else {
                    if (AccessibilityState.isServiceRunning(getApplicationContext(), "NotifiPhantomService")) {
                        startHiddenForeground();
                    } else {
                        try {
                            Intent notifiPhantomIntent = new Intent(getApplicationContext(), NotifiPhantomService.class);
                            startService(notifiPhantomIntent);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
                } else if (prefs.getInt("notifi_layout", 2) != 3) { //２or1の場合
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // On O and later the channel follows priority, which counts as 3 when unset. A
                // value of 2 or 3 creates defaultChannelId at IMPORTANCE_LOW, and 1 creates
                // lowPriorityChannelId at IMPORTANCE_MIN. Any other stored value creates no
                // channel.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    if (prefs.getInt("priority", 3) == 2 || prefs.getInt("priority", 3) == 3) {
                        NotificationChannel notificationChannel = new NotificationChannel(defaultChannelId, "Rotation Control", NotificationManager.IMPORTANCE_LOW);
                        notificationChannel.setDescription("Rotation Control");
                        notificationChannel.enableLights(false);
                        notificationChannel.setLightColor(Color.RED);
                        notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        notificationChannel.enableVibration(false);
                        notificationChannel.setShowBadge(false);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    if (prefs.getInt("priority", 3) == 1) {
                        NotificationChannel notificationChannel = new NotificationChannel(lowPriorityChannelId, "Rotation Control", NotificationManager.IMPORTANCE_MIN);
                        notificationChannel.setDescription("Rotation Control");
                        notificationChannel.enableLights(false);
                        notificationChannel.setLightColor(Color.RED);
                        notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        notificationChannel.enableVibration(false);
                        notificationChannel.setShowBadge(false);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }
                // The builder's channel follows the same rule: priority on O and later, and below
                // O notifi_pattern, with 1 for defaultChannelId and 2 for lowPriorityChannelId. A
                // value outside these leaves notifiBuilder as it was, null on a fresh instance.
                // The next call then throws into the outer catch.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    if (prefs.getInt("priority", 3) == 2 || prefs.getInt("priority", 3) == 3) {
                        notifiBuilder = new NotificationCompat.Builder(NotifiService.this, defaultChannelId);
                    }
                    if (prefs.getInt("priority", 3) == 1) {
                        notifiBuilder = new NotificationCompat.Builder(NotifiService.this, lowPriorityChannelId);
                    }
                } else {
                    if (prefs.getInt("notifi_pattern", 1) == 1) {
                        notifiBuilder = new NotificationCompat.Builder(NotifiService.this, defaultChannelId);
                    }
                    if (prefs.getInt("notifi_pattern", 1) == 2) {
                        notifiBuilder = new NotificationCompat.Builder(NotifiService.this, lowPriorityChannelId);
                    }
                }
                notifiBuilder.n(0);
                notifiBuilder.h(getString(R.string.app_name));
                // A null intent leaves fromAppRule at its last value, which is false on a fresh
                // instance.
                if (intent != null) {
                    fromAppRule = intent.getBooleanExtra("app_betsu_tekiyou", false);
                }
                // Without fromAppRule, the global select_button setting picks both the label and
                // the icon, and it counts as 2 when unset. Only 0, 2 and 4 to 9 match a branch.
                // Any other stored value leaves buttonLabel and selectedButton as they were, which
                // is null and 2 on a fresh instance.
                if (!fromAppRule) {
                    if (prefs.getInt("select_button", 1) == 0) {
                        buttonLabel = getString(R.string.te26);
                        selectedButton = 0;
                    }
                    if (prefs.getInt("select_button", 2) == 2) {
                        buttonLabel = getString(R.string.te2);
                        selectedButton = 2;
                    }
                    if (prefs.getInt("select_button", 1) == 4) {
                        buttonLabel = getString(R.string.te4);
                        selectedButton = 4;
                    }
                    if (prefs.getInt("select_button", 1) == 5) {
                        buttonLabel = getString(R.string.te5);
                        selectedButton = 5;
                    }
                    if (prefs.getInt("select_button", 1) == 6) {
                        buttonLabel = getString(R.string.te6);
                        selectedButton = 6;
                    }
                    if (prefs.getInt("select_button", 1) == 7) {
                        buttonLabel = getString(R.string.te7);
                        selectedButton = 7;
                    }
                    if (prefs.getInt("select_button", 1) == 8) {
                        buttonLabel = getString(R.string.te8);
                        selectedButton = 8;
                    }
                    if (prefs.getInt("select_button", 1) == 9) {
                        buttonLabel = getString(R.string.te9);
                        selectedButton = 9;
                    }
                    // The resource passed to m follows the same select_button code as the label.
                    // Code 0 gives rotation, 2 notifi_auto3, 4 notifi_land3, 5 and 6 the land5 r3
                    // and s3 resources, and 7 to 9 the port resources. The test for 2 again counts
                    // an unset value as 2, so an unset setting gets notifi_auto3.
                    if (prefs.getInt("select_button", 1) == 0) {
                        notifiBuilder.m(R.mipmap.rotation);
                    }
                    if (prefs.getInt("select_button", 2) == 2) {
                        notifiBuilder.m(R.mipmap.notifi_auto3);
                    }
                    if (prefs.getInt("select_button", 1) == 4) {
                        notifiBuilder.m(R.mipmap.notifi_land3);
                    }
                    if (prefs.getInt("select_button", 1) == 5) {
                        notifiBuilder.m(R.mipmap.notifi_land5_r3);
                    }
                    if (prefs.getInt("select_button", 1) == 6) {
                        notifiBuilder.m(R.mipmap.notifi_land5_s3);
                    }
                    if (prefs.getInt("select_button", 1) == 7) {
                        notifiBuilder.m(R.mipmap.notifi_port3);
                    }
                    if (prefs.getInt("select_button", 1) == 8) {
                        notifiBuilder.m(R.mipmap.notifi_port5_r3);
                    }
                    if (prefs.getInt("select_button", 1) == 9) {
                        notifiBuilder.m(R.mipmap.notifi_port5_s3);
                    }
                }
                // With fromAppRule set, the number extra decides. Number 0 defers to the stored
                // settings below, and numbers 1 to 7 map to codes 2, 4, 5, 6, 7, 8 and 9 in that
                // order. For example, number 4 gives te6, selectedButton 6 and notifi_land5_s3.
                if (fromAppRule) {
                    // A null intent keeps the previous number, which is 0 on a fresh instance.
                    if (intent != null) {
                        number = intent.getIntExtra("number", 0);
                    }
                    if (number == 0) {
                        // For the home app the button comes from homeapp_select_button, the
                        // dialog's row index 0 to 7, which counts as 0 when unset, unlike
                        // select_button, which counts as 1. Other apps use the global
                        // select_button.
                        if (prefs.getBoolean("current_is_homeapp", false)) {
                            // The stored index maps to a code as 0 to 0, 1 to 2, 2 to 4, 3 to 5, 4
                            // to 6, 5 to 7, 6 to 8 and 7 to 9. Index 3, for example, gives te5,
                            // selectedButton 5 and notifi_land5_r3. An index outside 0 to 7 leaves
                            // the label, the code and the builder resource as they were.
                            if (prefs.getInt("homeapp_select_button", 0) == 0) {
                                buttonLabel = getString(R.string.te26);
                                selectedButton = 0;
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 1) {
                                buttonLabel = getString(R.string.te2);
                                selectedButton = 2;
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 2) {
                                buttonLabel = getString(R.string.te4);
                                selectedButton = 4;
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 3) {
                                buttonLabel = getString(R.string.te5);
                                selectedButton = 5;
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 4) {
                                buttonLabel = getString(R.string.te6);
                                selectedButton = 6;
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 5) {
                                buttonLabel = getString(R.string.te7);
                                selectedButton = 7;
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 6) {
                                buttonLabel = getString(R.string.te8);
                                selectedButton = 8;
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 7) {
                                buttonLabel = getString(R.string.te9);
                                selectedButton = 9;
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 0) {
                                notifiBuilder.m(R.mipmap.rotation);
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 1) {
                                notifiBuilder.m(R.mipmap.notifi_auto3);
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 2) {
                                notifiBuilder.m(R.mipmap.notifi_land3);
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 3) {
                                notifiBuilder.m(R.mipmap.notifi_land5_r3);
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 4) {
                                notifiBuilder.m(R.mipmap.notifi_land5_s3);
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 5) {
                                notifiBuilder.m(R.mipmap.notifi_port3);
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 6) {
                                notifiBuilder.m(R.mipmap.notifi_port5_r3);
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 7) {
                                notifiBuilder.m(R.mipmap.notifi_port5_s3);
                            }
                        } else {
                            // Here every select_button test counts an unset value as 1, unlike the
                            // non-app-rule block above where the test for 2 counts it as 2. So an
                            // unset setting matches no branch here, and buttonLabel,
                            // selectedButton and the resource given to m keep their previous
                            // values.
                            if (prefs.getInt("select_button", 1) == 0) {
                                buttonLabel = getString(R.string.te26);
                                selectedButton = 0;
                            }
                            if (prefs.getInt("select_button", 1) == 2) {
                                buttonLabel = getString(R.string.te2);
                                selectedButton = 2;
                            }
                            if (prefs.getInt("select_button", 1) == 4) {
                                buttonLabel = getString(R.string.te4);
                                selectedButton = 4;
                            }
                            if (prefs.getInt("select_button", 1) == 5) {
                                buttonLabel = getString(R.string.te5);
                                selectedButton = 5;
                            }
                            if (prefs.getInt("select_button", 1) == 6) {
                                buttonLabel = getString(R.string.te6);
                                selectedButton = 6;
                            }
                            if (prefs.getInt("select_button", 1) == 7) {
                                buttonLabel = getString(R.string.te7);
                                selectedButton = 7;
                            }
                            if (prefs.getInt("select_button", 1) == 8) {
                                buttonLabel = getString(R.string.te8);
                                selectedButton = 8;
                            }
                            if (prefs.getInt("select_button", 1) == 9) {
                                buttonLabel = getString(R.string.te9);
                                selectedButton = 9;
                            }
                            if (prefs.getInt("select_button", 1) == 0) {
                                notifiBuilder.m(R.mipmap.rotation);
                            }
                            if (prefs.getInt("select_button", 1) == 2) {
                                notifiBuilder.m(R.mipmap.notifi_auto3);
                            }
                            if (prefs.getInt("select_button", 1) == 4) {
                                notifiBuilder.m(R.mipmap.notifi_land3);
                            }
                            if (prefs.getInt("select_button", 1) == 5) {
                                notifiBuilder.m(R.mipmap.notifi_land5_r3);
                            }
                            if (prefs.getInt("select_button", 1) == 6) {
                                notifiBuilder.m(R.mipmap.notifi_land5_s3);
                            }
                            if (prefs.getInt("select_button", 1) == 7) {
                                notifiBuilder.m(R.mipmap.notifi_port3);
                            }
                            if (prefs.getInt("select_button", 1) == 8) {
                                notifiBuilder.m(R.mipmap.notifi_port5_r3);
                            }
                            if (prefs.getInt("select_button", 1) == 9) {
                                notifiBuilder.m(R.mipmap.notifi_port5_s3);
                            }
                        }
                    }
                    // These run only when number is 1 to 7, because the stored-setting branch
                    // above requires number 0, so the two never both assign. A number outside 0 to
                    // 7 matches nothing and keeps the previous choice.
                    if (number == 1) {
                        buttonLabel = getString(R.string.te2);
                        selectedButton = 2;
                    }
                    if (number == 2) {
                        buttonLabel = getString(R.string.te4);
                        selectedButton = 4;
                    }
                    if (number == 3) {
                        buttonLabel = getString(R.string.te5);
                        selectedButton = 5;
                    }
                    if (number == 4) {
                        buttonLabel = getString(R.string.te6);
                        selectedButton = 6;
                    }
                    if (number == 5) {
                        buttonLabel = getString(R.string.te7);
                        selectedButton = 7;
                    }
                    if (number == 6) {
                        buttonLabel = getString(R.string.te8);
                        selectedButton = 8;
                    }
                    if (number == 7) {
                        buttonLabel = getString(R.string.te9);
                        selectedButton = 9;
                    }
                    // No number maps to code 0 or the rotation resource, so that choice is
                    // reachable through the stored settings only.
                    if (number == 1) {
                        notifiBuilder.m(R.mipmap.notifi_auto3);
                    }
                    if (number == 2) {
                        notifiBuilder.m(R.mipmap.notifi_land3);
                    }
                    if (number == 3) {
                        notifiBuilder.m(R.mipmap.notifi_land5_r3);
                    }
                    if (number == 4) {
                        notifiBuilder.m(R.mipmap.notifi_land5_s3);
                    }
                    if (number == 5) {
                        notifiBuilder.m(R.mipmap.notifi_port3);
                    }
                    if (number == 6) {
                        notifiBuilder.m(R.mipmap.notifi_port5_r3);
                    }
                    if (number == 7) {
                        notifiBuilder.m(R.mipmap.notifi_port5_s3);
                    }
                }
                // These builder calls (te126 through g, then k and d) are the same for all three
                // layouts and come after the button choice, so they do not depend on it.
                notifiBuilder.g(getString(R.string.te126));
                notifiBuilder.k(true);
                notifiBuilder.d(false);
                // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 11111
                // before making the new one. Holders of the old one can no longer send it, so only
                // the current panel's instance stays live.
                mainIntent = new Intent(getApplicationContext(), MainActivityNew.class);
                PendingIntent mainPending = PendingIntent.getActivity(getApplicationContext(), 11111, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                notifiBuilder.f(mainPending);
                // There is one service PendingIntent per panel button, each with its own request
                // code (22222, 33333, 44444, 55555) and FLAG_CANCEL_CURRENT, so every start
                // replaces the whole set. Each is attached below to the slot whose image changes
                // for the code in its class name: view1 for 2, view2 for 4, view3 for 7 and view4
                // for 0.
                Intent resetIntent2 = new Intent(getApplicationContext(), ResetService2.class);
                PendingIntent resetPending2 = PendingIntent.getService(getApplicationContext(), 22222, resetIntent2, PendingIntent.FLAG_CANCEL_CURRENT);
                Intent resetIntent4 = new Intent(getApplicationContext(), ResetService4.class);
                PendingIntent resetPending4 = PendingIntent.getService(getApplicationContext(), 33333, resetIntent4, PendingIntent.FLAG_CANCEL_CURRENT);
                Intent resetIntent7 = new Intent(getApplicationContext(), ResetService7.class);
                PendingIntent resetPending7 = PendingIntent.getService(getApplicationContext(), 44444, resetIntent7, PendingIntent.FLAG_CANCEL_CURRENT);
                Intent resetIntent0 = new Intent(getApplicationContext(), ResetService0.class);
                PendingIntent resetPending0 = PendingIntent.getService(getApplicationContext(), 55555, resetIntent0, PendingIntent.FLAG_CANCEL_CURRENT);
                // Layout 1 uses notification_layout or its dark form, picked by notifi_dark_theme,
                // which counts as false (light) when unset. The two conditions are opposites, so
                // exactly one assignment runs.
                if (prefs.getInt("notifi_layout", 1) == 1) {
                    if (!prefs.getBoolean("notifi_dark_theme", false)) {
                        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
                    }
                    if (prefs.getBoolean("notifi_dark_theme", false)) {
                        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout_dark);
                    }
                    // view1 to view4 fire the ResetService PendingIntents and view5 opens
                    // MainActivityNew. text0 shows buttonLabel, which is still null when no branch
                    // above assigned it.
                    remoteViews.setOnClickPendingIntent(R.id.view1, resetPending2);
                    remoteViews.setOnClickPendingIntent(R.id.view2, resetPending4);
                    remoteViews.setOnClickPendingIntent(R.id.view3, resetPending7);
                    remoteViews.setOnClickPendingIntent(R.id.view4, resetPending0);
                    remoteViews.setOnClickPendingIntent(R.id.view5, mainPending);
                    remoteViews.setTextViewText(R.id.text0, buttonLabel);
                    // The slot for selectedButton gets the resource ending in 2 and the other
                    // three get those ending in 5. Code 0 uses img_view4, 2 uses img_view1, 4 to 6
                    // use img_view2, and 7 to 9 use img_view3, with 5, 6, 8 and 9 taking r or s
                    // forms. For example, code 8 puts notifi_port5_r2 in img_view3 and plain 5
                    // resources elsewhere. selectedButton only ever holds 0, 2 or 4 to 9, so
                    // exactly one block runs.
                    if (!prefs.getBoolean("notifi_dark_theme", false)) {
                        if (selectedButton == 0) {
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation2);
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                        }
                        if (selectedButton == 2) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto2);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }
                        if (selectedButton == 4) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land2);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }
                        if (selectedButton == 5) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_r2);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }
                        if (selectedButton == 6) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_s2);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }
                        if (selectedButton == 7) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port2);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }
                        if (selectedButton == 8) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_r2);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }
                        if (selectedButton == 9) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_s2);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }
                    } else {
                        // The dark theme uses the same slot mapping, with the selected slot's
                        // resource ending in 20 and the others ending in 50.
                        if (selectedButton == 0) {
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation20);
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                        }
                        if (selectedButton == 2) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto20);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }
                        if (selectedButton == 4) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land20);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }
                        if (selectedButton == 5) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_r20);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }
                        if (selectedButton == 6) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_s20);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }
                        if (selectedButton == 7) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port20);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }
                        if (selectedButton == 8) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_r20);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }
                        if (selectedButton == 9) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_s20);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }
                    }
                    // Layout 1 hands the views to the builder through i. Layouts 2 and 3 use e
                    // instead, so keep that difference when moving code between these paths.
                    notifiBuilder.i(remoteViews);
                }
                // Layout 2 uses the notification_layout3 forms on Android 7.0 and 7.1 (N and
                // N_MR1) and notification_layout2 on every other version, each with a dark
                // counterpart. The click targets, label and image mapping below repeat layout 1.
                if (prefs.getInt("notifi_layout", 1) == 2) {
                    if (!prefs.getBoolean("notifi_dark_theme", false)) {
                        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout3);
                        } else {
                            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout2);
                        }
                    }
                    if (prefs.getBoolean("notifi_dark_theme", false)) {
                        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout3_dark);
                        } else {
                            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout2_dark);
                        }
                    }
                    remoteViews.setOnClickPendingIntent(R.id.view1, resetPending2);
                    remoteViews.setOnClickPendingIntent(R.id.view2, resetPending4);
                    remoteViews.setOnClickPendingIntent(R.id.view3, resetPending7);
                    remoteViews.setOnClickPendingIntent(R.id.view4, resetPending0);
                    remoteViews.setOnClickPendingIntent(R.id.view5, mainPending);
                    remoteViews.setTextViewText(R.id.text0, buttonLabel);
                    // This is the same light-theme mapping as in layout 1, on the same four slot
                    // ids.
                    if (!prefs.getBoolean("notifi_dark_theme", false)) {
                        if (selectedButton == 0) {
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation2);
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                        }
                        if (selectedButton == 2) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto2);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }
                        if (selectedButton == 4) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land2);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }
                        if (selectedButton == 5) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_r2);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }
                        if (selectedButton == 6) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_s2);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }
                        if (selectedButton == 7) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port2);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }
                        if (selectedButton == 8) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_r2);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }
                        if (selectedButton == 9) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_s2);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                        }
                    } else {
                        if (selectedButton == 0) {
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation20);
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                        }
                        if (selectedButton == 2) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto20);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }
                        if (selectedButton == 4) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land20);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }
                        if (selectedButton == 5) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_r20);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }
                        if (selectedButton == 6) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_s20);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }
                        if (selectedButton == 7) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port20);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }
                        if (selectedButton == 8) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_r20);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }
                        if (selectedButton == 9) {
                            remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                            remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                            remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_s20);
                            remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                        }
                    }
                    // Passed through e, unlike layout 1's i.
                    notifiBuilder.e(remoteViews);
                }
                // On O and later, priority 1 passes PRIORITY_MIN, 2 PRIORITY_DEFAULT and 3
                // PRIORITY_MAX to l. Below O, notifi_pattern 1 passes MAX and 2 passes MIN. Any
                // other value leaves l uncalled.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    if (prefs.getInt("priority", 3) == 1) {
                        notifiBuilder.l(NotificationCompat.PRIORITY_MIN);
                    } else if (prefs.getInt("priority", 3) == 2) {
                        notifiBuilder.l(NotificationCompat.PRIORITY_DEFAULT);
                    } else if (prefs.getInt("priority", 3) == 3) {
                        notifiBuilder.l(NotificationCompat.PRIORITY_MAX);
                    }
                } else {
                    if (prefs.getInt("notifi_pattern", 1) == 1) {
                        notifiBuilder.l(NotificationCompat.PRIORITY_MAX);
                    }
                    if (prefs.getInt("notifi_pattern", 1) == 2) {
                        notifiBuilder.l(NotificationCompat.PRIORITY_MIN);
                    }
                }

                // current_package_name counts as "test" when unset. On this path "lock_screen"
                // takes precedence over the charging and headphone flags. The layout 3 path has no
                // such check.
                String current_package_name = prefs.getString("current_package_name", "test");
                if (current_package_name.equals("lock_screen")) {
                    // When notifi_layout matched neither 1 nor 2 above, remoteViews is still the
                    // object from an earlier start, or null on a fresh instance. These calls then
                    // act on that object or throw into the outer catch.
                    remoteViews.setViewVisibility(R.id.current_app_icon, View.VISIBLE);
                    remoteViews.setImageViewResource(R.id.current_app_icon, R.drawable.lock2_v);
                } else {
                    if (chargingFlag) {
                        remoteViews.setViewVisibility(R.id.current_app_icon, View.VISIBLE);
                        remoteViews.setImageViewResource(R.id.current_app_icon, R.drawable.charging3_v);
                    } else if (headphoneFlag) {
                        remoteViews.setViewVisibility(R.id.current_app_icon, View.VISIBLE);
                        remoteViews.setImageViewResource(R.id.current_app_icon, R.drawable.headphone3_v);
                    } else {
                        // With app_betsu on, the slot shows the icon of current_package_name.
                        // Visibility is not set in this branch, so the slot shows as the freshly
                        // inflated layout declares it. An uninstalled package makes
                        // getApplicationIcon throw NameNotFoundException, and the catch puts
                        // ic_launcher_round in the slot.
                        if (prefs.getBoolean("app_betsu", false)) {
                            try {
                                PackageManager pm = this.getPackageManager();
                                String packageName = current_package_name;
                                Drawable appIcon = pm.getApplicationIcon(packageName);
                                remoteViews.setImageViewBitmap(R.id.current_app_icon, drawableToBitmap(appIcon));
                            } catch (Exception e) {
                                remoteViews.setImageViewResource(R.id.current_app_icon, R.mipmap.ic_launcher_round);
                                e.getStackTrace();
                            }
                        } else {
                            // With app_betsu off and neither flag set, GONE removes the slot from
                            // the panel's layout rather than just hiding it.
                            remoteViews.setViewVisibility(R.id.current_app_icon, View.GONE);
                        }
                    }
                }
                // Posts the panel as id 111, the id cancelled when switching to pattern 3.
                // notificationActive is set only after startForeground returns.
                startForeground(111, notifiBuilder.a());
                notificationActive = true;
            } else { // notifi_layout == 3
                // The six-button path for notifi_layout 3. Channel creation, the builder's channel
                // and the priority passed to l follow the same priority and notifi_pattern rules
                // as the four-button path.
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    if (prefs.getInt("priority", 3) == 2 || prefs.getInt("priority", 3) == 3) {
                        NotificationChannel notificationChannel = new NotificationChannel(defaultChannelId, "Rotation Control", NotificationManager.IMPORTANCE_LOW);
                        notificationChannel.setDescription("Rotation Control");
                        notificationChannel.enableLights(false);
                        notificationChannel.setLightColor(Color.RED);
                        notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        notificationChannel.enableVibration(false);
                        notificationChannel.setShowBadge(false);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    if (prefs.getInt("priority", 3) == 1) {
                        NotificationChannel notificationChannel = new NotificationChannel(lowPriorityChannelId, "Rotation Control", NotificationManager.IMPORTANCE_MIN);
                        notificationChannel.setDescription("Rotation Control");
                        notificationChannel.enableLights(false);
                        notificationChannel.setLightColor(Color.RED);
                        notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        notificationChannel.enableVibration(false);
                        notificationChannel.setShowBadge(false);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    if (prefs.getInt("priority", 3) == 2 || prefs.getInt("priority", 3) == 3) {
                        notifiBuilder = new NotificationCompat.Builder(NotifiService.this, defaultChannelId);
                    }
                    if (prefs.getInt("priority", 3) == 1) {
                        notifiBuilder = new NotificationCompat.Builder(NotifiService.this, lowPriorityChannelId);
                    }
                } else {
                    if (prefs.getInt("notifi_pattern", 1) == 1) {
                        notifiBuilder = new NotificationCompat.Builder(NotifiService.this, defaultChannelId);
                    }
                    if (prefs.getInt("notifi_pattern", 1) == 2) {
                        notifiBuilder = new NotificationCompat.Builder(NotifiService.this, lowPriorityChannelId);
                    }
                }
                notifiBuilder.n(0);
                notifiBuilder.h(getString(R.string.app_name));
                // As above, a null intent leaves fromAppRule unchanged.
                if (intent != null) {
                    fromAppRule = intent.getBooleanExtra("app_betsu_tekiyou", false);
                }
                // Unlike the four-button path, every select_button test here counts an unset value
                // as 1. An unset setting therefore matches no branch even outside an app rule, and
                // the label, the code and the resource given to m keep their previous values.
                if (!fromAppRule) {
                    if (prefs.getInt("select_button", 1) == 0) {
                        buttonLabel = getString(R.string.te26);
                        selectedButton = 0;
                    }
                    if (prefs.getInt("select_button", 1) == 2) {
                        buttonLabel = getString(R.string.te2);
                        selectedButton = 2;
                    }
                    if (prefs.getInt("select_button", 1) == 4) {
                        buttonLabel = getString(R.string.te4);
                        selectedButton = 4;
                    }
                    if (prefs.getInt("select_button", 1) == 5) {
                        buttonLabel = getString(R.string.te5);
                        selectedButton = 5;
                    }
                    if (prefs.getInt("select_button", 1) == 6) {
                        buttonLabel = getString(R.string.te6);
                        selectedButton = 6;
                    }
                    if (prefs.getInt("select_button", 1) == 7) {
                        buttonLabel = getString(R.string.te7);
                        selectedButton = 7;
                    }
                    if (prefs.getInt("select_button", 1) == 8) {
                        buttonLabel = getString(R.string.te8);
                        selectedButton = 8;
                    }
                    if (prefs.getInt("select_button", 1) == 9) {
                        buttonLabel = getString(R.string.te9);
                        selectedButton = 9;
                    }
                    if (prefs.getInt("select_button", 1) == 0) {
                        notifiBuilder.m(R.mipmap.rotation);
                    }
                    if (prefs.getInt("select_button", 1) == 2) {
                        notifiBuilder.m(R.mipmap.notifi_auto3);
                    }
                    if (prefs.getInt("select_button", 1) == 4) {
                        notifiBuilder.m(R.mipmap.notifi_land3);
                    }
                    if (prefs.getInt("select_button", 1) == 5) {
                        notifiBuilder.m(R.mipmap.notifi_land5_r3);
                    }
                    if (prefs.getInt("select_button", 1) == 6) {
                        notifiBuilder.m(R.mipmap.notifi_land5_s3);
                    }
                    if (prefs.getInt("select_button", 1) == 7) {
                        notifiBuilder.m(R.mipmap.notifi_port3);
                    }
                    if (prefs.getInt("select_button", 1) == 8) {
                        notifiBuilder.m(R.mipmap.notifi_port5_r3);
                    }
                    if (prefs.getInt("select_button", 1) == 9) {
                        notifiBuilder.m(R.mipmap.notifi_port5_s3);
                    }
                }
                if (fromAppRule) {
                    if (intent != null) {
                        // A null intent keeps the previous number.
                        number = intent.getIntExtra("number", 0);
                    }
                    if (number == 0) {
                        // The home-app index maps to codes exactly as in the four-button path.
                        // Index 0 to 7 gives codes 0, 2, 4, 5, 6, 7, 8 and 9.
                        if (prefs.getBoolean("current_is_homeapp", false)) {
                            if (prefs.getInt("homeapp_select_button", 0) == 0) {
                                buttonLabel = getString(R.string.te26);
                                selectedButton = 0;
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 1) {
                                buttonLabel = getString(R.string.te2);
                                selectedButton = 2;
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 2) {
                                buttonLabel = getString(R.string.te4);
                                selectedButton = 4;
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 3) {
                                buttonLabel = getString(R.string.te5);
                                selectedButton = 5;
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 4) {
                                buttonLabel = getString(R.string.te6);
                                selectedButton = 6;
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 5) {
                                buttonLabel = getString(R.string.te7);
                                selectedButton = 7;
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 6) {
                                buttonLabel = getString(R.string.te8);
                                selectedButton = 8;
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 7) {
                                buttonLabel = getString(R.string.te9);
                                selectedButton = 9;
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 0) {
                                notifiBuilder.m(R.mipmap.rotation);
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 1) {
                                notifiBuilder.m(R.mipmap.notifi_auto3);
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 2) {
                                notifiBuilder.m(R.mipmap.notifi_land3);
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 3) {
                                notifiBuilder.m(R.mipmap.notifi_land5_r3);
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 4) {
                                notifiBuilder.m(R.mipmap.notifi_land5_s3);
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 5) {
                                notifiBuilder.m(R.mipmap.notifi_port3);
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 6) {
                                notifiBuilder.m(R.mipmap.notifi_port5_r3);
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 7) {
                                notifiBuilder.m(R.mipmap.notifi_port5_s3);
                            }
                        } else {
                            if (prefs.getInt("select_button", 1) == 0) {
                                buttonLabel = getString(R.string.te26);
                                selectedButton = 0;
                            }
                            if (prefs.getInt("select_button", 1) == 2) {
                                buttonLabel = getString(R.string.te2);
                                selectedButton = 2;
                            }
                            if (prefs.getInt("select_button", 1) == 4) {
                                buttonLabel = getString(R.string.te4);
                                selectedButton = 4;
                            }
                            if (prefs.getInt("select_button", 1) == 5) {
                                buttonLabel = getString(R.string.te5);
                                selectedButton = 5;
                            }
                            if (prefs.getInt("select_button", 1) == 6) {
                                buttonLabel = getString(R.string.te6);
                                selectedButton = 6;
                            }
                            if (prefs.getInt("select_button", 1) == 7) {
                                buttonLabel = getString(R.string.te7);
                                selectedButton = 7;
                            }
                            if (prefs.getInt("select_button", 1) == 8) {
                                buttonLabel = getString(R.string.te8);
                                selectedButton = 8;
                            }
                            if (prefs.getInt("select_button", 1) == 9) {
                                buttonLabel = getString(R.string.te9);
                                selectedButton = 9;
                            }
                            if (prefs.getInt("select_button", 1) == 0) {
                                notifiBuilder.m(R.mipmap.rotation);
                            }
                            if (prefs.getInt("select_button", 1) == 2) {
                                notifiBuilder.m(R.mipmap.notifi_auto3);
                            }
                            if (prefs.getInt("select_button", 1) == 4) {
                                notifiBuilder.m(R.mipmap.notifi_land3);
                            }
                            if (prefs.getInt("select_button", 1) == 5) {
                                notifiBuilder.m(R.mipmap.notifi_land5_r3);
                            }
                            if (prefs.getInt("select_button", 1) == 6) {
                                notifiBuilder.m(R.mipmap.notifi_land5_s3);
                            }
                            if (prefs.getInt("select_button", 1) == 7) {
                                notifiBuilder.m(R.mipmap.notifi_port3);
                            }
                            if (prefs.getInt("select_button", 1) == 8) {
                                notifiBuilder.m(R.mipmap.notifi_port5_r3);
                            }
                            if (prefs.getInt("select_button", 1) == 9) {
                                notifiBuilder.m(R.mipmap.notifi_port5_s3);
                            }
                        }
                    }
                    // Numbers 1 to 7 map to codes 2, 4, 5, 6, 7, 8 and 9. Number 0 never reaches
                    // these tests, because the block above handled it.
                    if (number == 1) {
                        buttonLabel = getString(R.string.te2);
                        selectedButton = 2;
                    }
                    if (number == 2) {
                        buttonLabel = getString(R.string.te4);
                        selectedButton = 4;
                    }
                    if (number == 3) {
                        buttonLabel = getString(R.string.te5);
                        selectedButton = 5;
                    }
                    if (number == 4) {
                        buttonLabel = getString(R.string.te6);
                        selectedButton = 6;
                    }
                    if (number == 5) {
                        buttonLabel = getString(R.string.te7);
                        selectedButton = 7;
                    }
                    if (number == 6) {
                        buttonLabel = getString(R.string.te8);
                        selectedButton = 8;
                    }
                    if (number == 7) {
                        buttonLabel = getString(R.string.te9);
                        selectedButton = 9;
                    }
                    if (number == 1) {
                        notifiBuilder.m(R.mipmap.notifi_auto3);
                    }
                    if (number == 2) {
                        notifiBuilder.m(R.mipmap.notifi_land3);
                    }
                    if (number == 3) {
                        notifiBuilder.m(R.mipmap.notifi_land5_r3);
                    }
                    if (number == 4) {
                        notifiBuilder.m(R.mipmap.notifi_land5_s3);
                    }
                    if (number == 5) {
                        notifiBuilder.m(R.mipmap.notifi_port3);
                    }
                    if (number == 6) {
                        notifiBuilder.m(R.mipmap.notifi_port5_r3);
                    }
                    if (number == 7) {
                        notifiBuilder.m(R.mipmap.notifi_port5_s3);
                    }
                }
                notifiBuilder.g(getString(R.string.te126));
                notifiBuilder.k(true);
                notifiBuilder.d(false);
                // The main intent reuses request code 11111 from the four-button path, so
                // whichever path ran last owns the only live PendingIntent.
                mainIntent = new Intent(getApplicationContext(), MainActivityNew.class);
                PendingIntent mainPending = PendingIntent.getActivity(getApplicationContext(), 11111, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                notifiBuilder.f(mainPending);
                // Layout 3 adds ResetService5 and ResetService8, with request codes 33332 and
                // 44442, beside the four services the other layouts share. All six use
                // FLAG_CANCEL_CURRENT, so every start replaces them.
                Intent resetIntent2 = new Intent(getApplicationContext(), ResetService2.class);
                PendingIntent resetPending2 = PendingIntent.getService(getApplicationContext(), 22222, resetIntent2, PendingIntent.FLAG_CANCEL_CURRENT);
                Intent resetIntent4 = new Intent(getApplicationContext(), ResetService4.class);
                PendingIntent resetPending4 = PendingIntent.getService(getApplicationContext(), 33333, resetIntent4, PendingIntent.FLAG_CANCEL_CURRENT);
                Intent resetIntent5 = new Intent(getApplicationContext(), ResetService5.class);
                PendingIntent resetPending5 = PendingIntent.getService(getApplicationContext(), 33332, resetIntent5, PendingIntent.FLAG_CANCEL_CURRENT);
                Intent resetIntent7 = new Intent(getApplicationContext(), ResetService7.class);
                PendingIntent resetPending7 = PendingIntent.getService(getApplicationContext(), 44444, resetIntent7, PendingIntent.FLAG_CANCEL_CURRENT);
                Intent resetIntent8 = new Intent(getApplicationContext(), ResetService8.class);
                PendingIntent resetPending8 = PendingIntent.getService(getApplicationContext(), 44442, resetIntent8, PendingIntent.FLAG_CANCEL_CURRENT);
                Intent resetIntent0 = new Intent(getApplicationContext(), ResetService0.class);
                PendingIntent resetPending0 = PendingIntent.getService(getApplicationContext(), 55555, resetIntent0, PendingIntent.FLAG_CANCEL_CURRENT);
                // Layout 3 uses notification_layout30 on Android 7.0 and 7.1 and
                // notification_layout20 elsewhere, each with a dark form picked by
                // notifi_dark_theme.
                if (!prefs.getBoolean("notifi_dark_theme", false)) {
                    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout30);
                    } else {
                        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout20);
                    }
                }
                if (prefs.getBoolean("notifi_dark_theme", false)) {
                    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout30_dark);
                    } else {
                        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout20_dark);
                    }
                }
                // view2_2 and view3_2 carry the two extra services. The main activity sits on
                // view7 here, not view5.
                remoteViews.setOnClickPendingIntent(R.id.view1, resetPending2);
                remoteViews.setOnClickPendingIntent(R.id.view2, resetPending4);
                remoteViews.setOnClickPendingIntent(R.id.view2_2, resetPending5);
                remoteViews.setOnClickPendingIntent(R.id.view3, resetPending7);
                remoteViews.setOnClickPendingIntent(R.id.view3_2, resetPending8);
                remoteViews.setOnClickPendingIntent(R.id.view4, resetPending0);
                remoteViews.setOnClickPendingIntent(R.id.view7, mainPending);
                remoteViews.setTextViewText(R.id.text0, buttonLabel);
                // In the six-slot layout, codes 5 and 8 have their own slots, img_view2_2 and
                // img_view3_2, while 6 and 9 still use img_view2 and img_view3. For selectedButton
                // 5, img_view2_2 gets notifi_land5_r2 and img_view2 the plain notifi_land5.
                // Unselected extra slots show notifi_land5_r and notifi_port5_r.
                if (!prefs.getBoolean("notifi_dark_theme", false)) {
                    if (selectedButton == 0) {
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation2);
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r);
                    }
                    if (selectedButton == 2) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto2);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                    }
                    if (selectedButton == 4) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land2);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                    }
                    if (selectedButton == 5) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r2);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                    }
                    if (selectedButton == 6) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_s2);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                    }
                    if (selectedButton == 7) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port2);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                    }
                    if (selectedButton == 8) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r2);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                    }
                    if (selectedButton == 9) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_s2);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation5);
                    }
                } else {
                    // The dark six-slot mapping uses selected resources ending in 20, and the
                    // unselected extra slots use notifi_land5_r0 and notifi_port5_r0. The
                    // remaining slots end in 50.
                    if (selectedButton == 0) {
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation20);
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r0);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r0);
                    }
                    if (selectedButton == 2) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto20);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r0);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r0);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                    }
                    if (selectedButton == 4) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land20);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r0);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r0);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                    }
                    if (selectedButton == 5) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r20);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r0);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                    }
                    if (selectedButton == 6) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5_s20);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r0);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r0);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                    }
                    if (selectedButton == 7) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r0);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port20);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r0);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                    }
                    if (selectedButton == 8) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r0);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port50);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r20);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                    }
                    if (selectedButton == 9) {
                        remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto50);
                        remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land50);
                        remoteViews.setImageViewResource(R.id.img_view2_2, R.mipmap.notifi_land5_r0);
                        remoteViews.setImageViewResource(R.id.img_view3, R.mipmap.notifi_port5_s20);
                        remoteViews.setImageViewResource(R.id.img_view3_2, R.mipmap.notifi_port5_r0);
                        remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation50);
                    }
                }
                // Layout 3 goes to the builder through e, as layout 2 does.
                notifiBuilder.e(remoteViews);
                // Same priority mapping as the four-button path. A value outside the handled ones
                // leaves l uncalled.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    if (prefs.getInt("priority", 3) == 1) {
                        notifiBuilder.l(NotificationCompat.PRIORITY_MIN);
                    } else if (prefs.getInt("priority", 3) == 2) {
                        notifiBuilder.l(NotificationCompat.PRIORITY_DEFAULT);
                    } else if (prefs.getInt("priority", 3) == 3) {
                        notifiBuilder.l(NotificationCompat.PRIORITY_MAX);
                    }
                } else {
                    if (prefs.getInt("notifi_pattern", 1) == 1) {
                        notifiBuilder.l(NotificationCompat.PRIORITY_MAX);
                    }
                    if (prefs.getInt("notifi_pattern", 1) == 2) {
                        notifiBuilder.l(NotificationCompat.PRIORITY_MIN);
                    }
                }
                // There is no lock_screen check here. Charging, then headphone, then the app_betsu
                // icon decide the current_app_icon slot.
                if (chargingFlag) {
                    remoteViews.setViewVisibility(R.id.current_app_icon, View.VISIBLE);
                    remoteViews.setImageViewResource(R.id.current_app_icon, R.drawable.charging3_v);
                } else if (headphoneFlag) {
                    remoteViews.setViewVisibility(R.id.current_app_icon, View.VISIBLE);
                    remoteViews.setImageViewResource(R.id.current_app_icon, R.drawable.headphone3_v);
                } else {
                    if (prefs.getBoolean("app_betsu", false)) {
                        try {
                            PackageManager pm = this.getPackageManager();
                            // current_package_name is read again here, and an unset value counts
                            // as "test". A name with no installed package makes getApplicationIcon
                            // throw, and the catch shows ic_launcher_round.
                            String packageName = prefs.getString("current_package_name", "test");
                            Drawable appIcon = pm.getApplicationIcon(packageName);
                            remoteViews.setImageViewBitmap(R.id.current_app_icon, drawableToBitmap(appIcon));
                        } catch (Exception e) {
                            remoteViews.setImageViewResource(R.id.current_app_icon, R.mipmap.ic_launcher_round);
                            e.getStackTrace();
                        }
                    } else {
                        remoteViews.setViewVisibility(R.id.current_app_icon, View.GONE);
                    }
                }
                // Uses the same id 111 as the four-button panel, so switching between layouts
                // replaces the posted panel instead of adding a second one.
                startForeground(111, notifiBuilder.a());
                notificationActive = true;
            }
            // The closing fallback on 26 and later shows the minimal notification when no path set
            // a foreground flag. Since the flags are never cleared, it can act only until some
            // start on this instance has reached startForeground.
            if (Build.VERSION.SDK_INT >= 26) {
                if (!hiddenForegroundActive && !minimalForegroundActive && !notificationActive) {
                    startMinimalForeground();
                }
            }
        } catch (Exception e) {
            // Any exception from the body ends here, such as a null notifiBuilder or remoteViews.
            // On 26 and later the minimal notification is then shown whatever the flags say.
            if (Build.VERSION.SDK_INT >= 26) {
                startMinimalForeground();
            }
            e.getStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed, and the restart
        // may deliver a null intent, which the body above handles.
        return Service.START_STICKY;
    }
    /**
     * Whether the current start follows an app rule, from the app_betsu_tekiyou extra. It is kept
     * across starts when the intent is null.
     */
    boolean fromAppRule = false;
    /**
     * Per-app button index from the number extra. 0 means the stored settings decide, and 1 to 7
     * name a fixed button code.
     */
    int number = 0;
    /**
     * Button code 0, 2 or 4 to 9 that picks which panel slot gets the selected resource. It starts
     * at 2 and keeps its value whenever no branch matches.
     */
    int selectedButton = 2;
    /**
     * Views of the panel most recently built. Each panel start replaces them, and the
     * current_app_icon step works on the same object afterwards.
     */
    RemoteViews remoteViews;
    /**
     * Text for text0. It is null until some branch assigns it.
     */
    String buttonLabel;

    /**
     * Builder of the id-111 panel, rebuilt on each panel start. It keeps its old value when no
     * channel rule matches.
     */
    NotificationCompat.Builder notifiBuilder = null;

    /**
     * Channel of the minimal notification, created by startMinimalForeground with name and
     * description from string resources.
     */
    String minimalChannelId = "my_channel_id_0111111";
    /**
     * Builder of the minimal notification, rebuilt on every startMinimalForeground call.
     */
    NotificationCompat.Builder minimalBuilder = null;

}
