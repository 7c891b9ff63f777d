/*
 * Moves a view down by progress times the y_offset dimension: no shift at 0, half the offset at
 * 0.5, the full offset at 1.
 */
package io.github.alriza.materialintroscreen.l.c;

import android.view.View;

import jp.gartenia.android.rotationcontrol.R;

public class SinkTranslation implements io.github.alriza.materialintroscreen.l.ViewTranslation {
    @Override
    public void translate(View view, float progress) {
        view.setTranslationY(progress
                * view.getResources().getDimensionPixelOffset(R.dimen.y_offset));
    }
}
