/*
 * Shows no screen of its own: onCreate opens the system notification settings for channel
 * my_channel_id_0111111 and then finishes at once. That is the channel PermissionAutobackService
 * posts on, and its notification leads to this activity.
 */
package jp.gartenia.android.rotationcontrolpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

public class NotifiSettingActivity100 extends Activity {

    /**
     * A null ChannelID opens the app-level page instead of a single channel, and both version
     * branches build the same intent. Below API 26 neither branch runs, so the intent has no
     * action, startActivity throws, and the catch in onCreate absorbs the exception.
     */
    public void openNotificationSettings(String ChannelID, Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (ChannelID != null) {
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, ChannelID);
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            }
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ChannelID != null) {
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, ChannelID);
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            }
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        // CLEAR_TASK combined with NEW_TASK replaces any task the settings screen already had.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            openNotificationSettings("my_channel_id_0111111", NotifiSettingActivity100.this);

        } catch (Exception e) {
            e.getStackTrace();
        }
        finish();

    }


}
