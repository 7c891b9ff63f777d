/*
 * Callback contract that receives a broadcast's context and intent from ReceiverDispatcher.
 */
package jp.gartenia.android.rotationcontrol.callback;

import android.content.Context;
import android.content.Intent;

public interface IntentCallback {
    void handleIntent(Context context, Intent intent);
}
