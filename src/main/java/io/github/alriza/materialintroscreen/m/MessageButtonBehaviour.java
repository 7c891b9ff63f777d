/*
 * Sets the message button's text, click action and visibility each time PageChangeDispatcher
 * reports a selected page. A page with permissions still missing gets a button that requests them.
 * Otherwise a page with a registered, non-empty message shows that message with its listener, and
 * any other page fades the button out. The action map is the activity's own SparseArray, read at
 * each selection, so entries added later still take effect.
 */
package io.github.alriza.materialintroscreen.m;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import io.github.alriza.materialintroscreen.SlideFragment;
import jp.gartenia.android.rotationcontrol.R;

public class MessageButtonBehaviour implements PageSelectedListener {
    private Button messageButton;
    private io.github.alriza.materialintroscreen.k.SlidesAdapter adapter;

    /**
     * Keyed by page position; get returns null for a position with no entry.
     */
    private SparseArray<io.github.alriza.materialintroscreen.MessageAction> messageActions;

    public MessageButtonBehaviour(Button button, io.github.alriza.materialintroscreen.k.SlidesAdapter adapter,
            SparseArray<io.github.alriza.materialintroscreen.MessageAction> actions) {
        this.messageButton = button;
        this.adapter = adapter;
        this.messageActions = actions;
    }

    private boolean hasMessageAction(int position) {
        // True only when an action exists at position and SlideFragment.hasText returns true for
        // its text.
        return messageActions.get(position) != null
                && SlideFragment.hasText(messageActions.get(position).getMessage());
    }

    @Override
    public void pageSelected(int position) {
        final SlideFragment fragment = adapter.getItem(position);

        // Checked first, so a permission request takes precedence over a registered action for the
        // same page.
        if (fragment.hasPermissionsToGrant()) {
            show(fragment);
            // The listener is replaced on every selection, so only the current page's action stays
            // wired to the button.
            messageButton.setText(fragment.getActivity().getString(R.string.grant_permissions));
            messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.askForPermissions();
                }
            });
        } else if (hasMessageAction(position)) {
            show(fragment);
            messageButton.setText(messageActions.get(position).getMessage());
            messageButton.setOnClickListener(messageActions.get(position).getClickListener());
        } else if (messageButton.getVisibility() != View.INVISIBLE) {
            messageButton.startAnimation(AnimationUtils.loadAnimation(fragment.getContext(),
                    R.anim.fade_out));
            messageButton.setVisibility(View.INVISIBLE);
        }
    }

    private void show(SlideFragment fragment) {
        // Only a button that is not yet visible is shown and faded in, so moving between two pages
        // that both show it swaps the text without a flash.
        if (messageButton.getVisibility() != View.VISIBLE) {
            messageButton.setVisibility(View.VISIBLE);
            // Without an activity the button still becomes visible, just without the fade-in.
            if (fragment.getActivity() != null) {
                messageButton.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(),
                        R.anim.fade_in));
            }
        }
    }
}
