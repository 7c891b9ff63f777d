package io.github.alriza.materialintroscreen.l.d;

import android.view.View;

public class c_2 extends io.github.alriza.materialintroscreen.l.ViewTranslationWrapper {
    public c_2(View view) {
        super(view);
        // Only d and c are set here; b keeps the NoTranslation default.
        a(new io.github.alriza.materialintroscreen.l.c.InPlaceTranslation());
        c(new io.github.alriza.materialintroscreen.l.c.SinkTranslation());
    }
}
