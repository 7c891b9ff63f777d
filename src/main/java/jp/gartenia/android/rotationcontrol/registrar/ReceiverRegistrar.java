/*
 * Collects an intent filter, an optional sender permission and an enabled flag for one broadcast
 * receiver, then registers that receiver on a context. The add and set methods change the filter
 * or fields and return the same instance for chaining. register first writes the enabled flag as
 * the component's package-manager state, then registers the receiver dynamically with the filter,
 * permission and handler.
 */
package jp.gartenia.android.rotationcontrol.registrar;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;

public class ReceiverRegistrar {

    private final BroadcastReceiver receiver;
    private final IntentFilter filter;
    private String permission;
    private Handler handler;
    private boolean enabled;

    /**
     * Starts with an empty filter, no permission, no handler and enabled true; callers outside the
     * package use of instead.
     */
    ReceiverRegistrar(BroadcastReceiver receiver) {
        this.receiver = receiver;
        this.filter = new IntentFilter();
        permission = null;
        handler = null;
        enabled = true;
    }

    public static ReceiverRegistrar of(BroadcastReceiver receiver) {
        return new AnnotationRegistrar().create(receiver);
    }

    /**
     * IntentFilter.addDataType throws a checked exception for a malformed type, which is rethrown
     * unchecked so the method can keep chaining.
     */
    public ReceiverRegistrar addMimeType(String mimeType) {
        try {
            this.filter.addDataType(mimeType);
            return this;
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException(e);
        }
    }

    public ReceiverRegistrar addScheme(String scheme) {
        this.filter.addDataScheme(scheme);
        return this;
    }

    public ReceiverRegistrar setPermission(String permission) {
        this.permission = permission;
        return this;
    }

    private Intent doRegister(Context context) {
        applyComponentState(context);
        // A null permission lets any sender reach the receiver, and a null handler runs onReceive
        // on the main thread.
        return context.registerReceiver(receiver, filter, permission, handler);
    }

    private void applyComponentState(Context context) {
        // DONT_KILL_APP keeps the running app alive while its component state changes.
        context.getPackageManager()
                .setComponentEnabledSetting(
                        componentNameOf(context),
                        componentState(),
                        PackageManager.DONT_KILL_APP
                );
    }

    public ReceiverRegistrar addAction(String action) {
        this.filter.addAction(action);
        return this;
    }

    private ComponentName componentNameOf(Context context) {
        return new ComponentName(context, receiver.getClass());
    }

    public ReceiverRegistrar setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ReceiverRegistrar addPath(String path, int type) {
        this.filter.addDataPath(path, type);
        return this;
    }

    public ReceiverRegistrar addAuthority(String host, String port) {
        this.filter.addDataAuthority(host, port);
        return this;
    }

    /**
     * The intent returned by registerReceiver is discarded; only the receiver is handed back.
     */
    public BroadcastReceiver register(Context context) {
        doRegister(context);
        return receiver;
    }

    private int componentState() {
        return enabled ?
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }
}
