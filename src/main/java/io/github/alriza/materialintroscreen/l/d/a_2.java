package io.github.alriza.materialintroscreen.l.d;

import android.view.View;

public class a_2 extends io.github.alriza.materialintroscreen.l.b_2 {
    public a_2(View view) {
        super(view);

        // Replaces the f defaults for b and c and fills d, which starts null.
        b(new io.github.alriza.materialintroscreen.l.c.d_2());
        a(new io.github.alriza.materialintroscreen.l.c.c_2());
        c(new io.github.alriza.materialintroscreen.l.c.e());
    }
}
