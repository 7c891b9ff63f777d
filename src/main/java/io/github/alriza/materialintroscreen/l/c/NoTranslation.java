/*
 * Written for this project in place of the io.github.alriza intro library, which no registry serves.
 */
package io.github.alriza.materialintroscreen.l.c;

import android.view.View;

/**
 * Leaves the view as it is.
 */
public class NoTranslation implements io.github.alriza.materialintroscreen.l.ViewTranslation {
    @Override
    public void translate(View view, float progress) {
    }
}
