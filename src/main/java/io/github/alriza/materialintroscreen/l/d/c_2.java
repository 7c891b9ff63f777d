package io.github.alriza.materialintroscreen.l.d;

import android.view.View;

public class c_2 extends io.github.alriza.materialintroscreen.l.b_2 {
    public c_2(View view) {
        super(view);
        // Only d and c are set here; b keeps the f default.
        a(new io.github.alriza.materialintroscreen.l.c.c_2());
        c(new io.github.alriza.materialintroscreen.l.c.e());
    }
}
