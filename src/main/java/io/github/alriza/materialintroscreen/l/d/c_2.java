package io.github.alriza.materialintroscreen.l.d;

import android.view.View;

public class c_2 extends io.github.alriza.materialintroscreen.l.ViewTranslationWrapper {
    public c_2(View view) {
        super(view);
        // Only the default and exit translations are set here; the enter one keeps the NoTranslation
        // default.
        setDefaultTranslation(new io.github.alriza.materialintroscreen.l.c.InPlaceTranslation());
        setExitTranslation(new io.github.alriza.materialintroscreen.l.c.SinkTranslation());
    }
}
