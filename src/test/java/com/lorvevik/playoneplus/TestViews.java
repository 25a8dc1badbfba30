package com.lorvevik.playoneplus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds what a TV user sees on a screen built in code. */
public final class TestViews {
    private TestViews() {
    }

    /** The first TextView under root whose text contains the given text, or null. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
