/*
 * Written for this project in place of the io.github.alriza intro library, which no registry serves.
 */
package io.github.alriza.materialintroscreen;

import android.view.View;

/**
 * The message button's text and click action on one page.
 */
public class MessageAction {
    private final String message;
    private final View.OnClickListener clickListener;

    public MessageAction(String text, View.OnClickListener listener) {
        this.message = text;
        this.clickListener = listener;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public String getMessage() {
        return message;
    }
}
