package jp.gartenia.android.rotationcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands screen on/off broadcasts to its Callback: SCREEN_ON calls onSelected (polling resumes),
 * SCREEN_OFF calls onCancelled (polling pauses).
 */
public class ScreenReceiver extends BroadcastReceiver {
    private final Callback callback;

    public ScreenReceiver(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            callback.onSelected();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            callback.onCancelled();
        }
    }
}
