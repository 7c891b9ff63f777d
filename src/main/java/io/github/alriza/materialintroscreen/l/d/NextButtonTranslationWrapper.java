package io.github.alriza.materialintroscreen.l.d;

import android.view.View;

public class NextButtonTranslationWrapper extends io.github.alriza.materialintroscreen.l.ViewTranslationWrapper {
    public NextButtonTranslationWrapper(View view) {
        super(view);

        // b keeps the NoTranslation default. a(int) loads shake_it, which a() plays.
        c(new io.github.alriza.materialintroscreen.l.c.SinkTranslation());
        a(new io.github.alriza.materialintroscreen.l.c.InPlaceTranslation());
        a(jp.gartenia.android.rotationcontrol.R.anim.shake_it);
    }
}
