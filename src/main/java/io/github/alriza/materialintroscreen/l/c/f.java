/*
 * Written for this project in place of the io.github.alriza intro library, which no registry serves.
 */
package io.github.alriza.materialintroscreen.l.c;

import android.view.View;

/**
 * Leaves the view as it is.
 */
public class f implements io.github.alriza.materialintroscreen.l.a_2 {
    @Override
    public void a(View view, float progress) {
    }
}
