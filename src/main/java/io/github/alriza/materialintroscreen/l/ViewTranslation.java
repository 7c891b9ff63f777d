/*
 * Written for this project in place of the io.github.alriza intro library, which no registry serves.
 */
package io.github.alriza.materialintroscreen.l;

import android.view.View;

/**
 * Moves a view by the scroll progress of the pager (0 to 1).
 */
public interface ViewTranslation {
    void translate(View view, float progress);
}
