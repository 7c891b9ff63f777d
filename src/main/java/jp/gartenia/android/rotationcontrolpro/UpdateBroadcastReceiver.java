/*
 * Repeats the startup sequence of preference normalization and service starts, but only when the
 * broadcast action is ACTION_MY_PACKAGE_REPLACED, so services come back after this app has been
 * updated. The steps follow a set order: it stamps "reviewtime2" if it is absent, turns
 * notifi_pattern 2 into 1, and clears "dousatyuu" after the trial period. It then gates on the
 * accessibility service, optionally starts DetectService, and starts Access or RotationService and
 * then NotifiService. Failures in the rotation and notification steps are caught separately, so
 * one does not stop the other.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import util.AccessibilityUtil;

import jp.gartenia.android.rotationcontrol.R;
import jp.gartenia.android.rotationcontrolpro.rotation2.DetectService;
import jp.gartenia.android.rotationcontrolpro.rotation2.NotifiService;
import jp.gartenia.android.rotationcontrolpro.rotation2.RotationService;

public class UpdateBroadcastReceiver extends BroadcastReceiver {
	Context context;
	/**
	 * Goes false only when accessibility detection is required but the service is disabled; it is
	 * never reset.
	 */
	boolean startAllowed = true;

	@Override
	public void onReceive(Context mcontext, Intent intent) {
		// Any other action is ignored entirely, so no preference is touched.
		if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
			try {
				context = mcontext;
				final SharedPreferences sharedpreferences = context.getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
				if (!sharedpreferences.contains("reviewtime2")) {
					SharedPreferences.Editor editor11 = sharedpreferences.edit();
					editor11.putLong("reviewtime2", System.currentTimeMillis());
					editor11.apply();
				}
				if (sharedpreferences.getInt("notifi_pattern", 1) == 2) {
					SharedPreferences.Editor editor11 = sharedpreferences.edit();
					editor11.putInt("notifi_pattern", 1);
					editor11.apply();
				}
				// The trial_period resource is parsed as milliseconds; if reviewtime2 is older
				// than that, dousatyuu becomes false and the check below returns before any
				// rotation or notification service starts.
				if (System.currentTimeMillis() - sharedpreferences.getLong("reviewtime2", 0) > Integer.parseInt(context.getString(R.string.trial_period))) {
					SharedPreferences.Editor editor11 = sharedpreferences.edit();
					editor11.putBoolean("dousatyuu", false);
					editor11.apply();
				}

				// Detection via accessibility cannot work while the service is not enabled
				if (sharedpreferences.getBoolean("detect_by_accessibility", true) && sharedpreferences.getBoolean("dousatyuu", true) && sharedpreferences.getBoolean("app_betsu", true) && !AccessibilityUtil.isAccessibilityServiceEnabled(context, "jp.gartenia.android.rotationcontrolpro")) {
					startAllowed = false;
				 }
				// DetectService covers the case where detect_by_accessibility is false, the exact
				// opposite of the blocking check above, so it can start even though later steps
				// may return.
				if (sharedpreferences.getBoolean("dousatyuu", true) && sharedpreferences.getBoolean("app_betsu", true) && sharedpreferences.getBoolean("detect_by_accessibility", true) == false) {
					context.startForegroundService(new Intent(context, DetectService.class));
				}
				// Stopping here leaves both the rotation and notification services unstarted.
				if (startAllowed == false) {
					 return;
				}
				if (!sharedpreferences.getBoolean("dousatyuu", true)) {
					return;
				}
				try {
					// With app_betsu and per_app_rotation_auto_save both set, only Access may
					// start, carrying the homeapp_select_button index (default 0); if lock is off
					// or accessibility is disabled, nothing starts.
					if (sharedpreferences.getBoolean("app_betsu", false) && sharedpreferences.getBoolean("per_app_rotation_auto_save", false)) {
						if (sharedpreferences.getBoolean("lock", false) && AccessibilityUtil.isAccessibilityServiceEnabled(context, "jp.gartenia.android.rotationcontrolpro")) {
							final Intent i2 = new Intent(context.getApplicationContext(), Access.class);
							i2.putExtra("app_betsu_tekiyou", true);
							i2.putExtra("number", sharedpreferences.getInt("homeapp_select_button", 0));
							i2.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startForegroundService(i2);
						}
					} else {
						// With lock off, RotationService is used; with lock on, Access starts only
						// when the accessibility service is enabled.
						if (sharedpreferences.getBoolean("lock", false) == false) {
							context.startForegroundService(new Intent(context, RotationService.class));
						} else {
							if (AccessibilityUtil.isAccessibilityServiceEnabled(context, "jp.gartenia.android.rotationcontrolpro")) {
								context.startForegroundService(new Intent(context.getApplicationContext(), Access.class));
							}
						}
					}
				} catch (Exception e) {
					// Unlike the startup receiver, this step does not log the failure; execution
					// continues to the notification step.
					try {
						e.getStackTrace();
					} catch (Exception e8) {
						try {
							e8.getStackTrace();
						} catch (Exception e9) {
						}
					}
				}

				try {
					// Patterns 1 and 2 both start NotifiService, and an unset key counts as 1.
					if (sharedpreferences.getInt("notifi_pattern", 1) == 1 || sharedpreferences.getInt("notifi_pattern", 1) == 2) {
						// The per-app case passes the same extras that Access gets, so the
						// notification service knows which home-app slot applies.
						if (sharedpreferences.getBoolean("app_betsu", false) && sharedpreferences.getBoolean("per_app_rotation_auto_save", false)) {
							final Intent i2 = new Intent(context, NotifiService.class);
							i2.putExtra("app_betsu_tekiyou", true);
							i2.putExtra("number", sharedpreferences.getInt("homeapp_select_button", 0));
							i2.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startForegroundService(i2);

						} else {
							context.startForegroundService(new Intent(context, NotifiService.class));
						}
					}
				} catch (Exception e) {
					try {
						e.getStackTrace();
					} catch (Exception e8) {
						try {
							e8.getStackTrace();
						} catch (Exception e9) {
						}
					}
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	}
}
