/*
 * Written for this project in place of the io.github.alriza intro library, which no registry serves.
 */
package io.github.alriza.materialintroscreen;

import android.view.View;

/**
 * The message button's text and click action on one page.
 */
public class MessageAction {
    private final String a;
    private final View.OnClickListener b;

    public MessageAction(String text, View.OnClickListener listener) {
        this.a = text;
        this.b = listener;
    }

    public View.OnClickListener a() {
        return b;
    }

    public String b() {
        return a;
    }
}
