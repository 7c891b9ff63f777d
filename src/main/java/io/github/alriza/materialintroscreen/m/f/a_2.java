package io.github.alriza.materialintroscreen.m.f;

import android.view.View;

import io.github.alriza.materialintroscreen.l.b_2;

public class a_2 implements View.OnClickListener {
    private final io.github.alriza.materialintroscreen.MaterialIntroActivity b;
    private final b_2 c;

    public a_2(io.github.alriza.materialintroscreen.MaterialIntroActivity activity, b_2 slideAnimator) {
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
