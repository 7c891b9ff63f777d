package io.github.alriza.materialintroscreen.l.d;

import android.view.View;

public class BackButtonTranslationWrapper extends io.github.alriza.materialintroscreen.l.ViewTranslationWrapper {
    public BackButtonTranslationWrapper(View view) {
        super(view);

        // Replaces the NoTranslation defaults for b and c and fills d, which starts null.
        b(new io.github.alriza.materialintroscreen.l.c.RiseTranslation());
        a(new io.github.alriza.materialintroscreen.l.c.InPlaceTranslation());
        c(new io.github.alriza.materialintroscreen.l.c.SinkTranslation());
    }
}
