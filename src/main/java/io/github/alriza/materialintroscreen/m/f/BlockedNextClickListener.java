package io.github.alriza.materialintroscreen.m.f;

import android.view.View;

import io.github.alriza.materialintroscreen.l.ViewTranslationWrapper;

public class BlockedNextClickListener implements View.OnClickListener {
    private final io.github.alriza.materialintroscreen.MaterialIntroActivity b;
    private final ViewTranslationWrapper c;

    public BlockedNextClickListener(io.github.alriza.materialintroscreen.MaterialIntroActivity activity, ViewTranslationWrapper slideAnimator) {
        this.b = activity;
        this.c = slideAnimator;
    }

    @Override
    public void onClick(View view) {
        // Plays the animator's animation, if one was loaded, before calling o() on the activity.
        c.a();
        b.o();
    }
}
