package io.github.alriza.materialintroscreen.m;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import io.github.alriza.materialintroscreen.SlideFragment;
import jp.gartenia.android.rotationcontrol.R;

public class MessageButtonBehaviour implements PageSelectedListener {
    private Button a;
    private io.github.alriza.materialintroscreen.k.SlidesAdapter b;

    private SparseArray<io.github.alriza.materialintroscreen.MessageAction> c;

    public MessageButtonBehaviour(Button button, io.github.alriza.materialintroscreen.k.SlidesAdapter adapter,
            SparseArray<io.github.alriza.materialintroscreen.MessageAction> actions) {
        this.a = button;
        this.b = adapter;
        this.c = actions;
    }

    private boolean b(int position) {
        // True only when an action exists at position and j.a returns true for its text.
        return c.get(position) != null && SlideFragment.a(c.get(position).b());
    }

    @Override
    public void a(int position) {
        final SlideFragment fragment = b.getItem(position);

        // Checked first, so a permission request takes precedence over a registered action for the
        // same page.
        if (fragment.g()) {
            a(fragment);
            a.setText(fragment.getActivity().getString(R.string.grant_permissions));
            a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.b();
                }
            });
        } else if (b(position)) {
            a(fragment);
            a.setText(c.get(position).b());
            a.setOnClickListener(c.get(position).a());
        } else if (a.getVisibility() != View.INVISIBLE) {
            a.startAnimation(AnimationUtils.loadAnimation(fragment.getContext(),
                    R.anim.fade_out));
            a.setVisibility(View.INVISIBLE);
        }
    }

    private void a(SlideFragment fragment) {
        if (a.getVisibility() != View.VISIBLE) {
            a.setVisibility(View.VISIBLE);
            // Without an activity the button still becomes visible, just without the fade-in.
            if (fragment.getActivity() != null) {
                a.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(),
                        R.anim.fade_in));
            }
        }
    }
}
