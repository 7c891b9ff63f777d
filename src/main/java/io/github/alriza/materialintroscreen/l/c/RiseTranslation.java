/*
 * Moves a view down by (1 - progress) times the y_offset dimension: the full offset at 0, none at
 * 1.
 */
package io.github.alriza.materialintroscreen.l.c;

import android.view.View;

import jp.gartenia.android.rotationcontrol.R;

public class RiseTranslation implements io.github.alriza.materialintroscreen.l.ViewTranslation {
    @Override
    public void translate(View view, float progress) {
        view.setTranslationY((1 - progress)
                * view.getResources().getDimensionPixelOffset(R.dimen.y_offset));
    }
}
