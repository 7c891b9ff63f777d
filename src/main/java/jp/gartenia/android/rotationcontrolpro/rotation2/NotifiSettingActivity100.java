/*
 * Opens the system notification settings for channel "my_channel_id_0111111" and finishes at once,
 * so it shows no screen of its own.
 */
package jp.gartenia.android.rotationcontrolpro.rotation2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

public class NotifiSettingActivity100 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			openChannelSettings("my_channel_id_0111111", this);
		}catch (Exception e) {e.getStackTrace();}
		finish();

	}

	/**
	 * With a channel id the intent targets that channel's page; with null it targets the app-wide
	 * notification page. The package extra is added in both cases. From API 28 the Settings
	 * constants name the extras, and below it the extra keys are written as literal strings.
	 */
	public void openChannelSettings(String channelId, Context context) {
		Intent intent = new Intent();
		final int apiLevel = android.os.Build.VERSION.SDK_INT;
		if (apiLevel >= android.os.Build.VERSION_CODES.P) {
			if (channelId != null) {
				intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
				intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
			} else {
				intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			}
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
		} else {
			if (channelId != null) {
				intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
				intent.putExtra("android.provider.extra.CHANNEL_ID", channelId);
			} else {
				intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			}
			intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
		}
		// NEW_TASK lets the call work from any Context, not only an Activity; CLEAR_TASK clears
		// the task the settings screen opens in.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// If no activity handles the intent this throws, and onCreate catches it before finishing.
		context.startActivity(intent);
	}
}
