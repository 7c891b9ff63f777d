/*
 * Application subclass that, when the process starts, builds a MyReceiver and registers it on the
 * application context through ReceiverRegistrar.
 */
package jp.gartenia.android.rotationcontrol.utils;

import android.app.Application;

import jp.gartenia.android.rotationcontrol.registrar.ReceiverRegistrar;

public class AppController extends Application {
    MyReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new MyReceiver();
        ReceiverRegistrar.of(receiver).register(this);
    }
}
