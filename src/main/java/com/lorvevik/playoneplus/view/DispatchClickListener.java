/*
 * A click listener that sends each click to one of four static handlers chosen by kind, casting
 * target to the type that handler takes. Kinds 0, 1 and 2 go to the category, channel and
 * HomeActivity handlers, and any other value treats target as an AlertDialog. A target of the
 * wrong type only fails, with a ClassCastException, when the click happens.
 */
package com.lorvevik.playoneplus.view;

import android.app.AlertDialog;
import android.view.View;

public final class DispatchClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DispatchClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = kind;
        Object obj = target;
        switch (i) {
            case 0:
                CategoryAdapter.CategoryViewHolder.navigate((CategoryAdapter.CategoryViewHolder) obj, view);
                return;
            case 1:
                ChannelAdapter.ChannelViewHolder.openChannel((ChannelAdapter.ChannelViewHolder) obj, view);
                return;
            case 2:
                HomeActivity.changeTab((HomeActivity) obj, view);
                return;
            default:
                LoginActivity.hide((AlertDialog) obj, view);
                return;
        }
    }
}
