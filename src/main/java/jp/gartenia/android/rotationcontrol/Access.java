/*
 * Listens for window-state-changed accessibility events, finds the foreground activity, decides
 * whether the user switched apps, and restarts RotationService and NotifiService with a per-app
 * rotation number. Preferences in "rotation_new" are the shared state: they gate processing, hold
 * each listed app's number under its package name as key, and carry current_rotation_num between
 * events. onAccessibilityEvent loads that number into previousButton, calls one of the two apply
 * methods, and then writes previousButton back. Before a rotation change, saveTsunagiSetting
 * stores the outgoing rotation under "tsunagi". A charging rotation may take over when no per-app
 * flag is set.
 */
package jp.gartenia.android.rotationcontrol;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

public class Access extends AccessibilityService {
    // フィールド変数
    private SharedPreferences prefs = null;
    /**
     * Button-style number that restartWithChargingRotation derives from the charging preference; a
     * charging value outside its table leaves the number from an earlier call.
     */
    int rotationNumber = 0;
    ActivityInfo foregroundActivity;
    /**
     * Number chosen for the app now in front; startRotationServices sends it as the "number"
     * extra.
     */
    int selectedButton = 0;
    /**
     * Number currently applied. It is loaded from current_rotation_num at each handled event and
     * written back afterwards. saveTsunagiSetting reads it before it is replaced.
     */
    int previousButton = 0;
    /**
     * Class name of the default launcher activity, matched with contains() against package names.
     * A failed lookup keeps the earlier value, and "homeapp" is used only when no lookup has ever
     * succeeded.
     */
    String homeActivityName = null;
    /**
     * Whether the latest event counts as a switch to another app. On P and later, an event within
     * 400 ms that has no activity keeps the previous event's value.
     */
    boolean isOtherApp = false;
    
    // アプリ切り替わった時の設定適用処理（自動保存OFF時）
    private void applyAppSettings() {
        // アプリが変わったと判断
        if (!previousPackage.equals(currentPackage)) {
            // 前のアプリ別設定の実行中フラグを解除
            if (prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                // apply() updates the in-memory preferences at once, so the flag reads false later
                // in this same call.
                SharedPreferences.Editor editor_ = prefs.edit();
                editor_.putBoolean("app_betsu_jikkoutyuu", false);
                editor_.apply();
            }
            // The package is recorded before the list check. A later event from the same app skips
            // all of this, even if its stored number has changed in the meantime.
            previousPackage = currentPackage;

            // 個別アプリリストにあるかどうか
            if (prefs.contains(currentPackage)) {
                // 回転設定を表す数字を取得する
                selectedButton = prefs.getInt(currentPackage, 0);

                // 以前の回転設定の数字と同じでない時のみ
                if (previousButton != selectedButton) {
                    // 変わる前の回転設定を保存
                    saveTsunagiSetting();

                    // その回転設定ボタンの数字を今のものとして更新する
                    previousButton = selectedButton;

                    // 自動回転以外ならアプリ別動作中にする
                    if (previousButton != 0) {
                        // Only a non-zero number sets the flag. The set flag skips the charging
                        // check below, so a listed fixed rotation wins over the charging rotation.
                        SharedPreferences.Editor editor_ = prefs.edit();
                        editor_.putBoolean("app_betsu_jikkoutyuu", true);
                        editor_.apply();
                    }

                    // Reset on every change; the last step reads it to see whether
                    // restartWithChargingRotation already restarted the services.
                    tsunagiActive = false;

                    // 充電中で充電時の回転設定が現在と異なる場合は、そちらを適用
                    if (!prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                        // Example: charging 5, current 2, jyuudentyuu true and the flag clear.
                        // Then "tsunagi" becomes 2 and the services restart with rotation number
                        // 3. If charging is 0 or equals current, the app's own number is sent
                        // instead.
                        if (prefs.getInt("charging", 0) != 0) {
                            if (prefs.getInt("charging", 0) != prefs.getInt("current", 2)) {
                                if (prefs.getBoolean("jyuudentyuu", false)) {
                                    tsunagiActive = true;
                                    SharedPreferences.Editor editor_ = prefs.edit();
                                    // Overwrites the value that saveTsunagiSetting just wrote with
                                    // the current rotation preference.
                                    editor_.putInt("tsunagi", prefs.getInt("current", 2));
                                    editor_.apply();
                                    restartWithChargingRotation();
                                }
                            }
                        }
                    }

                    // 充電時の回転を適用しなかった場合はアプリ別の回転を適用
                    if (!tsunagiActive) {
                        // Runs for any number the charging branch did not take over, including 0
                        // for automatic.
                        startRotationServices();
                    }

                }
            } else {
                // 個別アプリリストにない時は自動回転（0）として扱う
                selectedButton = 0;
                // An unlisted app counts as 0. Moving from one unlisted app to another therefore
                // changes nothing, because previousButton is already 0.
                if (previousButton != selectedButton) {
                    // 変わる前の回転設定を保存
                    saveTsunagiSetting();

                    // その回転設定ボタンの数字を今のものとして更新する
                    previousButton = selectedButton;

                    tsunagiActive = false;

                    // 充電中で充電時の回転設定が現在と異なる場合は、そちらを適用
                    if (!prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                        // The flag was cleared at the top of this call and is not set in this
                        // branch. Only charging, current and jyuudentyuu decide whether the
                        // charging rotation is used.
                        if (prefs.getInt("charging", 0) != 0) {
                            if (prefs.getInt("charging", 0) != prefs.getInt("current", 2)) {
                                if (prefs.getBoolean("jyuudentyuu", false)) {
                                    tsunagiActive = true;
                                    SharedPreferences.Editor editor_ = prefs.edit();
                                    editor_.putInt("tsunagi", prefs.getInt("current", 2));
                                    editor_.apply();
                                    restartWithChargingRotation();
                                }
                            }
                        }
                    }

                    // 充電時の回転を適用しなかった場合はアプリ別の回転を適用
                    if (!tsunagiActive) {
                        startRotationServices();
                    }

                }

            }
        }
    }
    
    // アプリ切り替わった時の設定適用処理（自動保存ON時）
    private void applyAutoSaveSettings() {
        // アプリがホームアプリかそれ以外の別アプリかの取得
        try {
            // Here the launcher is resolved on every call. The event handler resolves it only for
            // quick successive events. A failed lookup leaves homeActivityName as it was.
            PackageManager packageManager = this.getPackageManager();
            Intent intent_ = new Intent(Intent.ACTION_MAIN);//限定する対象のインテントの種類を作成
            intent_.addCategory(Intent.CATEGORY_HOME);//ホームアプリ、すなわちランチャーを示す様にインテントを修飾
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent_, PackageManager.MATCH_DEFAULT_ONLY);//現在デフォルトとして登録されているランチャーに対する情報を取得
            homeActivityName = resolveInfo.activityInfo.name;//現在デフォルトとして登録されているランチャを設定
        } catch (Exception e) {
            e.getStackTrace();
        }
        if (homeActivityName == null) {
            homeActivityName = "homeapp";
        }

        // ランチャーかそれ以外の別アプリかを判定結果保存
        if (homeActivityName.contains(currentPackage)) {
            // The launcher's class name contains its package: a class com.example.launcher.Main
            // matches the package com.example.launcher.
            SharedPreferences.Editor editor_ = prefs.edit();
            editor_.putBoolean("current_is_homeapp", true);
            editor_.apply();
        } else {
            // current_app_name is written only for non-launcher apps, so while the launcher is in
            // front it still names the last other app.
            SharedPreferences.Editor editor_ = prefs.edit();
            editor_.putString("current_app_name", currentPackage);
            editor_.putBoolean("current_is_homeapp", false);
            editor_.apply();
        }

        // アプリが変わったと判断
        if (!previousPackage.equals(currentPackage)) {
            // 前のアプリ別設定の実行中フラグを解除
            if (prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                SharedPreferences.Editor editor_ = prefs.edit();
                editor_.putBoolean("app_betsu_jikkoutyuu", false);
                editor_.apply();
            }

            // From here on, a listed app uses its stored number and the launcher uses
            // homeapp_select_button. Any other unlisted app leaves the rotation and previousButton
            // unchanged.
            previousPackage = currentPackage;
            // 個別アプリリストにあるかどうか
            if (prefs.contains(currentPackage)) {
                // 回転設定を表す数字を取得する
                selectedButton = prefs.getInt(currentPackage, 0);

                // 反映前に0になったら、自動回転になったことを保存
                if (selectedButton == 0) {
                    // This is written before the comparison below, so it also happens when
                    // previousButton is already 0. saveTsunagiSetting copies select_button into
                    // "tsunagi" whenever the outgoing number is 0.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("select_button", 0);
                    editor.apply();
                }

                // 回転設定の数値が違う場合（変わった場合）のみ
                if (previousButton != selectedButton) {
                    // 変わる前の回転設定を保存
                    saveTsunagiSetting();

                    // その回転設定ボタンの数字を今のものとして更新する
                    previousButton = selectedButton;

                    // アプリ別動作中
                    SharedPreferences.Editor editor_ = prefs.edit();
                    // Set only when the listed app's number is not automatic (0).
                    editor_.putBoolean("app_betsu_jikkoutyuu", previousButton != 0);
                    // Unlike the path without auto-save, the flag is written in both cases: true
                    // for a fixed number and false for automatic.
                    editor_.apply();

                    tsunagiActive = false;

                    // 充電中で充電時の回転設定が現在と異なる場合は、そちらを適用
                    if (!prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                        if (prefs.getInt("charging", 0) != 0) {
                            if (prefs.getInt("charging", 0) != prefs.getInt("current", 2)) {
                                if (prefs.getBoolean("jyuudentyuu", false)) {
                                    tsunagiActive = true;
                                    editor_ = prefs.edit();
                                    editor_.putInt("tsunagi", prefs.getInt("current", 2));
                                    editor_.apply();
                                    restartWithChargingRotation();
                                }
                            }
                        }
                    }

                    // 充電時の回転を適用しなかった場合はアプリ別の回転を適用
                    if (!tsunagiActive) {
                        startRotationServices();
                    }
                }

            } else {
                // ホームアプリの場合のみ以下を動作
                if (prefs.getBoolean("current_is_homeapp", false)) {
                    // ホームアプリ用の回転設定を表す数字を取得する
                    selectedButton = prefs.getInt("homeapp_select_button", 0);

                    // 回転設定の数値が違う場合（変わった場合）のみ
                    if (previousButton != selectedButton) {
                        // 変わる前の回転設定を保存
                        saveTsunagiSetting();

                        // その回転設定ボタンの数字を今のものとして更新する
                        previousButton = selectedButton;

                        tsunagiActive = false;

                        // 充電中で充電時の回転設定が現在と異なる場合は、そちらを適用
                        if (!prefs.getBoolean("app_betsu_jikkoutyuu", false)) {
                            // The flag was cleared above when the app changed, so on a return to
                            // the launcher the charging rotation can still apply.
                            if (prefs.getInt("charging", 0) != 0) {
                                if (prefs.getInt("charging", 0) != prefs.getInt("current", 2)) {
                                    if (prefs.getBoolean("jyuudentyuu", false)) {
                                        tsunagiActive = true;
                                        SharedPreferences.Editor editor_ = prefs.edit();
                                        editor_.putInt("tsunagi", prefs.getInt("current", 2));
                                        editor_.apply();
                                        restartWithChargingRotation();
                                    }
                                }
                            }
                        }

                        // 充電時の回転を適用しなかった場合はアプリ別の回転を適用
                        if (!tsunagiActive) {
                            startRotationServices();
                        }
                    }
                }

            }
        } else {
            // ホームアプリならなにもせず、実行中のアプリ別設定取得
            if (!prefs.getBoolean("current_is_homeapp", false)) {
                // 同じアプリの時に関しては、今表示中になってる回転設定を取得する
                if (prefs.contains(currentPackage)) {
                    // Same package, not the launcher: previousButton is refreshed from the stored
                    // number. The caller then writes it to current_rotation_num, and no service is
                    // restarted.
                    previousButton = prefs.getInt(currentPackage, 0);
                }
            }
        }
    }

    // 回転反映処理
    public void startRotationServices() {
        // TsunagiServiceを開始し、動作中のRotationServiceは停止
        try {
            // Only these first two steps are wrapped, so a failure there does not block the
            // restart below. Any running RotationService is stopped before it is started again
            // with the new number.
            Intent Tsunagi = new Intent(getApplicationContext(), TsunagiService.class);
            startService(Tsunagi);
        } catch (Exception ee) {
            ee.getStackTrace();
        }
        try {
            Intent CurrentRotation = new Intent(getApplicationContext(), RotationService.class);
            stopService(CurrentRotation);
        } catch (Exception ee) {
            ee.getStackTrace();
        }

        // 新しい回転動作の開始
        Intent Rotation = new Intent(getApplicationContext(), RotationService.class);

        // アプリ別記憶中であることを示すextraを付加
        Rotation.putExtra("app_betsu_tekiyou", true);


        // NotifiService receives the same two extras below.
        Rotation.putExtra("number", selectedButton);
        Rotation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(Rotation);

        Intent Notifi = new Intent(getApplicationContext(), NotifiService.class);
        Notifi.putExtra("app_betsu_tekiyou", true);
        Notifi.putExtra("number", selectedButton);

        Notifi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(Notifi);

    }

    // 充電中の回転を適用する処理
    public void restartWithChargingRotation() {

        // 充電回転をselectbutton的に直す
        // rotationNumberは...の通知 中の数字に使用
        if (prefs.getInt("charging", 0) == 0) {

            // Maps the charging value to button numbers: 0→0, 2→1, 4→2, 5→3, 6→4, 7→5, 8→6, 9→7.
            // Values such as 1, 3 or anything above 9 match no case and leave rotationNumber
            // unchanged.
            rotationNumber = 0;
        }
        if (prefs.getInt("charging", 0) == 2) {
            rotationNumber = 1;

        }
        if (prefs.getInt("charging", 0) == 4) {

            rotationNumber = 2;
        }

        if (prefs.getInt("charging", 0) == 5) {

            rotationNumber = 3;
        }
        if (prefs.getInt("charging", 0) == 6) {
            rotationNumber = 4;
        }
        if (prefs.getInt("charging", 0) == 7) {
            rotationNumber = 5;
        }
        if (prefs.getInt("charging", 0) == 8) {
            rotationNumber = 6;
        }
        if (prefs.getInt("charging", 0) == 9) {
            rotationNumber = 7;
        }
        // TsunagiServiceを開始し、動作中のRotationServiceは停止
        try {
            // Same service sequence as startRotationServices, but it sends rotationNumber instead
            // of selectedButton.
            Intent Tsunagi = new Intent(getApplicationContext(), TsunagiService.class);
            startService(Tsunagi);
        } catch (Exception ee) {
            ee.getStackTrace();
        }
        try {
            Intent CurrentRotation = new Intent(getApplicationContext(), RotationService.class);
            stopService(CurrentRotation);
        } catch (Exception ee) {
            ee.getStackTrace();
        }

        // 新しい回転動作の開始
        Intent Rotation = new Intent(getApplicationContext(), RotationService.class);

        // アプリ別記憶中であることを示すextraを付加
        Rotation.putExtra("app_betsu_tekiyou", true);


        Rotation.putExtra("number", rotationNumber);
        Rotation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(Rotation);

        Intent Notifi = new Intent(getApplicationContext(), NotifiService.class);
        Notifi.putExtra("app_betsu_tekiyou", true);
        Notifi.putExtra("number", rotationNumber);

        Notifi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(Notifi);

    }

    // 保存処理
    public void saveTsunagiSetting() {
        // 以下、選択されたボタンがどの回転かを調べて設定抜き出す
        if (previousButton == 0) {
            // For automatic (0), the stored select_button value is copied, with 2 as the default.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", prefs.getInt("select_button", 2));
            editor.apply();

        }
        // The other cases invert restartWithChargingRotation's table. For example, button 3 stores
        // 5, which maps back to 3. A number above 7 writes nothing and leaves "tsunagi" as it was.
        if (previousButton == 1) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 2);
            editor.apply();
        }
        if (previousButton == 2) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 4);
            editor.apply();
        }
        if (previousButton == 3) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 5);
            editor.apply();
        }
        if (previousButton == 4) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 6);
            editor.apply();
        }
        if (previousButton == 5) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 7);
            editor.apply();
        }
        if (previousButton == 6) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 8);
            editor.apply();
        }
        if (previousButton == 7) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tsunagi", 9);
            editor.apply();
        }
    }

    // フィールド変数
    boolean tsunagiActive = false;
    /**
     * Both start as "test", so the first real package differs from previousPackage. Only the apply
     * methods update previousPackage.
     */
    String previousPackage = "test";
    String currentPackage = "test";

    // イベント発生時にコールバック
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        // 例外対策
        try

        {
            // Reloaded on every event with MODE_MULTI_PROCESS, so values written by other
            // processes are seen by the checks below.
            prefs = getSharedPreferences("rotation_new", MODE_MULTI_PROCESS);
            // ★アクセシビリティによる検出が無効なら早期リターン
            if (!prefs.getBoolean("detect_by_accessibility", true)) {
                // Detection and dousatyuu count as on unless they are stored false, while
                // app_betsu must be stored true.
                return;
            }
            // ★回転制御サービス動作中以外早期リターン
            if (!prefs.getBoolean("dousatyuu", true)) {
                return;
            }
            // ★アプリ別設定無効時早期リターン
            if (!prefs.getBoolean("app_betsu", false)) {
                return;
            }
            // ★ウィンドウ状態変化以外は早期リターン
            if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                return;
            }

            // 前面アクティビティ情報取得
            foregroundActivity = findActivityInfo(new ComponentName(event.getPackageName().toString(), event.getClassName().toString()));
            // Null when the event's class is not an activity known to the package manager. The
            // apply methods run only when it is non-null.
            boolean isApplication = (foregroundActivity != null);

            // On P and later, an event within 400 ms of the previous one counts as a switch only
            // when its package is not the launcher's. A larger gap always counts. Example: last
            // event at 1000 ms and this one at 1300 ms, so the launcher check decides.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // zenkai_timeは前回のイベント時刻の記憶用

                // 前回のイベントから0.4秒以内の場合は、ホームアプリかどうかで判断する
                if ((prefs.getLong("zenkai_time", 0) + 400) >= System.currentTimeMillis()) {

                    // フォアグラウンドアプリ情報が取得できているときのみ取得する
                    if (isApplication) {
                        try {

                            PackageManager packageManager = this.getPackageManager();
                            Intent intent_ = new Intent(Intent.ACTION_MAIN);//限定する対象のインテントの種類を作成
                            intent_.addCategory(Intent.CATEGORY_HOME);//ホームアプリ、すなわちランチャーを示す様にインテントを修飾
                            ResolveInfo resolveInfo = packageManager.resolveActivity(intent_, PackageManager.MATCH_DEFAULT_ONLY);//現在デフォルトとして登録されているランチャーに対する情報を取得
                            homeActivityName = resolveInfo.activityInfo.name;//現在デフォルトとして登録されているランチャを設定
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        if (homeActivityName == null) {
                            homeActivityName = "homeapp";
                        }
                        String currentPagename = foregroundActivity.packageName.toString();

                        if (homeActivityName.contains(currentPagename)) {
                            isOtherApp = false;
                        } else {
                            isOtherApp = true;
                        }
                    }

                    // イベント時刻を記憶
                    SharedPreferences.Editor editor_time = prefs.edit();
                    // The time is stored on both branches, so the 400 ms window runs from the last
                    // event, not from the last switch.
                    editor_time.putLong("zenkai_time", System.currentTimeMillis());
                    editor_time.apply();
                } else {
                    // それ以外の場合は別アプリへの切り替え移動と判断
                    currentPackage = foregroundActivity.packageName.toString();
                    isOtherApp = true;

                    // イベント時刻を記憶
                    SharedPreferences.Editor editor_time = prefs.edit();
                    editor_time.putLong("zenkai_time", System.currentTimeMillis());
                    editor_time.apply();
                }



            } else {
                // Android Pie未満の端末
                isOtherApp = true;

            }

            // ＊＊＊＊＊＊＊別アプリへの切り替え移動時のみ処理を実行＊＊＊＊＊＊＊
            if (isOtherApp) {
                // 実行中のパッケージを調べる
                currentPackage = foregroundActivity.packageName.toString();

                // フォアグラウンドアプリ情報が取得できているときのみ実行
                if (isApplication) {
                    // 回転設定を表す数字を取得しておく
                    previousButton = prefs.getInt("current_rotation_num", 0);

                    // 自動保存ONかOFFか
                    if (prefs.getBoolean("per_app_rotation_auto_save", false)) {
                        //＊＊＊＊自動保存有効時＊＊＊＊
                        applyAutoSaveSettings();
                    } else {
                        //＊＊＊＊自動保存無効時＊＊＊＊
                        applyAppSettings();
                    }

                    // 回転設定を表す数字更新
                    SharedPreferences.Editor editor = prefs.edit();
                    // Lets the next event start from the number applied now. If neither apply
                    // method changed previousButton, the loaded value is written back as it was.
                    editor.putInt("current_rotation_num", previousButton);
                    editor.apply();
                }
            }

        } catch (Exception e) {
            // Any exception during handling ends up here, and the event is dropped.
            e.getStackTrace();
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        // setServiceInfo replaces the service's configuration at runtime and limits delivery to
        // window-state changes, the same type the handler filters for.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // アクセシビリティイベントの種類
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        // アクセシビリティーサービスのフィードバックタイプ
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // FLAG_INCLUDE_NOT_IMPORTANT_VIEWS exists from API 16 on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }

        setServiceInfo(info);
    }

    // 情報を取得するメソッド
    private ActivityInfo findActivityInfo(ComponentName componentName) {
        try {
            // Flags 0 asks for no extra metadata. An unknown component returns null instead of
            // throwing, and the handler reads null as not an application.
            return getPackageManager().getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void onInterrupt() {
    }
}
