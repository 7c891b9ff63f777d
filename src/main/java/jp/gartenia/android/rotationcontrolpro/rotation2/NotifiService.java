/*
 * Keeps a persistent foreground notification with a custom button row: each button starts one of
 * the ResetService classes, and the body opens MainActivityNew. onCreate goes foreground at once
 * under id 111111 with a notification from ServiceHelper. Each onStartCommand then reads the
 * "rotation_new" preferences and the intent extras, picks a channel by "priority", a label and
 * highlight by "select_button" or the "number" extra, fills one of three RemoteViews layouts
 * chosen by "notifi_layout", and posts the result under id 111. A headset-plug receiver is
 * registered on the first start and unregistered in onDestroy. The fields carry state from one
 * start to the next, so a start whose intent omits a value keeps what the previous start left.
 */
package jp.gartenia.android.rotationcontrolpro.rotation2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import helper.ServiceHelper;

import jp.gartenia.android.rotationcontrol.R;

public class NotifiService extends Service {

    /**
     * Fetched again on every full pass and used only to create the notification channels for that
     * pass.
     */
    NotificationManager notificationManager;
    /**
     * Rebuilt on every pass; it targets MainActivityNew and is wrapped in the PendingIntent that
     * the body and the last layout button both use.
     */
    Intent activityIntent;
    /**
     * Becomes true only after a pass has reached the startForeground call for id 111 without
     * throwing.
     */
    boolean serviceStarted = false;
    /**
     * Reloaded at each onStartCommand so that values written elsewhere since the previous start
     * are read before the notification is rebuilt.
     */
    SharedPreferences prefs = null;
    /**
     * Channel for "priority" 1, created with IMPORTANCE_MIN.
     */
    String channelIdLow = "my_channel_id_02";
    /**
     * Channel for "priority" 2 and 3, both created with IMPORTANCE_LOW, so on channel-based
     * devices the two values differ only through the builder priority set near the end of
     * onStartCommand.
     */
    String channelIdHigh = "my_channel_id_01";
    /**
     * Label shown in text0; it stays null until some start matches a known "select_button" or
     * "number" value, and a later unmatched start keeps the previous label.
     */
    String buttonText = null;
    /**
     * Highlight code shared by every layout: 0, 2 and 4 to 9 each pick an icon set, and any other
     * value leaves all img_view icons at their layout defaults. It starts at 2, matching the
     * default "select_button" path.
     */
    int buttonIndex = 2;
    /**
     * Holds the views built in the current pass; the status-icon block after the layouts writes
     * into whichever object was assigned last.
     */
    RemoteViews remoteViews;
    /**
     * Replaced each pass by a builder bound to the channel matching "priority". It stays null, or
     * stays the previous pass's builder, when "priority" is none of 1, 2 or 3.
     */
    NotificationCompat.Builder notificationBuilder = null;

    /**
     * Set from the "app_betsu_tekiyou" extra; true sends the label choice through the "number"
     * extra instead of straight to "select_button".
     */
    boolean fromAppSetting = false;
    /**
     * Read from the "number" extra only in the per-app path. 0 defers to "select_button", 1 to 7
     * map to fixed highlight codes, and other values change nothing.
     */
    int numberExtra = 0;

    /**
     * Taken from the "jyuudenntyuuhyouji" extra; when true, and the stored package is not
     * "lock_screen", current_app_icon shows charging3_v.
     */
    boolean chargingIndicator = false;
    /**
     * Taken from the "jacktyuuhyouji" extra; it wins only when neither the lock-screen case nor
     * chargingIndicator applies.
     */
    boolean headphoneIndicator = false;

    // HeadsetStateReceiverクラス
    private HeadsetStateReceiver headsetReceiver = null;

    /**
     * Rasterises the drawable into an ARGB_8888 bitmap of its intrinsic size, so an installed
     * app's icon can be handed to RemoteViews.setImageViewBitmap. A drawable reporting a
     * non-positive intrinsic width or height makes Bitmap.createBitmap throw; the only caller
     * catches that and shows the launcher icon instead.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        final Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888 );
        final Canvas canvas = new Canvas( bitmap );
        // Bounds must cover the whole canvas: a drawable's bounds start empty, and draw would then
        // paint nothing into the bitmap.
        drawable.setBounds( 0, 0, canvas.getWidth(), canvas.getHeight() );
        drawable.draw( canvas );
        return bitmap;
    }


    /**
     * Started-only service; returning null refuses any bind request.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * id 111111 carries the ServiceHelper notification and stays separate from id 111, which
     * onStartCommand fills with the custom layout. Because of this split, pattern 3 can cancel 111
     * and leave 111111 in place.
     */
    @Override
    public void onCreate(){
        super.onCreate();
        // 起動直後にフォアグラウンド化する
        startForeground(111111, ServiceHelper.getInstance(getApplicationContext()).createNotification());
    }

    /**
     * A start whose registration threw still leaves headsetReceiver set, so this unregister can
     * throw for an unregistered receiver; the catch absorbs that.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        // HeadsetStateReceiver終了
        try {
            unregisterReceiver( headsetReceiver );
        } catch (Exception e) {
            // getStackTrace only returns the trace array and neither logs nor rethrows, so every
            // catch written this way leaves the failure silent.
            e.getStackTrace();
        }
    }

    /**
     * The call runs in order: optional stop request, one-time receiver registration, extras, then
     * either the pattern-3 early return or a full rebuild ending in startForeground(111). Any
     * exception inside the outer try skips the remaining steps, and the method still returns
     * START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // サービスを終了させる処理
        try {
            // stopSelf does not end this call, so after a stop request the rest of the method
            // still runs and may post notification 111 before the service is destroyed.
            if (intent != null && intent.getBooleanExtra("stopservice", false)) {
                // フォアグラウンド化してから停止する
                startForeground(111111, ServiceHelper.getInstance(getApplicationContext()).createNotification());
                // Only requests the stop; onDestroy, and with it the receiver unregistration,
                // follows after this callback finishes.
                stopSelf();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        // HeadsetStateReceiver開始
        try {
            // The null check registers at most one receiver per service instance. If
            // registerReceiver throws, the field stays non-null, so later starts never retry.
            if( headsetReceiver == null ) {
                headsetReceiver = new HeadsetStateReceiver();
                try {
                    IntentFilter headsetFilter = new IntentFilter();
                    headsetFilter.addAction( Intent.ACTION_HEADSET_PLUG );
                    registerReceiver( headsetReceiver, headsetFilter );
                } catch( Exception e ) {
                    e.getStackTrace();
                }
            }

            // An absent extra reads as false. A null intent leaves both indicators as they were,
            // which on a fresh instance means false.
            if (intent != null) {
                chargingIndicator = intent.getBooleanExtra("jyuudenntyuuhyouji", false);
            }
            if (intent != null) {
                headphoneIndicator = intent.getBooleanExtra("jacktyuuhyouji", false);
            }

            // Read on every start so that a changed "notifi_pattern", "priority", "select_button"
            // or "notifi_layout" takes effect at the next start command.
            prefs = getSharedPreferences("rotation_new", Context.
                    MODE_MULTI_PROCESS);

            // Pattern 3 keeps only the ServiceHelper notification. It re-asserts foreground under
            // 111111, removes the custom notification 111 left by an earlier pass, and returns
            // before any channel, builder or layout work.
            if (prefs.getInt("notifi_pattern", 1) == 3) {
                // 起動直後にフォアグラウンド化する
                startForeground(111111, ServiceHelper.getInstance(getApplicationContext()).createNotification());

                // NotificationManager nm を取得
                NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // ID 111 の通知を削除
                try {
                    // Cancelling an id that is not showing does nothing; the try guards against a
                    // failing NotificationManager call.
                    nm.cancel(111);
                } catch (Exception e) {
                    e.getStackTrace();
                }

                return START_STICKY;
            }

            // Channels are created again on every pass; creating a channel whose id already exists
            // does not add a second channel, so repeating this step is harmless.
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            //NotificationChannel作成（優先度中・大）
            if (prefs.getInt("priority", 3) == 2 || prefs.getInt("priority", 3) == 3) {
                // Both "priority" 2 and 3 land on the same channel id with IMPORTANCE_LOW.
                NotificationChannel channel = new NotificationChannel(channelIdHigh, "Rotation Control", NotificationManager.IMPORTANCE_LOW);

                channel.setDescription("Rotation Control");
                channel.enableLights(false);
                channel.setLightColor(Color.RED);
                channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                channel.enableVibration(false);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }

            //優先度小
            if (prefs.getInt("priority", 3) == 1) {
                // "priority" 1 gets its own channel id with IMPORTANCE_MIN. A device that has seen
                // both priorities therefore ends up with both channels.
                NotificationChannel channel = new NotificationChannel(channelIdLow, "Rotation Control", NotificationManager.IMPORTANCE_MIN);
                channel.setDescription("Rotation Control");
                channel.enableLights(false);
                channel.setLightColor(Color.RED);
                channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                channel.enableVibration(false);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }

            //NotificationBuilder作成（優先度中・大）
            if (prefs.getInt("priority", 3) == 2 || prefs.getInt("priority", 3) == 3) {
                // The builder's channel must match the one created just above, or the notification
                // would post to a channel this pass did not set up.
                notificationBuilder = new NotificationCompat.Builder(this, channelIdHigh);
            }

            //優先度小
            if (prefs.getInt("priority", 3) == 1) {
                notificationBuilder = new NotificationCompat.Builder(this, channelIdLow);
            }
            // These calls run before any branching, so they apply to every layout. With a
            // "priority" outside 1 to 3 on a fresh instance the builder is still null, this line
            // throws, and the outer catch ends the pass without posting 111.
            notificationBuilder.p(0);
            notificationBuilder.h(getString(R.string.app_name));


            // A null intent keeps the previous value, so a per-app start followed by a sticky
            // restart of the same instance stays on the per-app path.
            if (intent != null) {
                fromAppSetting = intent.getBooleanExtra("app_betsu_tekiyou", false);
            }
            //通常の呼び出し
            if (!fromAppSetting) {
                // "select_button" decides both the label and the icon; a missing key counts as 2.
                // Values outside 0, 2 and 4 to 9 leave buttonText, buttonIndex and the builder
                // icon as they were.
                if (prefs.getInt("select_button", 1) == 0) {
                    buttonText = getString(R.string.te26);
                    buttonIndex = 0;
                }

                if (prefs.getInt("select_button", 2) == 2) {
                    buttonText = getString(R.string.te2);
                    buttonIndex = 2;
                }
                if (prefs.getInt("select_button", 1) == 4) {
                    buttonText = getString(R.string.te4);
                    buttonIndex = 4;
                }
                if (prefs.getInt("select_button", 1) == 5) {
                    buttonText = getString(R.string.te5);
                    buttonIndex = 5;
                }
                if (prefs.getInt("select_button", 1) == 6) {
                    buttonText = getString(R.string.te6);
                    buttonIndex = 6;
                }
                if (prefs.getInt("select_button", 1) == 7) {
                    buttonText = getString(R.string.te7);
                    buttonIndex = 7;
                }
                if (prefs.getInt("select_button", 1) == 8) {
                    buttonText = getString(R.string.te8);
                    buttonIndex = 8;
                }
                if (prefs.getInt("select_button", 1) == 9) {
                    buttonText = getString(R.string.te9);
                    buttonIndex = 9;
                }

                // Icons follow the same value as the labels. For example, "select_button" 4 yields
                // label te4, buttonIndex 4 and notifi_land3 for the builder's n; later,
                // buttonIndex 4 gives img_view2 the notifi_land2 icon in every layout.
                if (prefs.getInt("select_button", 1) == 0) {
                    notificationBuilder.n(R.mipmap.rotation);
                }
                if (prefs.getInt("select_button", 2) == 2) {
                    notificationBuilder.n(R.mipmap.notifi_auto3);
                }
                if (prefs.getInt("select_button", 1) == 4) {
                    notificationBuilder.n(R.mipmap.notifi_land3);
                }
                if (prefs.getInt("select_button", 1) == 5) {
                    notificationBuilder.n(R.mipmap.notifi_land5_r3);
                }
                if (prefs.getInt("select_button", 1) == 6) {
                    notificationBuilder.n(R.mipmap.notifi_land5_s3);
                }
                if (prefs.getInt("select_button", 1) == 7) {
                    notificationBuilder.n(R.mipmap.notifi_port3);
                }
                if (prefs.getInt("select_button", 1) == 8) {
                    notificationBuilder.n(R.mipmap.notifi_port5_r3);
                }
                if (prefs.getInt("select_button", 1) == 9) {
                    notificationBuilder.n(R.mipmap.notifi_port5_s3);
                }
            }

            //アプリ別設定から呼び出し
            if (fromAppSetting) {
                // A null intent keeps the last numberExtra, so the per-app choice from the
                // previous start is reused.
                if (intent != null) {
                    numberExtra = intent.getIntExtra("number", 0); // 第2引数はデフォルト値
                }
                // In this fallback every read uses default 1, unlike the ordinary path where the
                // value 2 test defaults to 2. A missing "select_button" key therefore matches
                // nothing here, and label, index and icon keep their earlier values.
                if (numberExtra == 0) {
                    if (prefs.getInt("select_button", 1) == 0) {
                        buttonText = getString(R.string.te26);
                        buttonIndex = 0;
                    }

                    if (prefs.getInt("select_button", 1) == 2) {
                        buttonText = getString(R.string.te2);
                        buttonIndex = 2;
                    }
                    if (prefs.getInt("select_button", 1) == 4) {
                        buttonText = getString(R.string.te4);
                        buttonIndex = 4;
                    }
                    if (prefs.getInt("select_button", 1) == 5) {
                        buttonText = getString(R.string.te5);
                        buttonIndex = 5;
                    }
                    if (prefs.getInt("select_button", 1) == 6) {
                        buttonText = getString(R.string.te6);
                        buttonIndex = 6;
                    }
                    if (prefs.getInt("select_button", 1) == 7) {
                        buttonText = getString(R.string.te7);
                        buttonIndex = 7;
                    }
                    if (prefs.getInt("select_button", 1) == 8) {
                        buttonText = getString(R.string.te8);
                        buttonIndex = 8;
                    }
                    if (prefs.getInt("select_button", 1) == 9) {
                        buttonText = getString(R.string.te9);
                        buttonIndex = 9;
                    }

                    if (prefs.getInt("select_button", 1) == 0) {
                        notificationBuilder.n(R.mipmap.rotation);
                    }
                    if (prefs.getInt("select_button", 1) == 2) {
                        notificationBuilder.n(R.mipmap.notifi_auto3);
                    }
                    if (prefs.getInt("select_button", 1) == 4) {
                        notificationBuilder.n(R.mipmap.notifi_land3);
                    }
                    if (prefs.getInt("select_button", 1) == 5) {
                        notificationBuilder.n(R.mipmap.notifi_land5_r3);
                    }
                    if (prefs.getInt("select_button", 1) == 6) {
                        notificationBuilder.n(R.mipmap.notifi_land5_s3);
                    }
                    if (prefs.getInt("select_button", 1) == 7) {
                        notificationBuilder.n(R.mipmap.notifi_port3);
                    }
                    if (prefs.getInt("select_button", 1) == 8) {
                        notificationBuilder.n(R.mipmap.notifi_port5_r3);
                    }
                    if (prefs.getInt("select_button", 1) == 9) {
                        notificationBuilder.n(R.mipmap.notifi_port5_s3);
                    }
                }

                // "number" maps 1 to code 2, 2 to code 4, and 3 to 7 to codes 5 to 9 (n + 2). For
                // example, "number" 3 gives label te5, buttonIndex 5 and notifi_land5_r3. Any
                // value above 7 or below 0 changes nothing.
                if (numberExtra == 1) {
                    buttonText = getString(R.string.te2);
                    buttonIndex = 2;
                }
                if (numberExtra == 2) {
                    buttonText = getString(R.string.te4);
                    buttonIndex = 4;
                }
                if (numberExtra == 3) {
                    buttonText = getString(R.string.te5);
                    buttonIndex = 5;
                }
                if (numberExtra == 4) {
                    buttonText = getString(R.string.te6);
                    buttonIndex = 6;
                }
                if (numberExtra == 5) {
                    buttonText = getString(R.string.te7);
                    buttonIndex = 7;
                }
                if (numberExtra == 6) {
                    buttonText = getString(R.string.te8);
                    buttonIndex = 8;
                }
                if (numberExtra == 7) {
                    buttonText = getString(R.string.te9);
                    buttonIndex = 9;
                }

                if (numberExtra == 1) {
                    notificationBuilder.n(R.mipmap.notifi_auto3);
                }
                if (numberExtra == 2) {
                    notificationBuilder.n(R.mipmap.notifi_land3);
                }
                if (numberExtra == 3) {
                    notificationBuilder.n(R.mipmap.notifi_land5_r3);
                }
                if (numberExtra == 4) {
                    notificationBuilder.n(R.mipmap.notifi_land5_s3);
                }
                if (numberExtra == 5) {
                    notificationBuilder.n(R.mipmap.notifi_port3);
                }
                if (numberExtra == 6) {
                    notificationBuilder.n(R.mipmap.notifi_port5_r3);
                }
                if (numberExtra == 7) {
                    notificationBuilder.n(R.mipmap.notifi_port5_s3);
                }
            }


            notificationBuilder.l(true);
            notificationBuilder.d(false);

            notificationBuilder.k("Rotation Control");


            // Request code 11111 and FLAG_IMMUTABLE give a fixed, unmodifiable launch intent; it
            // is passed to the builder's f and reused for view5 or view7.
            activityIntent = new Intent(getApplicationContext(), MainActivityNew.class);
            PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 11111, activityIntent, PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.f(pending);

            // Each button starts a service through its own PendingIntent with its own request
            // code. The digit in each class name matches the highlight code for the same view:
            // view1 gets ResetService2 and shows notifi_auto2 when buttonIndex is 2, view2 gets 4,
            // view3 gets 7, and view4 gets 0.
            Intent serviceIntent = new Intent(getApplicationContext(), ResetService2.class);
            PendingIntent pIntent2 = PendingIntent.getService(getApplicationContext(), 22222, serviceIntent, PendingIntent.FLAG_IMMUTABLE);

            serviceIntent = new Intent(getApplicationContext(), ResetService4.class);
            PendingIntent pIntent4 = PendingIntent.getService(getApplicationContext(), 33333, serviceIntent, PendingIntent.FLAG_IMMUTABLE);

            serviceIntent = new Intent(getApplicationContext(), ResetService7.class);
            PendingIntent pIntent7 = PendingIntent.getService(getApplicationContext(), 44444, serviceIntent, PendingIntent.FLAG_IMMUTABLE);

            serviceIntent = new Intent(getApplicationContext(), ResetService0.class);
            PendingIntent pIntent0 = PendingIntent.getService(getApplicationContext(), 55555, serviceIntent, PendingIntent.FLAG_IMMUTABLE);


            // 通知レイアウト 1
            if (prefs.getInt("notifi_layout", 1) == 1) {
                // On SDK 31 and above, layouts 1 and 2 both inflate
                // notification_layout_system_sdk31. There they differ only in which builder method
                // receives the views and in the SDK 33 style that layout 2 adds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // sdk31
                    remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout_system_sdk31);
                } else {
                    remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout_system);
                }


                remoteViews.setOnClickPendingIntent(R.id.view1, pIntent2);
                remoteViews.setOnClickPendingIntent(R.id.view2, pIntent4);
                remoteViews.setOnClickPendingIntent(R.id.view3, pIntent7);
                remoteViews.setOnClickPendingIntent(R.id.view4, pIntent0);
                remoteViews.setOnClickPendingIntent(R.id.view5, pending);


                // buttonText can still be null here if no start has matched a known value yet.
                remoteViews.setTextViewText(R.id.text0, buttonText);

                // The chosen code gets the "2" variant of its icon, and the other three views keep
                // their "5" variants. For example, code 8 puts notifi_port5_r2 on img_view3, while
                // img_view1, img_view2 and img_view4 show notifi_auto5, notifi_land5 and
                // rotation5.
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
                // Layout 1 hands its views to the builder's i method, while layouts 2 and 3 use e.
                // A "notifi_layout" outside 1 to 3 builds no views in this pass.
                notificationBuilder.i(remoteViews);
            }

            // 通知レイアウト 2
            if (prefs.getInt("notifi_layout", 1) == 2) {
                // Below SDK 31 this layout inflates its own file, notification_layout2_system. The
                // button wiring and the icon table after it are the same as in layout 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // sdk31
                    remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout_system_sdk31);
                } else {
                    remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout2_system);
                }


                remoteViews.setOnClickPendingIntent(R.id.view1, pIntent2);
                remoteViews.setOnClickPendingIntent(R.id.view2, pIntent4);
                remoteViews.setOnClickPendingIntent(R.id.view3, pIntent7);
                remoteViews.setOnClickPendingIntent(R.id.view4, pIntent0);
                remoteViews.setOnClickPendingIntent(R.id.view5, pending);


                remoteViews.setTextViewText(R.id.text0, buttonText);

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

                // Android 13 以上ではスタイルを設定する
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // sdk33
                    // Runs only on SDK 33 and above, before the views are attached with e.
                    notificationBuilder.o( new NotificationCompat.d_2() );
                }

                notificationBuilder.e(remoteViews);
            }

            // 通知レイアウト 3（縦横の反転ボタン付き）
            if (prefs.getInt("notifi_layout", 1) == 3) {
                // Layout 3 adds two more services, ResetService5 on view2_2 and ResetService8 on
                // view3_2. Their request codes 33332 and 44442 do not clash with the four shared
                // ones.
                serviceIntent = new Intent(getApplicationContext(), ResetService5.class);
                PendingIntent pIntent5 = PendingIntent.getService(getApplicationContext(), 33332, serviceIntent, PendingIntent.FLAG_IMMUTABLE);

                serviceIntent = new Intent(getApplicationContext(), ResetService8.class);
                PendingIntent pIntent8 = PendingIntent.getService(getApplicationContext(), 44442, serviceIntent, PendingIntent.FLAG_IMMUTABLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // sdk31
                    remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout20_system_sdk31);
                } else {
                    remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout20_system);
                }


                remoteViews.setOnClickPendingIntent(R.id.view1, pIntent2);
                remoteViews.setOnClickPendingIntent(R.id.view2, pIntent4);
                remoteViews.setOnClickPendingIntent(R.id.view2_2, pIntent5);
                remoteViews.setOnClickPendingIntent(R.id.view3, pIntent7);
                remoteViews.setOnClickPendingIntent(R.id.view3_2, pIntent8);
                remoteViews.setOnClickPendingIntent(R.id.view4, pIntent0);
                // In this layout the activity intent moves from view5 to view7.
                remoteViews.setOnClickPendingIntent(R.id.view7, pending);


                remoteViews.setTextViewText(R.id.text0, buttonText);

                // Variants split across the paired views. Code 5 highlights img_view2_2 with
                // notifi_land5_r2 while img_view2 stays notifi_land5, and code 6 highlights
                // img_view2 itself with notifi_land5_s2. Codes 8 and 9 do the same with
                // img_view3_2 and img_view3.
                if (buttonIndex == 0) {
                    remoteViews.setImageViewResource(R.id.img_view4, R.mipmap.rotation2);
                    remoteViews.setImageViewResource(R.id.img_view1, R.mipmap.notifi_auto5);
                    remoteViews.setImageViewResource(R.id.img_view2, R.mipmap.notifi_land5);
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

                // Android 13 以上ではスタイルを設定する
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // sdk33
                    notificationBuilder.o( new NotificationCompat.d_2() );
                }

                notificationBuilder.e(remoteViews);
            }

            // The builder priority mirrors the channel choice for devices without channels. A
            // value outside 1 to 3 sets no priority.
            if (prefs.getInt("priority", 3) == 1) {
                notificationBuilder.m(Notification.PRIORITY_MIN);
            } else if (prefs.getInt("priority", 3) == 2) {
                notificationBuilder.m(Notification.PRIORITY_DEFAULT);
            } else if (prefs.getInt("priority", 3) == 3) {
                notificationBuilder.m(Notification.PRIORITY_MAX);
            }

            // Status icon precedence: stored package "lock_screen", then charging, then
            // headphones, then the per-app icon when "app_betsu" is on; otherwise the slot is
            // hidden. The block writes into remoteViews, which is null on a first pass with a
            // "notifi_layout" outside 1 to 3 and throws into the outer catch.
            if (prefs.getString("current_package_name", "test").equals("lock_screen")) {
                remoteViews.setViewVisibility(R.id.current_app_icon, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.current_app_icon, R.drawable.lock2_v);
            } else if (chargingIndicator) {
                remoteViews.setViewVisibility(R.id.current_app_icon, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.current_app_icon, R.drawable.charging3_v);
            } else if (headphoneIndicator) {
                remoteViews.setViewVisibility(R.id.current_app_icon, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.current_app_icon, R.drawable.headphone3_v);
            } else if (prefs.getBoolean("app_betsu", false)) {
                try {
                    remoteViews.setViewVisibility(R.id.current_app_icon, View.VISIBLE);
                    // An unknown package name makes getApplicationIcon throw. Visibility is
                    // already VISIBLE at that point, so the catch only swaps in the launcher icon.
                    Drawable drawable = getPackageManager().getApplicationIcon(prefs.getString("current_package_name", "test"));
                    remoteViews.setImageViewBitmap(R.id.current_app_icon, drawableToBitmap(drawable));
                } catch (Exception e) {
                    remoteViews.setImageViewResource(R.id.current_app_icon, R.mipmap.ic_launcher_round);
                    e.getStackTrace();
                }
            } else {
                // GONE also drops the slot's layout space, so hiding the icon leaves no gap in the
                // row.
                remoteViews.setViewVisibility(R.id.current_app_icon, View.GONE);
            }

            //startForegroundに渡す
            startForeground(111, notificationBuilder.a());
            // Reached only when everything from the pattern check through startForeground(111) ran
            // without an exception.
            serviceStarted = true;

        } catch (Exception e) {
            // Any failure in the steps above ends the pass silently, and the notification from the
            // last successful pass stays as it was.
            e.getStackTrace();
        }
        // With START_STICKY the system may recreate the service after its process is killed and
        // call this method with a null intent. A fresh instance then rebuilds with field defaults:
        // no indicators, the ordinary "select_button" path and buttonIndex 2.
        return START_STICKY;
    }
}
