/*
 * Written for this project in place of the io.github.alriza intro library, which no registry serves.
 */
package io.github.alriza.materialintroscreen;

import android.animation.ArgbEvaluator;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import io.github.alriza.materialintroscreen.m.PageChangeDispatcher;
import jp.gartenia.android.rotationcontrol.R;

/**
 * A pager of the added slides with back, next and message buttons. The page colours follow the
 * scroll; next on the last slide finishes the intro through onFinish().
 */
public class MaterialIntroActivity extends AppCompatActivity {
    private io.github.alriza.materialintroscreen.widgets.IntroPager pager;
    private io.github.alriza.materialintroscreen.k.SlidesAdapter adapter;
    private View background;
    private ImageButton backButton;
    private ImageButton nextButton;
    private Button messageButton;
    private io.github.alriza.materialintroscreen.l.ViewTranslationWrapper backTranslation;
    /**
     * Handed as the same instance to MessageButtonBehaviour, so an entry put here for a position
     * is seen at that page's next selection.
     */
    private final SparseArray<MessageAction> messageActions = new SparseArray<>();
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    /**
     * Kept as a field so onPostCreate can replay the selection for the page the pager opens on.
     */
    private PageChangeDispatcher pageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_intro);
        background = findViewById(R.id.intro_background);
        pager = findViewById(R.id.intro_pager);
        backButton = findViewById(R.id.intro_back);
        nextButton = findViewById(R.id.intro_next);
        messageButton = findViewById(R.id.intro_message);

        // Created empty and filled only through addSlide, which therefore needs onCreate to have
        // run first, since adapter is null until here.
        adapter = new io.github.alriza.materialintroscreen.k.SlidesAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        // The back wrapper is kept for getBackButtonTranslationWrapper. The next wrapper stays
        // local and is captured by the blocked-click listener, which plays its shake.
        backTranslation = new io.github.alriza.materialintroscreen.l.d.BackButtonTranslationWrapper(backButton);
        final io.github.alriza.materialintroscreen.l.ViewTranslationWrapper nextTranslation =
                new io.github.alriza.materialintroscreen.l.d.NextButtonTranslationWrapper(nextButton);
        // Wrappers are registered before the scroll listener, so on each scroll the buttons move
        // first and paint recolours after.
        pageListener = new PageChangeDispatcher(adapter)
                .registerViewTranslationWrapper(backTranslation)
                .registerViewTranslationWrapper(nextTranslation)
                .registerViewTranslationWrapper(new io.github.alriza.materialintroscreen.l.d.MessageButtonTranslationWrapper(messageButton))
                .registerPageSelectedListener(new io.github.alriza.materialintroscreen.m.MessageButtonBehaviour(messageButton, adapter, messageActions))
                .registerOnPageScrolled(new io.github.alriza.materialintroscreen.m.PageScrolledListener() {
                    @Override
                    public void pageScrolled(int position, float positionOffset) {
                        paint(position, positionOffset);
                    }
                });
        pager.addPageListener(pageListener);

        // Hidden from the start; only setBackButtonVisible(true) shows it.
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            }
        });
        final View.OnClickListener blocked = new io.github.alriza.materialintroscreen.m.f.BlockedNextClickListener(this, nextTranslation);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = pager.getCurrentItem();
                // The permission check comes before the last-slide check. With three slides at
                // position 2 and a permission still denied, the next button shakes and asks again
                // instead of reaching onFinish.
                if (!adapter.canMoveFurther(position)) {
                    blocked.onClick(view);
                } else if (adapter.isLastSlide(position)) {
                    onFinish();
                } else {
                    pager.setCurrentItem(position + 1, true);
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate, so slides added there are counted. With no slides it
        // skips, because pageSelected and paint both call adapter.getItem, which throws on an
        // empty list.
        if (adapter.getCount() > 0) {
            // Sets the message button for the opening page and paints its colours at offset 0
            // before any scroll event arrives.
            pageListener.onPageSelected(pager.getCurrentItem());
            paint(pager.getCurrentItem(), 0);
        }
    }

    private void paint(int position, float positionOffset) {
        // Clamped so the last page blends with itself. With 3 slides at position 2, next is min(3,
        // 2) = 2, giving that page's own colours at any offset.
        int next = Math.min(position + 1, adapter.getLastItemPosition());
        SlideFragment from = adapter.getItem(position);
        SlideFragment to = adapter.getItem(next);
        // At offset 0 this is the colour of the page at position, and it approaches the next
        // page's colour as the offset nears 1.
        background.setBackgroundColor(blend(from.backgroundColor(), to.backgroundColor(), positionOffset));
        ColorStateList buttons = ColorStateList.valueOf(blend(from.buttonsColor(), to.buttonsColor(), positionOffset));
        ViewCompat.setBackgroundTintList(backButton, buttons);
        ViewCompat.setBackgroundTintList(nextButton, buttons);
        ViewCompat.setBackgroundTintList(messageButton, buttons);
    }

    private int blend(int fromColor, int toColor, float fraction) {
        // The slide methods return colour resource ids. They are resolved to ARGB values here
        // before ArgbEvaluator interpolates each channel, so fraction 0.5 gives the midpoint of
        // every channel.
        return (Integer) evaluator.evaluate(fraction, ContextCompat.getColor(this, fromColor),
                ContextCompat.getColor(this, toColor));
    }

    /** Shows the back button (hidden unless asked for). */
    public void setBackButtonVisible(boolean showBackButton) {
        backButton.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
    }

    /**
     * Appends, so pages appear in the order added; addItem also tells the pager the data changed.
     */
    public void addSlide(SlideFragment slide) {
        adapter.addItem(slide);
    }

    /** The back button's translation wrapper. */
    public io.github.alriza.materialintroscreen.l.ViewTranslationWrapper getBackButtonTranslationWrapper() {
        return backTranslation;
    }

    /** The current slide holds the user back: it asks for its permissions. */
    public void askForSlidePermissions() {
        // Called by BlockedNextClickListener. The slide requests only the permissions not yet
        // granted, and requests nothing when all are granted.
        adapter.getItem(pager.getCurrentItem()).askForPermissions();
    }

    /** Called when the user finishes the last slide. */
    public void onFinish() {
    }
}
