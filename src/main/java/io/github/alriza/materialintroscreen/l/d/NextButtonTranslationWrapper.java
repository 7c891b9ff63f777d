package io.github.alriza.materialintroscreen.l.d;

import android.view.View;

public class NextButtonTranslationWrapper extends io.github.alriza.materialintroscreen.l.ViewTranslationWrapper {
    public NextButtonTranslationWrapper(View view) {
        super(view);

        // The enter translation keeps the NoTranslation default. setErrorAnimation loads shake_it,
        // which error() plays.
        setExitTranslation(new io.github.alriza.materialintroscreen.l.c.SinkTranslation());
        setDefaultTranslation(new io.github.alriza.materialintroscreen.l.c.InPlaceTranslation());
        setErrorAnimation(jp.gartenia.android.rotationcontrol.R.anim.shake_it);
    }
}
