package jp.gartenia.android.rotationcontrol.registrar;

import android.content.BroadcastReceiver;

import c.a.a.c_2;
import c.a.a.d_2;
import c.a.a.e;
import c.a.a.f;
import c.a.a.g;

/**
 * Turns class-level annotations on a receiver into filter entries of a ReceiverRegistrar.
 */
class AnnotationRegistrar {

    private ReceiverRegistrar buildFromAnnotations(BroadcastReceiver receiver) {
        ReceiverRegistrar callback = new ReceiverRegistrar(receiver);
        Class<?> clazz = receiver.getClass();
        // Both this and applyAction add to the same filter, so their actions are merged.
        applyActions(callback, clazz);
        applyPermission(callback, clazz);
        applyAction(callback, clazz);
        applyDataAuthority(callback, clazz);
        applyMimeTypes(callback, clazz);
        applyDataPath(callback, clazz);
        applyDataScheme(callback, clazz);
        return callback;
    }

    private void applyMimeTypes(ReceiverRegistrar callback, Class<?> clazz) {
        c_2 mineType = clazz.getAnnotation(c_2.class);
        if (mineType != null)
            callback.addMimeType(mineType.value());
    }

    private void applyDataPath(ReceiverRegistrar callback, Class<?> clazz) {
        d_2 path = clazz.getAnnotation(d_2.class);
        if (path != null)
            callback.addPath(path.path(), path.type());
    }

    private void applyDataScheme(ReceiverRegistrar callback, Class<?> clazz) {
        e scheme = clazz.getAnnotation(e.class);
        if (scheme != null)
            callback.addScheme(scheme.value());
    }

    private void applyAction(ReceiverRegistrar callback, Class<?> clazz) {
        f action = clazz.getAnnotation(f.class);
        if(action != null) {
            callback.addAction(action.value());
        }
    }

    private void applyPermission(ReceiverRegistrar callback,Class<?> clazz) {
        g permission = clazz.getAnnotation(g.class);
        if (permission != null) {
            callback.setPermission(permission.value());
        }
    }

    /**
     * With no runtime annotations on the class, the filter stays empty until the caller adds
     * entries.
     */
    ReceiverRegistrar create(BroadcastReceiver receiver) {
        if (receiver.getClass().getAnnotations().length > 0) {
            return buildFromAnnotations(receiver);
        } else {
            return new ReceiverRegistrar(receiver);
        }

    }

    private void applyActions(ReceiverRegistrar callback, Class<?> clazz) {
        // Each string in value() becomes a separate filter action; an empty array adds none.
        c.a.a.a_2 actions = clazz.getAnnotation(c.a.a.a_2.class);
        if (actions != null) {
            applyActionList(callback, actions.value());
        }
    }

    private void applyActionList(ReceiverRegistrar callback, String[] actions) {
        for (String action : actions) {
            callback.addAction(action);
        }
    }

    private void applyDataAuthority(ReceiverRegistrar callback, Class<?> clazz) {
        c.a.a.b_2 authority = clazz.getAnnotation(c.a.a.b_2.class);
        // Only one host and port pair is taken per class.
        if (authority != null)
            callback.addAuthority(authority.host(), authority.port());
    }
}
