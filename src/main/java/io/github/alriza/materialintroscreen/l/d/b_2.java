package io.github.alriza.materialintroscreen.l.d;

import android.view.View;

public class b_2 extends io.github.alriza.materialintroscreen.l.b_2 {
    public b_2(View view) {
        super(view);

        // b keeps the f default. a(int) loads shake_it, which a() plays.
        c(new io.github.alriza.materialintroscreen.l.c.e());
        a(new io.github.alriza.materialintroscreen.l.c.c_2());
        a(jp.gartenia.android.rotationcontrol.R.anim.shake_it);
    }
}
