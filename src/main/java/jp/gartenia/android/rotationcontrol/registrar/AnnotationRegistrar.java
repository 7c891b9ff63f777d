/*
 * Builds a ReceiverRegistrar for a broadcast receiver by reading the annotations on the receiver's
 * class and copying their values into the registrar's intent filter and permission. create is the
 * entry point: it takes the annotation path only when the class carries at least one annotation,
 * and buildFromAnnotations then runs one apply step per annotation type, each doing nothing when
 * its annotation is absent. Every value goes through the registrar's chaining setters, so the
 * rules of ReceiverRegistrar and IntentFilter apply to it.
 */
package jp.gartenia.android.rotationcontrol.registrar;

import android.content.BroadcastReceiver;

import c.a.a.Action;
import c.a.a.Actions;
import c.a.a.DataAuthority;
import c.a.a.DataPath;
import c.a.a.DataScheme;
import c.a.a.MimeType;
import c.a.a.Permission;

class AnnotationRegistrar {

    /**
     * The action list is applied before the single action, so both end up merged in the filter's
     * actions; for MyReceiver this gives the two power actions and no data rules.
     */
    private ReceiverRegistrar buildFromAnnotations(BroadcastReceiver receiver) {
        ReceiverRegistrar callback = new ReceiverRegistrar(receiver);
        Class<?> clazz = receiver.getClass();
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
        MimeType mimeType = clazz.getAnnotation(MimeType.class);
        if (mimeType != null)
            callback.addMimeType(mimeType.value());
    }

    private void applyDataPath(ReceiverRegistrar callback, Class<?> clazz) {
        DataPath path = clazz.getAnnotation(DataPath.class);
        if (path != null)
            callback.addPath(path.path(), path.type());
    }

    private void applyDataScheme(ReceiverRegistrar callback, Class<?> clazz) {
        DataScheme scheme = clazz.getAnnotation(DataScheme.class);
        if (scheme != null)
            callback.addScheme(scheme.value());
    }

    private void applyAction(ReceiverRegistrar callback, Class<?> clazz) {
        Action action = clazz.getAnnotation(Action.class);
        if(action != null) {
            callback.addAction(action.value());
        }
    }

    private void applyPermission(ReceiverRegistrar callback,Class<?> clazz) {
        Permission permission = clazz.getAnnotation(Permission.class);
        if (permission != null) {
            callback.setPermission(permission.value());
        }
    }

    /**
     * getAnnotations sees only annotations kept at runtime; a class with none gets an empty
     * filter, which matches no broadcast until actions are added by hand.
     */
    ReceiverRegistrar create(BroadcastReceiver receiver) {
        if (receiver.getClass().getAnnotations().length > 0) {
            return buildFromAnnotations(receiver);
        } else {
            return new ReceiverRegistrar(receiver);
        }

    }

    private void applyActions(ReceiverRegistrar callback, Class<?> clazz) {
        Actions actions = clazz.getAnnotation(Actions.class);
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
        DataAuthority authority = clazz.getAnnotation(DataAuthority.class);
        if (authority != null)
            callback.addAuthority(authority.host(), authority.port());
    }
}
