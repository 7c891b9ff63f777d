/*
 * Forces the screen orientation by adding an overlay window that takes no touch or focus and whose
 * layout params carry the chosen orientation. It also turns the system auto-rotate setting on or
 * puts back a saved value to suit that choice. Each start rereads the shared "rotation_new"
 * preferences and, on Android 8.0 and above, posts the foreground notification. Once the trial has
 * run out it hands off to TrialService. Otherwise it replaces any earlier overlay with one whose
 * orientation comes from the standard setting, the home-app setting or a per-start number. The
 * chosen button code is kept in "current" and then stored again as a row index.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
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

import jp.gartenia.android.rotationcontrol.R;

public class RotationService extends Service {

    NotificationManager notificationManager;
    /**
     * Channel id passed to both the channel and the builder; the system keeps a channel's user
     * settings under this id.
     */
    String channelId = "my_channel_id_0111111";
    /**
     * Set by startForegroundNotification; onDestroy reads null here as "no notification was built
     * by this instance".
     */
    NotificationCompat.Builder notificationBuilder;
    Intent settingsIntent;
    /**
     * Null until onStartCommand opens "rotation_new", so resetSwitchingFlag, saveAutoRotation,
     * restoreAutoRotation and disableAutoRotation only work once a start command has run.
     */
    private SharedPreferences prefs = null;
    /**
     * The overlay added at the last start, if any; the next start and onDestroy remove it.
     */
    View overlayView = null;
    /**
     * Only assigned in step (5), so it stays null if no overlay was ever added; every removeView
     * call on it sits in a try block for that case.
     */
    WindowManager windowManager = null;
    /**
     * Rebuilt on every start; its screenOrientation is what the overlay asks the system to use,
     * and it keeps the constructor's default when no mapping below matches.
     */
    WindowManager.LayoutParams layoutParams = null;
    /**
     * Also works as a marker: non-null means an earlier start of this instance reached step (4),
     * so step (2) tries to remove the old overlay.
     */
    LayoutInflater layoutInflater = null;
    /**
     * Starts true and is only updated on Android 6.0 and above, so older versions always take the
     * overlay path.
     */
    boolean overlayAllowed = true;
    /**
     * Read from the "app_betsu_tekiyou" extra; a start with a null intent leaves the value from
     * the previous start, false on a fresh instance.
     */
    boolean fromAppSpecific = false;
    /**
     * Per-start choice from the "number" extra, used only when fromAppSpecific is true: 0 defers
     * to the saved settings, 1 to 7 pick an orientation directly; a null intent leaves the
     * previous value.
     */
    int selectNumber = 0;

    // 設定変更権限チェック (Android 6.0以上対応)
    private boolean canWriteSettings() {
        // Settings.System.canWrite exists from API 23; below that there is no runtime check, so
        // true is returned and the writes are simply attempted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    // kirikaetyuuフラグをリセット
    private void resetSwitchingFlag() {
        // Only this flag is cleared; onStartCommand posts this call 500 ms after adding the
        // overlay, and it never runs on the trial-expired or no-permission paths.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("kirikaetyuu", false);
        editor.apply();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A started service only; binding is not supported.
        return null;
    }

    // 現在の自動回転状態を保存
    private void saveAutoRotation() {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // Copies the system auto-rotate value into "accelerometer_rotation" for
            // restoreAutoRotation; a missing setting is stored as 0, and a failure leaves the
            // earlier saved value in place.
            editor.putInt("accelerometer_rotation", Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
            editor.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    // 保存した自動回転状態を復元
    private void restoreAutoRotation() {
        // Clearing "reverse_jikkoutyuu" first lets the next start save the real setting again; it
        // has its own try so a preference failure does not stop the setting from being written
        // back.
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("reverse_jikkoutyuu", false);
            editor.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            // Writes back the saved value, or 0, auto-rotate off, if nothing was ever saved.
            Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, prefs.getInt("accelerometer_rotation", 0));
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    // 現在の自動回転状態を保存してから自動回転をオンにする
    private void disableAutoRotation() {
        // Order matters: the user's value is saved before it is overwritten with 1, and the flag
        // stops later starts, this method included, from saving the forced value over it.
        try {
            SharedPreferences.Editor editor = prefs.edit();
            if (!prefs.getBoolean("reverse_jikkoutyuu", false)) {
                editor.putInt("accelerometer_rotation", Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
            }
            editor.putBoolean("reverse_jikkoutyuu", true);
            editor.apply();
            // 1 turns auto-rotate on. Every call site checks canWriteSettings first, and a refused
            // write is caught below after the preferences were already updated.
            Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public void startForegroundNotification() {
        // Runs at every start on Android 8.0 and above and from onDestroy when no builder exists;
        // each call rebuilds the channel and notification and posts them again under the same id.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); // システムのNotificationManagerを取得

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {   //Androidのバージョンに応じてやり方が変わる為分岐させる
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.ff2),
                    NotificationManager.IMPORTANCE_MIN);

            channel.setDescription(getString(R.string.ff3));  //チャンネルの説明文
            channel.enableLights(false); //通知時にLEDを光らせる設定
            channel.setLightColor(Color.RED); //LEDの色
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000}); //バイブレーションパターン
            channel.enableVibration(false);  //バイブレーションを有効か設定
            channel.setShowBadge(false);

            // Minimum importance with lights, vibration and badge off keeps the ongoing
            // notification quiet; registering an existing id again does not override the
            // importance the user has set.
            notificationManager.createNotificationChannel(channel);  //チャンネルを登録
        }

        try {

            notificationBuilder = null;
            settingsIntent = null;

        } catch (Exception e) {

            e.getStackTrace();

        }

        // Created against channelId, which the system uses on Android 8.0 and above.
        notificationBuilder = new NotificationCompat.Builder(this, channelId);

        notificationBuilder.n(0);

        notificationBuilder.m(R.drawable.small_button_icon);

        notificationBuilder.l(Notification.PRIORITY_MIN);

        // The strings and the PendingIntent are attached only on 8.0 and above; older versions
        // post the notification without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Androidのバージョンが8.0以上なら
            notificationBuilder.h(getString(R.string.ff4));
            notificationBuilder.g(getString(R.string.ff5));

            settingsIntent = new Intent(getApplicationContext(), NotifiSettingActivity100.class); //通知をタップした際に遷移する画面の指定
            // Request code 0 and flags 0 mean a later call with an equal intent gets back the
            // existing PendingIntent; a tap opens NotifiSettingActivity100.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    0,
                    settingsIntent,
                    0);
            notificationBuilder.f(pendingIntent);

        }

        // Id 111111 marks this service's foreground notification; posting again with the same id
        // replaces it instead of adding a second one.
        startForeground(111111, notificationBuilder.a());

    }

    public void updateOverlayPermission() {
        try {
            // canDrawOverlays exists from API 23; on older versions, or if the call throws,
            // overlayAllowed keeps its previous value.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                overlayAllowed = Settings.canDrawOverlays(this);
            }
        } catch (Exception e) {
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
            if(notificationBuilder == null) {
                startForegroundNotification();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            // Takes the overlay down so the forced orientation ends with the service; when none
            // was added, windowManager is null and the exception is caught.
            windowManager.removeView(overlayView);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Reopened on every start; MODE_MULTI_PROCESS makes getSharedPreferences reload the file,
        // so values written by other processes are seen. The helpers below depend on this
        // assignment.
        prefs = getSharedPreferences("rotation_new", Activity.MODE_MULTI_PROCESS);

        // Posted before any other step, so on 8.0 and above the trial-expired and no-permission
        // paths run with the service already in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android8.0以上の場合
            startForegroundNotification();
        }

        // Elapsed milliseconds since "reviewtime2" are compared with the trial_period string,
        // which must parse as a decimal int. If "reviewtime2" is unset, the elapsed value is the
        // whole epoch time, far above the int maximum of 2147483647, so the trial counts as over.
        // A value of 86400000 would end the trial one day after the stored time.
        if (System.currentTimeMillis() - prefs.getLong("reviewtime2", 0) > Integer.parseInt(getString(R.string.trial_period))) {
            // The flag makes TrialService start only on the first start after expiry; later starts
            // do nothing here but return.
            if (!prefs.getBoolean("trial_timeout_message_hyoujizumi", false)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("trial_timeout_message_hyoujizumi", true);
                editor.apply();
                // おためし期間終了時にTrialServiceを呼び出してお知らせを表示させる
                startService(new Intent(getApplicationContext(), TrialService.class));
            }
        } else {
            // Reached only while the trial is running; the overlay path needs the draw-over-apps
            // permission.
            updateOverlayPermission();
            if (overlayAllowed) {

                // (1)現在の自動回転状態を記憶
                try {
                    // Android6.0以上なら権限チェック、以下なら常に処理
                    if (canWriteSettings()) {
                        // While this flag is set the system value is the forced 1, so saving it
                        // now would overwrite the user's real setting.
                        if (!prefs.getBoolean("reverse_jikkoutyuu", false)) {
                            // 逆向き縦の実行中でなければ保存
                            saveAutoRotation();
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }

                try {
                    // Removing the old overlay first makes a repeated start replace it instead of
                    // stacking another; a failed removal is ignored and the new view is still
                    // added.
                    if (layoutInflater != null) {
                        // (2)回転ボタンが表示されていたら一度削除
                        windowManager.removeView(overlayView);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }

                // (3)Intentからアプリ固有設定か通常設定かを読み込み
                if (intent != null) {
                    try {
                        // A missing extra reads as false, which selects the standard setting.
                        fromAppSpecific = intent.getBooleanExtra("app_betsu_tekiyou", false);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                // (4)設定に応じて回転ボタンの種類を変える
                layoutInflater = LayoutInflater.from(this);

                // Apps on Android 8.0 and above must use TYPE_APPLICATION_OVERLAY to draw over
                // other apps, and TYPE_SYSTEM_ALERT serves older versions. The flags let touches
                // and focus pass through to whatever is underneath.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Android8.0以上の場合
                    this.layoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);
                } else {
                    // Android7.1以下の場合
                    this.layoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);
                }

                // "select_button" (default 2) holds a button code. Codes 0, 2 and 4 to 9 each set
                // an orientation and store the same code in "current". Codes 1, 3 or any other
                // value match no branch, leaving screenOrientation at its default and "current" as
                // it was.
                if (!fromAppSpecific) {

                    // 普通に標準設定を適用(回転ボタンの種類によって使用する回転の種類が異なる)
                    if (prefs.getInt("select_button", 2) == 0) {
                        // Each branch reads the preference again; at most one can match because
                        // nothing changes it in between.
                        this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("current", 0);
                        editor.apply();
                    }
                    if (prefs.getInt("select_button", 2) == 2) {
                        this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("current", 2);
                        editor.apply();
                    }
                    if (prefs.getInt("select_button", 2) == 4) {
                        this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("current", 4);
                        editor.apply();
                    }
                    if (prefs.getInt("select_button", 2) == 5) {
                        this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("current", 5);
                        editor.apply();
                    }
                    if (prefs.getInt("select_button", 2) == 6) {
                        this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("current", 6);
                        editor.apply();
                    }
                    if (prefs.getInt("select_button", 2) == 7) {
                        this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("current", 7);
                        editor.apply();
                    }
                    if (prefs.getInt("select_button", 2) == 8) {
                        this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("current", 8);
                        editor.apply();
                    }
                    if (prefs.getInt("select_button", 2) == 9) {
                        this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("current", 9);
                        editor.apply();
                    }

                    // 逆向き縦の場合は自動回転をオンにし、それ以外は元の状態に戻す
                    try {
                        // Android6.0以上なら権限チェック、以下なら常に処理
                        if (canWriteSettings()) {
                            // Only code 8, reverse portrait, forces auto-rotate on; every other
                            // code, unmatched ones included, restores the saved value. Without the
                            // write-settings permission neither runs.
                            if (prefs.getInt("select_button", 2) == 8) {
                                disableAutoRotation();
                            } else {
                                restoreAutoRotation();
                            }
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                if (fromAppSpecific) {
                    // アプリ固有設定を読み込む (固有設定を適用 ＆ LayoutParamsを変える)
                    if (intent != null) {
                        try {
                            // A missing "number" extra reads as 0, which defers to the saved
                            // settings below.
                            selectNumber = intent.getIntExtra("number", 0);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                    // When "current_is_homeapp" is false, number 0 falls back to the standard
                    // "select_button" mapping. In both branches the auto-rotate step runs inside
                    // this block.
                    if (selectNumber == 0) {
                        // Home-app choices read "homeapp_select_button" as the dialog's row
                        // index 0 to 7, which is also what step (6) stores; unset reads as 0.
                        if (prefs.getBoolean("current_is_homeapp", false)) {
                            // ホームアプリの場合
                            // 設定に応じて回転ボタンの種類を変える
                            if (prefs.getInt("homeapp_select_button", 0) == 0) {
                                // Row index to code: 0→0, 1→2, 2→4, 3→5, 4→6, 5→7, 6→8, 7→9; index
                                // 6, for example, sets REVERSE_PORTRAIT and stores code 8. Indexes
                                // outside 0 to 7 leave the orientation at its default.
                                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("current", 0);
                                editor.apply();
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 1) {
                                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("current", 2);
                                editor.apply();
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 2) {
                                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("current", 4);
                                editor.apply();
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 3) {
                                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("current", 5);
                                editor.apply();
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 4) {
                                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("current", 6);
                                editor.apply();
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 5) {
                                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("current", 7);
                                editor.apply();
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 6) {
                                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("current", 8);
                                editor.apply();
                            }
                            if (prefs.getInt("homeapp_select_button", 0) == 7) {
                                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("current", 9);
                                editor.apply();
                            }

                            // 逆向き縦の場合は自動回転をオンにし、それ以外は元の状態に戻す
                            try {
                                // Android6.0以上なら権限チェック、以下なら常に処理
                                if (canWriteSettings()) {
                                    // Index 6 is the home-app row for reverse portrait (code 8),
                                    // the one choice that forces auto-rotate on.
                                    if (prefs.getInt("homeapp_select_button", 0) == 6) {
                                        disableAutoRotation();
                                    } else {
                                        restoreAutoRotation();
                                    }
                                }
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        } else {

                            // ホームアプリでない場合は通常設定を適用する
                            // 普通に標準設定を適用(回転ボタンの種類によって使用する回転の種類が異なる)
                            if (prefs.getInt("select_button", 2) == 0) {
                                // Same table and auto-rotate rule as the standard path above, used
                                // for number 0 when "current_is_homeapp" is false.
                                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("current", 0);
                                editor.apply();
                            }
                            if (prefs.getInt("select_button", 2) == 2) {
                                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("current", 2);
                                editor.apply();
                            }
                            if (prefs.getInt("select_button", 2) == 4) {
                                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("current", 4);
                                editor.apply();
                            }
                            if (prefs.getInt("select_button", 2) == 5) {
                                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("current", 5);
                                editor.apply();
                            }
                            if (prefs.getInt("select_button", 2) == 6) {
                                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("current", 6);
                                editor.apply();
                            }
                            if (prefs.getInt("select_button", 2) == 7) {
                                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("current", 7);
                                editor.apply();
                            }
                            if (prefs.getInt("select_button", 2) == 8) {
                                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("current", 8);
                                editor.apply();
                            }
                            if (prefs.getInt("select_button", 2) == 9) {
                                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("current", 9);
                                editor.apply();
                            }

                            // 逆向き縦の場合は自動回転をオンにし、それ以外は元の状態に戻す
                            try {
                                // Android6.0以上なら権限チェック、以下なら常に処理
                                if (canWriteSettings()) {
                                    if (prefs.getInt("select_button", 2) == 8) {
                                        disableAutoRotation();
                                    } else {
                                        restoreAutoRotation();
                                    }
                                }
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    }
                    if (selectNumber == 1) {
                        // Numbers 1 to 7 use the same index-to-code table as the home-app rows;
                        // number 3, for example, sets REVERSE_LANDSCAPE and stores code 5. A
                        // number above 7 or below 0 sets no orientation but still reaches the
                        // restore call below.
                        this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("current", 2);
                        editor.apply();
                    }
                    if (selectNumber == 2) {
                        this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("current", 4);
                        editor.apply();
                    }
                    if (selectNumber == 3) {
                        this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("current", 5);
                        editor.apply();
                    }
                    if (selectNumber == 4) {
                        this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("current", 6);
                        editor.apply();
                    }
                    if (selectNumber == 5) {
                        this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("current", 7);
                        editor.apply();
                    }
                    if (selectNumber == 6) {
                        this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("current", 8);
                        editor.apply();
                    }
                    if (selectNumber == 7) {
                        this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("current", 9);
                        editor.apply();
                    }

                    // 逆向き縦の場合は自動回転をオンにし、それ以外は元の状態に戻す
                    try {
                        // Android6.0以上なら権限チェック、以下なら常に処理
                        if (canWriteSettings() && selectNumber != 0) {
                            // 6 is the per-app number for reverse portrait (code 8), so it is the
                            // one that switches auto-rotate on. Number 0 was handled above.
                            if (selectNumber == 6) {
                                disableAutoRotation();
                            } else {
                                restoreAutoRotation();
                            }
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                // (5)回転ボタンの表示位置を決めてビューを追加
                this.layoutParams.gravity = Gravity.START | Gravity.BOTTOM;

                // The only place windowManager is assigned, which is why onDestroy and step (2)
                // wrap their removeView calls.
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                // Inflated with no parent, so the layout's own root params are dropped and the
                // WRAP_CONTENT params passed to addView set the size.
                overlayView = layoutInflater.inflate(R.layout.rotation, null);
                if (overlayView != null) {
                    windowManager.addView(overlayView, this.layoutParams);
                }

                // (6)実行後にsharedPreferenceに設定する
                if (prefs.getBoolean("current_is_homeapp", false)) {
                    // Step (6) maps the stored code back to a row index: 0→0, 2→1, 4→2, 5→3, 6→4,
                    // 7→5, 8→6, 9→7, so the default code 2 gives index 1. While
                    // "current_is_homeapp" is set the index goes to "homeapp_select_button", so a
                    // per-app number also replaces the home-app row; number 2 there stores code 4
                    // and then row 2.
                    SharedPreferences.Editor editor = prefs.edit();
                    // apply updates the in-memory values at once, so these reads see the "current"
                    // stored above; codes 1 and 3 match nothing and write no index.
                    if (prefs.getInt("current", 2) == 0) {
                        editor.putInt("homeapp_select_button", 0);
                    }
                    if (prefs.getInt("current", 2) == 2) {
                        editor.putInt("homeapp_select_button", 1);
                    }
                    if (prefs.getInt("current", 2) == 4) {
                        editor.putInt("homeapp_select_button", 2);
                    }
                    if (prefs.getInt("current", 2) == 5) {
                        editor.putInt("homeapp_select_button", 3);
                    }
                    if (prefs.getInt("current", 2) == 6) {
                        editor.putInt("homeapp_select_button", 4);
                    }
                    if (prefs.getInt("current", 2) == 7) {
                        editor.putInt("homeapp_select_button", 5);
                    }
                    if (prefs.getInt("current", 2) == 8) {
                        editor.putInt("homeapp_select_button", 6);
                    }
                    if (prefs.getInt("current", 2) == 9) {
                        editor.putInt("homeapp_select_button", 7);
                    }
                    editor.apply();

                } else {
                    // Outside the home app the same code-to-index table fills
                    // "current_rotation_num" instead.
                    SharedPreferences.Editor editor = prefs.edit();
                    if (prefs.getInt("current", 2) == 0) {
                        editor.putInt("current_rotation_num", 0);
                    }
                    if (prefs.getInt("current", 2) == 2) {
                        editor.putInt("current_rotation_num", 1);
                    }
                    if (prefs.getInt("current", 2) == 4) {
                        editor.putInt("current_rotation_num", 2);
                    }
                    if (prefs.getInt("current", 2) == 5) {
                        editor.putInt("current_rotation_num", 3);
                    }
                    if (prefs.getInt("current", 2) == 6) {
                        editor.putInt("current_rotation_num", 4);
                    }
                    if (prefs.getInt("current", 2) == 7) {
                        editor.putInt("current_rotation_num", 5);
                    }
                    if (prefs.getInt("current", 2) == 8) {
                        editor.putInt("current_rotation_num", 6);
                    }
                    if (prefs.getInt("current", 2) == 9) {
                        editor.putInt("current_rotation_num", 7);
                    }
                    editor.apply();
                }

                // 500ms後に切り替え中フラグを解除する
                new Handler().postDelayed(() -> resetSwitchingFlag(), 500);

            } else {
                // Without overlay permission the te0 string is shown in a long toast and the
                // service stops itself; on 8.0 and above that also removes the foreground
                // notification posted earlier.
                try {
                    Toast.makeText(getApplicationContext(), getString(R.string.te0), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    stopSelf();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }

        // 1 is START_STICKY: if the process is killed the system recreates the service and calls
        // onStartCommand again, possibly with a null intent, which the intent checks above allow
        // for.
        return 1;
    }
}
