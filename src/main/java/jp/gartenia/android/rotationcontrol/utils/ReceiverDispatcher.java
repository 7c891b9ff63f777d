/*
 * Forwards intents to the IntentCallback held in a static field, reading it once so a concurrent
 * change cannot null it mid-call.
 */
package jp.gartenia.android.rotationcontrol.utils;

import android.content.Context;
import android.content.Intent;

import jp.gartenia.android.rotationcontrol.callback.IntentCallback;

public class ReceiverDispatcher {
    public static IntentCallback callback;

    public static void dispatch(Context context, Intent intent) {
        IntentCallback current = callback;
        if(current != null) {
            current.handleIntent(context, intent);
        }
    }
}
