package io.github.alriza.materialintroscreen.m.f;

import android.view.View;

import io.github.alriza.materialintroscreen.l.ViewTranslationWrapper;

public class BlockedNextClickListener implements View.OnClickListener {
    private final io.github.alriza.materialintroscreen.MaterialIntroActivity activity;
    private final ViewTranslationWrapper translationWrapper;

    public BlockedNextClickListener(io.github.alriza.materialintroscreen.MaterialIntroActivity activity, ViewTranslationWrapper translationWrapper) {
        this.activity = activity;
        this.translationWrapper = translationWrapper;
    }

    @Override
    public void onClick(View view) {
        // Plays the wrapper's error animation, if one was loaded, before the current slide asks for
        // its permissions.
        translationWrapper.error();
        activity.askForSlidePermissions();
    }
}
