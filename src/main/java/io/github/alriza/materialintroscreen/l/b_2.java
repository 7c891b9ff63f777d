package io.github.alriza.materialintroscreen.l;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import io.github.alriza.materialintroscreen.l.c.f;

public class b_2 {
    private a_2 b;
    private a_2 c;
    private a_2 d;
    private Animation e;
    private View a;

    /**
     * b and c default to f. d stays null until a(a_2) sets it, so a(float) needs that call first.
     */
    public b_2(View view) {
        this.a = view;
        b = new f();
        c = new f();
        a(0);
    }

    public b_2 a(a_2 transform) {
        d = transform;
        return this;
    }

    public b_2 b(a_2 transform) {
        b = transform;
        return this;
    }

    public b_2 c(a_2 transform) {
        c = transform;
        return this;
    }

    /**
     * 0 means no animation and keeps any loaded one; the constructor's a(0) loads nothing.
     */
    public b_2 a(int resource) {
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
