package io.github.alriza.materialintroscreen.l.d;

import android.view.View;

public class MessageButtonTranslationWrapper extends io.github.alriza.materialintroscreen.l.ViewTranslationWrapper {
    public MessageButtonTranslationWrapper(View view) {
        super(view);

        // Same setup as BackButtonTranslationWrapper: RiseTranslation for b, InPlaceTranslation for d,
        // SinkTranslation for c.
        b(new io.github.alriza.materialintroscreen.l.c.RiseTranslation());
        a(new io.github.alriza.materialintroscreen.l.c.InPlaceTranslation());
        c(new io.github.alriza.materialintroscreen.l.c.SinkTranslation());
    }
}
