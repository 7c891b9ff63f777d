package io.github.alriza.materialintroscreen.l;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import io.github.alriza.materialintroscreen.l.c.NoTranslation;

public class ViewTranslationWrapper {
    private ViewTranslation b;
    private ViewTranslation c;
    private ViewTranslation d;
    private Animation e;
    private View a;

    /**
     * b and c default to NoTranslation. d stays null until a(ViewTranslation) sets it, so a(float) needs that call first.
     */
    public ViewTranslationWrapper(View view) {
        this.a = view;
        b = new NoTranslation();
        c = new NoTranslation();
        a(0);
    }

    public ViewTranslationWrapper a(ViewTranslation transform) {
        d = transform;
        return this;
    }

    public ViewTranslationWrapper b(ViewTranslation transform) {
        b = transform;
        return this;
    }

    public ViewTranslationWrapper c(ViewTranslation transform) {
        c = transform;
        return this;
    }

    /**
     * 0 means no animation and keeps any loaded one; the constructor's a(0) loads nothing.
     */
    public ViewTranslationWrapper a(int resource) {
        if (resource != 0) {
            e = AnimationUtils.loadAnimation(a.getContext(), resource);
        }
        return this;
    }

    public void b(float positionOffset) {
        b.a(a, positionOffset);
    }

    public void c(float positionOffset) {
        c.a(a, positionOffset);
    }

    public void a(float positionOffset) {
        d.a(a, positionOffset);
    }

    public void a() {
        if (e != null) {
            a.startAnimation(e);
        }
    }
}
