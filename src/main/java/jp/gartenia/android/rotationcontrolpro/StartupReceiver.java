/*
 * Reads the "rotation_new" preferences and decides which foreground services to start, for
 * whatever broadcast this receiver is registered to get, since onReceive never checks the action.
 * It first normalizes stored state: it stamps "reviewtime2" on first run, folds notifi_pattern 2
 * into 1, and clears "dousatyuu" once the trial period has passed. It then may start
 * DetectService, then Access or RotationService, and finally NotifiService. The writes use
 * apply(), whose in-memory update is visible at once, so the later reads in the same call see the
 * normalized values.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import util.AccessibilityUtil;

import jp.gartenia.android.rotationcontrol.R;
import jp.gartenia.android.rotationcontrolpro.rotation2.DetectService;
import jp.gartenia.android.rotationcontrolpro.rotation2.NotifiService;
import jp.gartenia.android.rotationcontrolpro.rotation2.RotationService;

public class StartupReceiver extends BroadcastReceiver {
	Context context = null;
	/**
	 * Cleared when accessibility-based detection is wanted but the accessibility service is off;
	 * nothing sets it back to true.
	 */
	boolean startAllowed = true;

	@Override
	public void onReceive(Context mcontext, Intent intent) {
		try {
			context = mcontext;
			final SharedPreferences sharedpreferences = context.getSharedPreferences("rotation_new", Context.MODE_MULTI_PROCESS);
			// Only the first run stores the timestamp, so the trial clock below counts from the
			// first broadcast ever handled.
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
			// Both sides are milliseconds; with a trial_period of N, a reviewtime2 older than N ms
			// clears dousatyuu, and the check below then returns early; on the first run the
			// difference is about 0, so nothing is cleared.
			if (System.currentTimeMillis() - sharedpreferences.getLong("reviewtime2", 0) > Integer.parseInt(context.getString(R.string.trial_period))) {
				SharedPreferences.Editor editor11 = sharedpreferences.edit();
				editor11.putBoolean("dousatyuu", false);
				editor11.apply();
			}

			// Detection via accessibility cannot work while the service is not enabled
			if (sharedpreferences.getBoolean("detect_by_accessibility", true) && sharedpreferences.getBoolean("dousatyuu", true) && sharedpreferences.getBoolean("app_betsu", true) && !AccessibilityUtil.isAccessibilityServiceEnabled(context, "jp.gartenia.android.rotationcontrolpro")) {
				startAllowed = false;
				 }
			// This condition needs detect_by_accessibility false, while the one above needs it
			// true, so starting DetectService never coincides with blocking the start.
			if (sharedpreferences.getBoolean("dousatyuu", true) && sharedpreferences.getBoolean("app_betsu", true) && sharedpreferences.getBoolean("detect_by_accessibility", true) == false ) {
				context.startForegroundService(new Intent(context, DetectService.class));
				}
			// Returning here skips both the rotation step and the notification step.
			if (startAllowed == false) {
				 return; }
			if (!sharedpreferences.getBoolean("dousatyuu", true)) {
				return;
			}
			try {
				// Here app_betsu defaults to false, while the checks above default it to true, so
				// an unset key counts differently in each place. In this branch only Access can
				// start, and only with lock on and accessibility enabled; otherwise nothing
				// starts.
				if (sharedpreferences.getBoolean("app_betsu", false) && sharedpreferences.getBoolean("per_app_rotation_auto_save", false)) {
					if (sharedpreferences.getBoolean("lock", false) && AccessibilityUtil.isAccessibilityServiceEnabled(context, "jp.gartenia.android.rotationcontrolpro")) {
						final Intent i2 = new Intent(context.getApplicationContext(), Access.class);
						i2.putExtra("app_betsu_tekiyou", true);
						i2.putExtra("number", sharedpreferences.getInt("homeapp_select_button", 0));
						i2.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startForegroundService(i2);
					}
				} else {
					// With lock off, RotationService runs directly; with lock on, Access runs
					// instead, but only if the accessibility service is enabled.
					if (sharedpreferences.getBoolean("lock", false) == false) {
						context.startForegroundService(new Intent(context, RotationService.class));
					} else {
						if (AccessibilityUtil.isAccessibilityServiceEnabled(context, "jp.gartenia.android.rotationcontrolpro")) {
							context.startForegroundService(new Intent(context.getApplicationContext(), Access.class));
						}
					}
				}
			} catch (Exception e) {
				// A failure to start is logged and kept inside this try, so the notification step
				// below still runs.
				try {
					Log.w("StartupReceiver", "Failed to start rotation service", e);
				} catch (Exception e8) {
					try {
						e8.getStackTrace();
					} catch (Exception e9) {
					}
				}
			}

			try {
				// The default of 1 means an unset pattern still starts NotifiService; any value
				// other than 1 or 2 skips it.
				if (sharedpreferences.getInt("notifi_pattern", 1) == 1 || sharedpreferences.getInt("notifi_pattern", 1) == 2) {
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
