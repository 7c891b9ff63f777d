/*
 * Creates one MyReceiver when the application process starts, registers it through
 * ReceiverRegistrar and keeps the returned receiver in a field.
 */
package jp.gartenia.android.rotationcontrolpro.utils;

import android.app.Application;
import android.content.BroadcastReceiver;

import receiver.ReceiverRegistrar;

public class AppController extends Application {
    private BroadcastReceiver receiver;
    MyReceiver powerReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        powerReceiver = new MyReceiver();
        receiver = ReceiverRegistrar.of(powerReceiver).register(this);
    }
}
