package io.github.alriza.materialintroscreen.l.d;

import android.view.View;

public class BackButtonTranslationWrapper extends io.github.alriza.materialintroscreen.l.ViewTranslationWrapper {
    public BackButtonTranslationWrapper(View view) {
        super(view);

        // Replaces the NoTranslation defaults to enter and exit and fills the default translation,
        // which starts null.
        setEnterTranslation(new io.github.alriza.materialintroscreen.l.c.RiseTranslation());
        setDefaultTranslation(new io.github.alriza.materialintroscreen.l.c.InPlaceTranslation());
        setExitTranslation(new io.github.alriza.materialintroscreen.l.c.SinkTranslation());
    }
}
