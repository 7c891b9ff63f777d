package io.github.alriza.materialintroscreen.k;

import android.view.ViewGroup;

import androidx.fragment.app.i;
import androidx.fragment.app.n;

import io.github.alriza.materialintroscreen.j;

import java.util.ArrayList;

/**
 * Requires an entry at position, added earlier by a(j); the list then keeps the instance that
 * super.a returned.
 */
public class a_2 extends n {

    private ArrayList<j> i = new ArrayList<>();

    public a_2(i fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object a(ViewGroup container, int position) {
        j slide = (j) super.a(container, position);
        this.i.set(position, slide);
        return slide;
    }

    public boolean c(int position) {
        return position == a() - 1;
    }

    public int d() {
        return a() - 1;
    }

    public boolean e(int position) {
        j slide = b(position);
        return !slide.e() || slide.h();
    }

    @Override
    public j b(int position) {
        return this.i.get(position);
    }

    public boolean d(int position) {
        // True only one past the last index, and only when the last entry's e() is true.
        return position == a() && b(a() - 1).e();
    }

    @Override
    public int a() {
        return i.size();
    }

    public void a(j fragment) {
        i.add(a(), fragment);
        b();
    }
}
