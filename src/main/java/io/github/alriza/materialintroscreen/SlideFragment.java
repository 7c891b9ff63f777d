/*
 * Written for this project in place of the io.github.alriza intro library, which no registry serves.
 */
package io.github.alriza.materialintroscreen;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the intro: its colours, and the permissions it asks for before the user goes on.
 */
public abstract class SlideFragment extends Fragment {
    private static final int PERMISSIONS_REQUEST = 15621;

    /** Colour resource of the page's background. */
    public abstract int backgroundColor();

    /** Colour resource of the back, next and message buttons on this page. */
    public abstract int buttonsColor();

    /** Permissions this page asks for; none unless a page names them. */
    protected String[] neededPermissions() {
        return new String[0];
    }

    public static boolean hasText(String text) {
        return text != null && !text.isEmpty();
    }

    private List<String> notGranted() {
        List<String> missing = new ArrayList<>();
        for (String permission : neededPermissions()) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /** True when the page asks for any permission. */
    public boolean hasPermissionsToAsk() {
        return neededPermissions().length > 0;
    }

    /** True when some of the page's permissions are not granted yet. */
    public boolean hasPermissionsToGrant() {
        return hasPermissionsToAsk() && !notGranted().isEmpty();
    }

    /** True when the user may leave the page forwards. */
    public boolean canMoveFurther() {
        return !hasPermissionsToGrant();
    }

    /** Asks for the permissions not granted yet. */
    public void askForPermissions() {
        List<String> missing = notGranted();
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), PERMISSIONS_REQUEST);
        }
    }
}
