/*
 * Opens the system notification settings for the channel that PermissionAutobackService creates,
 * then closes at once. That service's notification on API 26+ sets this activity as its tap
 * target.
 */
package jp.gartenia.android.rotationcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class NotifiSettingActivity100 extends Activity {

	// 設定画面の表示
	public void openChannelSettings(String channelId, Context context) {
		Intent i = new Intent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (channelId != null) {
				i.setAction(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
				i.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, channelId);
			} else {
				i.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			}
			i.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (channelId != null) {
				i.setAction(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
				i.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, channelId);
			} else {
				i.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			}
			i.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
		} 
		context.startActivity(i);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// The id matches PermissionAutobackService's channelId. Any exception from opening
			// settings is caught and logged, and finish still runs.
			openChannelSettings("my_channel_id_0111111",NotifiSettingActivity100.this);
		}catch(Exception e)
		{Log.e("NotifiSettingActivity100", "Could not open notification settings", e);}
        finish();
	}
}
