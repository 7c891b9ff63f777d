package io.github.alriza.materialintroscreen.l.d;

import android.view.View;

public class d_2 extends io.github.alriza.materialintroscreen.l.b_2 {
    public d_2(View view) {
        super(view);

        // Same setup as l.d.a_2: d_2 for b, c_2 for d, e for c.
        b(new io.github.alriza.materialintroscreen.l.c.d_2());
        a(new io.github.alriza.materialintroscreen.l.c.c_2());
        c(new io.github.alriza.materialintroscreen.l.c.e());
    }
}
