/*
 * Holds a rotation mode by adding an invisible accessibility overlay window whose layout params
 * carry a requested screenOrientation, with all settings kept in the "rotation_new"
 * SharedPreferences. onStartCommand takes the mode from the "app_betsu_tekiyou" and "number"
 * extras, or else from "select_button". It writes the matching code to "current" and its index to
 * "current_rotation_num", and can change the system auto-rotate setting. onAccessibilityEvent
 * resolves the activity of each window-state change and looks up an index stored under that
 * package name. When that index differs from the previous one, it restarts RotationService or this
 * service with new extras and updates NotifiService. Two numbering schemes meet here: orientation
 * codes 0,2,4,5,6,7,8,9 and indexes 0–7, mapped in that order.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import util.ServiceHelper;

import jp.gartenia.android.rotationcontrol.R;
import jp.gartenia.android.rotationcontrolpro.rotation2.NotifiSettingActivity100;

public class Access extends AccessibilityService {
	String channelId = "my_channel_id_0111111";
	/**
	 * Assigned in onStartCommand and again on every accessibility event; every other method reads
	 * it, so it must be set before any of them run.
	 */
	private SharedPreferences prefs = null;
	/**
	 * Kept so a later stop intent or onDestroy can remove the window; each non-stop start replaces
	 * it with a freshly inflated view.
	 */
	View overlayView = null;
	WindowManager windowManager = null;
	WindowManager.LayoutParams layoutParams = null;
	LayoutInflater inflater = null;
	boolean overlayAllowed = true;
	/**
	 * Only overwritten when an intent arrives, so a sticky restart with a null intent keeps the
	 * value from the previous start.
	 */
	boolean appBetsuApplied = false;
	/**
	 * Index 0–7 from the "number" extra; 0 means fall back to the global "select_button" code.
	 */
	int appBetsuNumber = 0;
	/**
	 * Like appBetsuApplied, this keeps its last value when the intent is null.
	 */
	boolean stopRequested = false;
	Intent settingsIntent;
	NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;
	/**
	 * Index derived from the "charging" code in applyChargingRotation, e.g. charging 6 gives 4.
	 */
	int currentIndex = 0;
	/**
	 * Set when the charging mode is applied instead of the package's mode, which suppresses
	 * applyRotationServices for that event.
	 */
	boolean tsunagiActive = false;
	/**
	 * Package that the package-rotation logic last handled; the initial "test" makes the first
	 * real package count as a change.
	 */
	String lastPackage = "test";
	/**
	 * Index stored under the foreground package name, or 0 when the package has no entry.
	 */
	int packageRotation = 0;
	/**
	 * Index in effect before this event; the per-package methods update it and the event handler
	 * writes it back to "current_rotation_num".
	 */
	int previousRotation = 0;
	ActivityInfo activityInfo;
	String foregroundPackage = "test";
	boolean foregroundReady = true;
	/**
	 * True only when the event passed the 400 ms throttle on API 28+, or always on older APIs.
	 */
	boolean eventPending = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//設定読み込み
		prefs = getSharedPreferences("rotation_new", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		// Runs before the trial check, so the service goes to the foreground on every start, even
		// when the trial has ended.
		startForegroundNotification();
		//トライアル用
		if (System.currentTimeMillis() - prefs.getLong("reviewtime2", 0) > Integer.parseInt(getString(R.string.trial_period))) {
			//期間が終了している場合は、アプリ通知をして終了
			if(!prefs.getBoolean("trial_timeout_message_hyoujizumi", false)){
				// The shown flag is written before TrialService is started, so the notice goes out
				// once; this branch adds no overlay.
				final SharedPreferences.Editor editor2 = prefs.edit();
				editor2.putBoolean("trial_timeout_message_hyoujizumi", true);
				editor2.apply();
				//アプリ通知
				ServiceHelper.startService(this, ".rotation2.TrialService");
			}
		} else {
		//起動時にオーバーレイ許可の確認
		refreshOverlayPermission();
			if(overlayAllowed) {
				//起動時に現在の画面回転設定を保存
				try {
					// The reverse_jikkoutyuu check keeps the auto-rotate value that
					// lockSystemRotation forced to 1 from being saved as the user's value.
					if (hasWriteSettingsPermission()) {
						if (prefs.getBoolean("reverse_jikkoutyuu", false) == false) {
							saveSystemRotation();
						}
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			try {
				//取り出し
				if (intent != null) {
					// An extra of true makes this start only remove the overlay and skip all mode
					// handling below.
					stopRequested = intent.getBooleanExtra("stop_access",false);
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
			//呼び出しキャンセルのときは機能停止
			if (stopRequested == true) {
				try {
					// Removing the view drops its orientation request; if no overlay was ever
					// added, windowManager is null and the catch absorbs the exception.
					windowManager.removeView(overlayView);
				} catch (Exception e) {
					e.getStackTrace();
				}
			} else {
			//呼び出しキャンセルでないときは以下で機能させる
			try {
				//呼び出し元の取り出し
				if (intent != null) {
					appBetsuApplied = intent.getBooleanExtra("app_betsu_tekiyou",false);
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
			inflater = LayoutInflater.from(this);
			// WRAP_CONTENT with the not-focusable and not-touchable flags lets the window hold an
			// orientation without taking input. TYPE_ACCESSIBILITY_OVERLAY is only usable from an
			// accessibility service.
			layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);
			//アプリ別の呼び出しでない場合の設定
			if (appBetsuApplied == false) {
				// Each listed code sets its orientation and echoes the code into "current". A code
				// outside the set, such as 3, leaves screenOrientation at its default and
				// "current" unchanged.
				if(prefs.getInt("select_button",2)==0){
					layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("current", 0);
					editor.apply();
				}
				if(prefs.getInt("select_button",2)==2){
					layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("current", 2);
					editor.apply();
				}
				if(prefs.getInt("select_button",2)==4){
					layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("current", 4);
					editor.apply();
				}
				if(prefs.getInt("select_button",2)==5){
					layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("current", 5);
					editor.apply();
				}
				if(prefs.getInt("select_button",2)==6){
					layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("current", 6);
					editor.apply();
				}
				if(prefs.getInt("select_button",2)==7){
					layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("current", 7);
					editor.apply();
				}
				if(prefs.getInt("select_button",2)==8){
					layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("current", 8);
					editor.apply();
				}
				if(prefs.getInt("select_button",2)==9){
					layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("current", 9);
					editor.apply();
				}
				//システムの自動回転の設定
				try {
					if (hasWriteSettingsPermission()) {
						// Only code 8 (reverse portrait) turns system auto-rotate on; any other
						// code puts back the value saved earlier.
						if (prefs.getInt("select_button",2)==8) {
							//自動回転をオン
							lockSystemRotation();
						} else {
							//固定を戻す　固定機能をONにした時点で画面回転の状態を保存しておきOFF時にその状態に戻す
							restoreSystemRotation();
						}
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
			//呼び出し元がアプリ別のときの設定
			if (appBetsuApplied == true) {
				try {
					//呼び出し元の取り出し
					if (intent != null) {
						// A missing extra defaults to 0, which takes the select_button branch
						// below.
						appBetsuNumber = intent.getIntExtra("number",0);
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
				// Same mapping as the global branch, so a per-app 0 behaves like an ordinary
				// start.
				if (appBetsuNumber == 0) {
					if(prefs.getInt("select_button",2)==0){
						layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
						final SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("current", 0);
						editor.apply();
					}
					if(prefs.getInt("select_button",2)==2){
						layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
						final SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("current", 2);
						editor.apply();
					}
					if(prefs.getInt("select_button",2)==4){
						layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						final SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("current", 4);
						editor.apply();
					}
					if(prefs.getInt("select_button",2)==5){
						layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						final SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("current", 5);
						editor.apply();
					}
					if(prefs.getInt("select_button",2)==6){
						layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
						final SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("current", 6);
						editor.apply();
					}
					if(prefs.getInt("select_button",2)==7){
						layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						final SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("current", 7);
						editor.apply();
					}
					if(prefs.getInt("select_button",2)==8){
						layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
						final SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("current", 8);
						editor.apply();
					}
					if(prefs.getInt("select_button",2)==9){
						layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
						final SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("current", 9);
						editor.apply();
					}
					//システムの自動回転の設定
					try {
						if (hasWriteSettingsPermission()) {
							if (prefs.getInt("select_button",2)==8) {
								//自動回転をオン
								lockSystemRotation();
							} else {
								//固定を戻す　固定機能をONにした時点で画面回転の状態を保存しておきOFF時にその状態に戻す
								restoreSystemRotation();
							}
						}
					} catch (Exception e) {
						e.getStackTrace();
					}
				}
				// Indexes 1–7 map to codes 2,4,5,6,7,8,9 in order; for example, number 3 gives
				// REVERSE_LANDSCAPE and current 5.
				if (appBetsuNumber == 1) {
					layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("current", 2);
					editor.apply();
				}
				if (appBetsuNumber == 2) {
					layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("current", 4);
					editor.apply();
			    }
				if (appBetsuNumber == 3) {
					layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("current", 5);
					editor.apply();
				}
				if (appBetsuNumber == 4) {
					layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("current", 6);
					editor.apply();
				}
				if (appBetsuNumber == 5) {
					layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("current", 7);
					editor.apply();
				}
				if (appBetsuNumber == 6) {
					layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("current", 8);
					editor.apply();
				}
				if (appBetsuNumber == 7) {
					layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("current", 9);
					editor.apply();
				}
				//システムの自動回転の設定
				try {
					if (hasWriteSettingsPermission() && appBetsuNumber != 0) {
						// Per-app number 6 maps to REVERSE_PORTRAIT (current 8), so this check
						// matches the select_button == 8 check used for the global setting: only
						// reverse portrait turns system auto-rotate on, and every other number
						// from 1 to 7 restores the saved value. Number 0 is handled above.
						if (appBetsuNumber == 6) {
							//自動回転をオン
							lockSystemRotation();
						} else {
							//固定を戻す　固定機能をONにした時点で画面回転の状態を保存しておきOFF時にその状態に戻す
							restoreSystemRotation();
						}
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
			// With this gravity and WRAP_CONTENT, the window sits in the bottom-start corner.
			layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
			// オーバーレイのビューをインスタンス化
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			overlayView = inflater.inflate(R.layout.rotation, null);
			try {
				if (overlayView != null) {
					// If addView throws, the remaining steps in this try are skipped and the catch
					// clears "lock" instead.
					windowManager.addView(overlayView, layoutParams);
				}
				final SharedPreferences.Editor editor = prefs.edit();
				// Converts the "current" code back to an index, e.g. current 5 becomes 3. A
				// missing "current" reads as 2 and becomes 1.
				if(prefs.getInt("current",2)==0) {
					editor.putInt("current_rotation_num", 0);
				}
				if(prefs.getInt("current",2)==2) {
					editor.putInt("current_rotation_num", 1);
				}
				if(prefs.getInt("current",2)==4) {
					editor.putInt("current_rotation_num", 2);
				}
				if(prefs.getInt("current",2)==5) {
					editor.putInt("current_rotation_num", 3);
				}
				if(prefs.getInt("current",2)==6) {
					editor.putInt("current_rotation_num", 4);
				}
				if(prefs.getInt("current",2)==7) {
					editor.putInt("current_rotation_num", 5);
				}
				if(prefs.getInt("current",2)==8) {
					editor.putInt("current_rotation_num", 6);
				}
				if(prefs.getInt("current",2)==9) {
					editor.putInt("current_rotation_num", 7);
				}
				// After this apply, a handler clears "kirikaetyuu" 500 ms later; that clearing
				// only happens when the overlay step did not throw.
				editor.apply();
				//0.5秒後に切り替え中の状態を解除
				new Handler().postDelayed(this::clearSwitchingFlag, 500);
			} catch (Exception e) {
				//オーバーレイを追加できなかった場合はlockを解除
				final SharedPreferences.Editor editor2 = prefs.edit();
				// Clearing "lock" makes the next applyRotationServices or applyChargingRotation
				// route through RotationService instead of restarting this service.
				editor2.putBoolean("lock", false);
				editor2.apply();
				e.getStackTrace();
			}
			}
			} else {
				try{
					// Without overlay permission, no overlay is added; the user only sees this
					// toast.
					Toast.makeText(getApplicationContext(), getString(R.string.te0),Toast.LENGTH_LONG).show();
				}catch (Exception e) {
					e.getStackTrace();
				}
			} //overlay許可ok
		}

		// START_STICKY lets the system restart the service with a null intent, which is why every
		// extra read is guarded.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// notificationBuilder is only null if startForegroundNotification has never finished,
			// so this reruns it.
			if(notificationBuilder == null){
				//再実行
				startForegroundNotification();
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		/** 常駐を解除*/
		try {
			windowManager.removeView(overlayView);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	@Override
	public void onInterrupt(){

	}

	//アクセシビリティの構成定義
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		 // Replaces the service info at runtime so only window-state changes are delivered.
		 AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		 // アクセシビリティ イベントタイプ
		 info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
		 // アクセシビリティのフィードバックタイプ
		 info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		 // アクセシビリティ サービス フラグ
		 info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
		 setServiceInfo(info);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		// Any exception in the handler, including a null package or class name, ends the handling
		// of that event silently.
		try {
		//設定ファイル読み込み
		prefs = getSharedPreferences("rotation_new", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
			//検知方法がアクセシビリティである場合
			if (prefs.getBoolean("detect_by_accessibility",true)) {
				//稼働中かつアプリ別オンの場合
				if ((prefs.getBoolean("dousatyuu", true)&& prefs.getBoolean("app_betsu",false))) {
					//ウィンドウ状態変化イベントの場合
					if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
						//アクティビティであれば実行
						boolean act;
						// resolveActivityInfo returns null when the package manager has no
						// activity with this package and class name, so non-activity windows give
						// act = false.
						activityInfo = resolveActivityInfo(new ComponentName(event.getPackageName().toString(), event.getClassName().toString()));
						act = activityInfo != null;
						eventPending = false;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						// Accepts at most one event per 400 ms. If the last accepted event was at
						// 10,000 ms, one at 10,300 fails because 10,400 is not less than 10,300,
						// and zenkai_time stays unchanged.
						if (prefs.getLong("zenkai_time", 0) + 400 < System.currentTimeMillis()) {
							//前回実行から0.4秒以上経過で実行
							foregroundPackage = activityInfo.packageName;
							eventPending = true;
							final SharedPreferences.Editor editor = prefs.edit();
							editor.putLong("zenkai_time", System.currentTimeMillis());
							editor.apply();
						}
						} else {
							// Below API 28, every event passes without throttling.
							eventPending = true;
						}
						if (eventPending) {
							//アクティビティのときのみパッケージ名を更新
							if (activityInfo != null) {
								foregroundPackage = activityInfo.packageName;
							}
							Log.v("log_check", "fore_app : " + foregroundPackage);
							//続いて実行可能に
							foregroundReady = true;
							//アプリのアクティビティのときのみ実行
							if (act == true) {
								// The package is stored before the per-package methods run,
								// because they copy "current_package_name" into
								// "previous_package_name". The previous index is then read from
								// "current_rotation_num".
								final SharedPreferences.Editor editor = prefs.edit();
								editor.putString("current_package_name", foregroundPackage);
								editor.apply();
								//先に前回の角度を取得
								previousRotation = prefs.getInt("current_rotation_num", 0);
								//アプリ別角度更新を行う設定がONのときは
								if (prefs.getBoolean("per_app_rotation_auto_save", false)) {
									// The auto-save variant also records "current_app_name" and,
									// for an unchanged package, reloads its stored index.
									applyPackageRotationAutoSave();
								} else {
									applyPackageRotation();
								}
								//続いて事後処理
								final SharedPreferences.Editor editor2 = prefs.edit();
								// Persists the index the per-package method ended with, so the
								// next event compares against it.
								editor2.putInt("current_rotation_num", previousRotation);
								editor2.apply();
							}
						}
					}
				}
			}
		} catch(Exception e){
			e.getStackTrace();
		}
	}

	private ActivityInfo resolveActivityInfo(ComponentName component) {
		ActivityInfo activity = null;
		try {
			activity = getPackageManager().getActivityInfo(component, 0);
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return activity;
	}

	public void startForegroundNotification() {
		// Creating a channel with an existing id is allowed, so repeated calls reuse the same
		// channel.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel mChannel = new NotificationChannel(channelId, getString(R.string.ff2),
				NotificationManager.IMPORTANCE_DEFAULT);
		mChannel.setDescription(getString(R.string.ff3));
		mChannel.enableLights(false);
		mChannel.setLightColor(Color.RED);
		mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
		mChannel.enableVibration(false);
		mChannel.setShowBadge(false);
		notificationManager.createNotificationChannel(mChannel);
		// 通知
		try {
			notificationBuilder = null;
			settingsIntent = null;
		} catch (Exception e) {
			e.getStackTrace();
		}
		notificationBuilder = new NotificationCompat.Builder(this, channelId);
		notificationBuilder.p(0); // 通知の時間、システムが通知を表示する時間を設定。
		notificationBuilder.n(R.drawable.small_button_icon); // 通知のアイコン
		notificationBuilder.m(0); // 通知の優先順位
		notificationBuilder.h(getString(R.string.ff4)); // 通知のタイトル
		notificationBuilder.g(getString(R.string.ff5)); // 通知のテキスト、1行だけ。
		settingsIntent = new Intent(getApplicationContext(), NotifiSettingActivity100.class);
		// PendingIntent needs a mutability flag on newer platform levels; FLAG_IMMUTABLE fixes the
		// settings intent as built.
		PendingIntent settingsPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, PendingIntent.FLAG_IMMUTABLE);
		notificationBuilder.f(settingsPendingIntent);
		// The same notification id is used on every call, so the foreground notification is
		// replaced rather than duplicated.
		startForeground(111111, notificationBuilder.a());
	}

	//オーバーレイの許可を確認
	public void refreshOverlayPermission(){
		try {
			// If canDrawOverlays throws, overlayAllowed keeps its previous value, which starts as
			// true.
			overlayAllowed = Settings.canDrawOverlays(this);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	//システム設定の書き込み許可を確認
	private boolean hasWriteSettingsPermission() {
		// True only when the app may change Settings.System values, which the auto-rotate methods
		// need.
		return Settings.System.canWrite(this);
	}

	private void clearSwitchingFlag() {
		//切り替え処理中の状態を解除
		final SharedPreferences.Editor editor = prefs.edit();
		// Scheduled 500 ms after the overlay is added in onStartCommand.
		editor.putBoolean("kirikaetyuu", false);
		editor.apply();
	}

	// 画面回転状態をsharedpreferencesに保存
	private void saveSystemRotation() {
		try {
			final SharedPreferences.Editor editor = prefs.edit();
			// A missing system value is saved as 0.
			editor.putInt("accelerometer_rotation", Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
			editor.apply();
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	// 保存された画面回転設定に戻す
	private void restoreSystemRotation() {
		try {
			final SharedPreferences.Editor editor2 = prefs.edit();
			// Clearing the flag first lets the next lockSystemRotation or onStartCommand save a
			// fresh user value.
			editor2.putBoolean("reverse_jikkoutyuu", false);
			editor2.apply();
		} catch (Exception e) {
			e.getStackTrace();
		}
		try {
			// Writes back the saved value; if nothing was saved, 0 is written and auto-rotate ends
			// up off.
			Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, prefs.getInt("accelerometer_rotation", 0));
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	// システム画面回転の状態を保存し自動回転をオンにする
	private void lockSystemRotation() {
		// The current ACCELEROMETER_ROTATION value is saved and reverse_jikkoutyuu is set before
		// auto-rotate is forced to 1, so restoreSystemRotation can put back the user's value and
		// neither onStartCommand nor a second call here will re-save the forced 1.
		try {
			final SharedPreferences.Editor editor = prefs.edit();
			if (prefs.getBoolean("reverse_jikkoutyuu", false) == false) {
				editor.putInt("accelerometer_rotation", Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
			}
			editor.putBoolean("reverse_jikkoutyuu", true);
			editor.apply();
			// 自動回転をオンに
			Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/** 回転設定を適用 */
	public void applyRotationServices() {
			try {
				// TsunagiService is started before the mode switch in both lock states.
				ServiceHelper.startService(this, ".rotation2.TsunagiService");
			} catch (Exception e) {
				e.getStackTrace();
			}
			//呼び出し
			if (prefs.getBoolean("lock", false) == false) {
				try {
					ServiceHelper.stopService(this, ".rotation2.RotationService");
				} catch (Exception e) {
					e.getStackTrace();
				}
			} else {
				//ロック時は現在のサービスを終了
				try {
					// The stop intent removes the current overlay before the next start replaces
					// overlayView; otherwise the old window would stay without a reference to it.
					Intent intent = new Intent(getApplicationContext(), Access.class);
					intent.putExtra("stop_access", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startService(intent);
				} catch (Exception e3) {
					e3.getStackTrace();
				}
			}
			//実行
			if (prefs.getBoolean("lock", false) == false) {
				// The number passed is packageRotation, an index 0–7 that onStartCommand maps to
				// an orientation code.
				ServiceHelper.startServiceWithExtras(this, ".rotation2.RotationService",
						"app_betsu_tekiyou", true, "number", packageRotation);
			} else {
				Intent intent = new Intent(getApplicationContext(), Access.class);
				intent.putExtra("app_betsu_tekiyou", true);
				intent.putExtra("number", packageRotation);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(intent);
			}
			// NotifiService gets the same index whichever path applied the mode.
			ServiceHelper.startServiceWithExtras(this, ".rotation2.NotifiService",
					"app_betsu_tekiyou", true, "number", packageRotation);
	}

	/** 充電時の回転設定を適用 */
	public void applyChargingRotation() {
		//充電時の設定値を番号に変換
		if (prefs.getInt("charging", 0) == 0) {
			// Same code-to-index table as in onStartCommand. An unlisted charging code leaves
			// currentIndex at its previous value.
			currentIndex = 0;
		}
		if (prefs.getInt("charging", 0) == 2) {
			currentIndex = 1;
		}
		if (prefs.getInt("charging", 0) == 4) {
			currentIndex = 2;
		}
		if (prefs.getInt("charging", 0) == 5) {
			currentIndex = 3;
		}
		if (prefs.getInt("charging", 0) == 6) {
			currentIndex = 4;
		}
		if (prefs.getInt("charging", 0) == 7) {
			currentIndex = 5;
		}
		if (prefs.getInt("charging", 0) == 8) {
			currentIndex = 6;
		}
		if (prefs.getInt("charging", 0) == 9) {
			currentIndex = 7;
		}
		try {
			ServiceHelper.startService(this, ".rotation2.TsunagiService");
		} catch (Exception e) {
			e.getStackTrace();
		}
		// As in applyRotationServices, a locked state first removes this service's overlay and
		// then restarts it with the charging index.
		if (prefs.getBoolean("lock", false) == true) {
			//ロック時は現在のサービスを終了
			try {
				Intent intent = new Intent(getApplicationContext(), Access.class);
				intent.putExtra("stop_access", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(intent);
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
		if (prefs.getBoolean("lock", false) == false) {
			ServiceHelper.startServiceWithExtras(this, ".rotation2.RotationService",
					"app_betsu_tekiyou", true, "number", currentIndex);
		} else {
			Intent intent = new Intent(getApplicationContext(), Access.class);
			intent.putExtra("app_betsu_tekiyou", true);
			intent.putExtra("number", currentIndex);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(intent);
		}
		ServiceHelper.startServiceWithExtras(this, ".rotation2.NotifiService",
				"app_betsu_tekiyou", true, "number", currentIndex);
	}

	/** アプリ別設定があるならそれを適用*/
	private void applyPackageRotation() {
		String currentPackageName;
		// 前回からフォアグラウンドアプリが変化した場合にのみ実施
		if (!lastPackage.equals(foregroundPackage)) {
			//アプリ別実行中の状態を解除
			if (prefs.getBoolean("app_betsu_jikkoutyuu", false) == true) {
				// Leaving a package ends its app_betsu state; the state is set again below only if
				// the new package has a non-zero index.
				final SharedPreferences.Editor editor4 = prefs.edit();
				editor4.putBoolean("app_betsu_jikkoutyuu", false);
				editor4.apply();
			}
			// lastPackage is updated before the lookup, so further events from the same package do
			// nothing here. The stored index is read using the package name itself as the key.
			lastPackage = foregroundPackage;
			// 今のアプリのアプリ別設定がある場合
			if (prefs.contains(foregroundPackage)) {
				// アプリ別の角度を取得
				packageRotation = prefs.getInt(foregroundPackage,0);
				//前回から角度が変化しているなら下記
				if (previousRotation != packageRotation) {
					// onAccessibilityEvent has already stored the new package under
					// "current_package_name", so "previous_package_name" becomes the new package.
					// The else-if below therefore stays false until the package changes again.
					currentPackageName = prefs.getString("current_package_name", "test");
					final SharedPreferences.Editor editor2 = prefs.edit();
					editor2.putString("previous_package_name", currentPackageName);
					editor2.apply();
					//前回の角度をtsunagiに保存
					saveRotationState();
					// This index is what onAccessibilityEvent then writes to
					// "current_rotation_num".
					previousRotation = packageRotation;
					//前回の値を保存した直後に今の値を代入
					if (previousRotation!=0) {
						// A zero index leaves app_betsu_jikkoutyuu false, so the charging check
						// below may take over.
						final SharedPreferences.Editor editor4 = prefs.edit();
						editor4.putBoolean("app_betsu_jikkoutyuu", true);
						editor4.apply();
					}
					// Example: the package index is 0, charging is 4, current is 2 and jyuudentyuu
					// is true. Then tsunagi becomes 2 and applyChargingRotation runs with index 2,
					// skipping applyRotationServices.
					tsunagiActive = false;
					//アプリ別実行中でなく、充電中で充電時の設定が現在と違う場合は充電時の設定を適用
					if (!prefs.getBoolean("app_betsu_jikkoutyuu", false)){
						if (prefs.getInt("charging", 0) != 0) {
							if (prefs.getInt("charging", 0) != prefs.getInt("current", 2)) {
								if (prefs.getBoolean("jyuudentyuu", false) == true) {
									tsunagiActive = true;
									final SharedPreferences.Editor editor = prefs.edit();
									editor.putInt("tsunagi", prefs.getInt("current", 2));
									editor.apply();
									applyChargingRotation();
								}
							}
						}
					}
					//充電時の設定を適用した場合はアプリ別を適用しない
					if(tsunagiActive == false) {
						//実際に実行
						applyRotationServices();
					}
				}
				//前回と同じ角度でパッケージ名が変わった場合は通知のみ更新
				else if(!prefs.getString("previous_package_name", "test_pre").equals(prefs.getString("current_package_name", "test"))){
					// Same index but a different package: only the notification is refreshed and
					// the mode is left as it is.
					currentPackageName = prefs.getString("current_package_name", "test");
					final SharedPreferences.Editor editor3 = prefs.edit();
					editor3.putString("previous_package_name", currentPackageName);
					editor3.apply();
					ServiceHelper.startServiceWithExtras(this, ".rotation2.NotifiService",
							"app_betsu_tekiyou", true, "number", packageRotation);
				}
			} else {
				//アプリ別設定がない場合は0
				packageRotation =0;
				// A package without an entry is treated as index 0. Unlike the branch above,
				// app_betsu_jikkoutyuu is never set here.
				if (previousRotation != packageRotation) {
					currentPackageName = prefs.getString("current_package_name", "test");
					final SharedPreferences.Editor editor2 = prefs.edit();
					editor2.putString("previous_package_name", currentPackageName);
					editor2.apply();
					//前回の角度をtsunagiに保存
					saveRotationState();
					previousRotation = packageRotation;
					tsunagiActive = false;
					//アプリ別実行中でなく、充電中で充電時の設定が現在と違う場合は充電時の設定を適用
					if (!prefs.getBoolean("app_betsu_jikkoutyuu", false)){
						if (prefs.getInt("charging", 0) != 0) {
							if (prefs.getInt("charging", 0) != prefs.getInt("current", 2)) {
								if (prefs.getBoolean("jyuudentyuu", false) == true) {
									tsunagiActive = true;
									final SharedPreferences.Editor editor = prefs.edit();
									editor.putInt("tsunagi", prefs.getInt("current", 2));
									editor.apply();
									applyChargingRotation();
								}
							}
						}
					}
					//充電時の設定を適用した場合はアプリ別を適用しない
					if(tsunagiActive == false) {
						//実際に実行
						applyRotationServices();
					}
				}
				//前回と同じ角度でパッケージ名が変わった場合は通知のみ更新
				else if(!prefs.getString("previous_package_name", "test_pre").equals(prefs.getString("current_package_name", "test"))){
					currentPackageName = prefs.getString("current_package_name", "test");
					final SharedPreferences.Editor editor3 = prefs.edit();
					editor3.putString("previous_package_name", currentPackageName);
					editor3.apply();
					ServiceHelper.startServiceWithExtras(this, ".rotation2.NotifiService",
							"app_betsu_tekiyou", true, "number", packageRotation);
				}
			}
		}
	}

	/** 今のアプリ名を保存しつつ、アプリ別設定があるならそれを適用*/
	private void applyPackageRotationAutoSave() {
		//先に設定保存
		final SharedPreferences.Editor editor = prefs.edit();
		// Written on every call, including repeated events from the same package.
		editor.putString("current_app_name", foregroundPackage);
		editor.apply();
		// 前回からフォアグラウンドアプリが変化した場合にのみ実施
		if (!lastPackage.equals(foregroundPackage)) {
			//アプリ別実行中の状態を解除
			if (!prefs.getBoolean("app_betsu_jikkoutyuu", false) == false) {
				// The double negation is true exactly when app_betsu_jikkoutyuu is true, matching
				// the check in applyPackageRotation.
				final SharedPreferences.Editor editor4 = prefs.edit();
				editor4.putBoolean("app_betsu_jikkoutyuu", false);
				editor4.apply();
			}
			lastPackage = foregroundPackage;
			// 今のアプリのアプリ別設定がある場合
			if (prefs.contains(foregroundPackage)) {
				// アプリ別の角度を取得
				packageRotation = prefs.getInt(foregroundPackage, 0);
				//アプリ別角度が0の場合はselect_buttonを0にする
				if (packageRotation==0) {
					// Setting select_button to 0 makes saveRotationState and a later global start
					// use code 0 (UNSPECIFIED).
					final SharedPreferences.Editor editor2 = prefs.edit();
					editor2.putInt("select_button", 0);
					editor2.apply();
				}
				//前回から角度が変化しているなら下記
				if (previousRotation != packageRotation) {
					String currentPackageName = prefs.getString("current_package_name", "test");
					final SharedPreferences.Editor editor2 = prefs.edit();
					editor2.putString("previous_package_name", currentPackageName);
					editor2.apply();
					//前回の角度をtsunagiに保存
					saveRotationState();
					previousRotation = packageRotation;
					//前回の値を保存した直後に今の値を代入
					final SharedPreferences.Editor editor4 = prefs.edit();
					// Because the flag is set just before the charging check, that check sees true
					// and applyRotationServices runs whenever the index changed.
					editor4.putBoolean("app_betsu_jikkoutyuu", true);
					editor4.apply();
					tsunagiActive = false;
					//アプリ別実行中でなく、充電中で充電時の設定が現在と違う場合は充電時の設定を適用
					if (!prefs.getBoolean("app_betsu_jikkoutyuu", false)){
						if (prefs.getInt("charging", 0) != 0) {
							if (prefs.getInt("charging", 0) != prefs.getInt("current", 2)) {
								if (prefs.getBoolean("jyuudentyuu", false) == true) {
									tsunagiActive = true;
									final SharedPreferences.Editor editor6 = prefs.edit();
									editor6.putInt("tsunagi", prefs.getInt("current", 2));
									editor6.apply();
									applyChargingRotation();
								}
							}
						}
					}
					//充電時の設定を適用した場合はアプリ別を適用しない
					if(tsunagiActive == false) {
						//実際に実行
						applyRotationServices();
					}
				}
				//前回と同じ角度でパッケージ名が変わった場合は通知のみ更新
				else if(!prefs.getString("previous_package_name", "test_pre").equals(prefs.getString("current_package_name", "test"))){
					// Same notification-only refresh as in applyPackageRotation when only the
					// package name changed.
					String currentPackageName = prefs.getString("current_package_name", "test");
					final SharedPreferences.Editor editor2 = prefs.edit();
					editor2.putString("previous_package_name", currentPackageName);
					editor2.apply();
					ServiceHelper.startServiceWithExtras(this, ".rotation2.NotifiService",
							"app_betsu_tekiyou", true, "number", packageRotation);
				}
			}
		}
		//同じアプリの場合はアプリ別の角度を前回の角度とする
		else if (prefs.contains(foregroundPackage)) {
			// For the same package, the stored index replaces the one read from
			// "current_rotation_num". A package without an entry keeps the read value, and nothing
			// is started for it on a change.
			previousRotation = prefs.getInt(foregroundPackage, 0);
		}
	}

	/** 前回の角度をtsunagiに保存*/
	public void saveRotationState() {
		// Converts the previous index back to a code for "tsunagi", e.g. index 3 gives 5. Index 0
		// copies select_button, which defaults to 2.
		if (previousRotation == 0) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("tsunagi", prefs.getInt("select_button", 2));
			editor.apply();
		}
		if (previousRotation == 1) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("tsunagi", 2);
			editor.apply();
		}
		if (previousRotation == 2) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("tsunagi", 4);
			editor.apply();
		}
		if (previousRotation == 3) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("tsunagi", 5);
			editor.apply();
		}
		if (previousRotation == 4) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("tsunagi", 6);
			editor.apply();
		}
		if (previousRotation == 5) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("tsunagi", 7);
			editor.apply();
		}
		if (previousRotation == 6) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("tsunagi", 8);
			editor.apply();
		}
		if (previousRotation == 7) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("tsunagi", 9);
			editor.apply();
		}

		//トライアル用
		if (System.currentTimeMillis() - prefs.getLong("reviewtime2", 0) > Integer.parseInt(getString(R.string.trial_period))) {
			//期間が終了している場合は、アプリ通知をして終了
			if(!prefs.getBoolean("trial_timeout_message_hyoujizumi", false)){
				// Same one-time trial notice as in onStartCommand, checked here on each rotation
				// change.
				final SharedPreferences.Editor editor2 = prefs.edit();
				editor2.putBoolean("trial_timeout_message_hyoujizumi", true);
				editor2.apply();
				//アプリ通知
				ServiceHelper.startService(this, ".rotation2.TrialService");
			}
		}
	}
}
