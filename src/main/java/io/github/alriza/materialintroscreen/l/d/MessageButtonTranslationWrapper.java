package io.github.alriza.materialintroscreen.l.d;

import android.view.View;

public class MessageButtonTranslationWrapper extends io.github.alriza.materialintroscreen.l.ViewTranslationWrapper {
    public MessageButtonTranslationWrapper(View view) {
        super(view);

        // Same setup as BackButtonTranslationWrapper: RiseTranslation to enter, InPlaceTranslation by default
        // and SinkTranslation to exit.
        setEnterTranslation(new io.github.alriza.materialintroscreen.l.c.RiseTranslation());
        setDefaultTranslation(new io.github.alriza.materialintroscreen.l.c.InPlaceTranslation());
        setExitTranslation(new io.github.alriza.materialintroscreen.l.c.SinkTranslation());
    }
}
