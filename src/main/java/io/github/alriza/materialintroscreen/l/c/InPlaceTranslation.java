/*
 * Written for this project in place of the io.github.alriza intro library, which no registry serves.
 */
package io.github.alriza.materialintroscreen.l.c;

import android.view.View;

/**
 * Between the first and last pages the view stays in its place.
 */
public class InPlaceTranslation implements io.github.alriza.materialintroscreen.l.ViewTranslation {
    @Override
    public void translate(View view, float progress) {
        view.setTranslationY(0);
    }
}
