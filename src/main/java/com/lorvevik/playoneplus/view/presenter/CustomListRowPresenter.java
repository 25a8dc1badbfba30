/*
 * Extends leanback's list row presenter to pull each bound row up with a negative top margin and
 * to attach logging focus listeners to the row and its direct children. Unbinding sets a different
 * fixed margin and removes the row's listener. The static handlers only write debug log lines and
 * change no focus behaviour.
 */
package com.lorvevik.playoneplus.view.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

import com.lorvevik.playoneplus.utils.DebugLog;

public class CustomListRowPresenter extends ListRowPresenter {
    /**
     * These public static handlers are passed as method references in place of listener objects.
     */
    public static void onItemFocusChanged(View view, boolean hasFocus) {
        logItemFocusChange(view, hasFocus);
    }

    public static void onRowFocusChanged(View view, boolean hasFocus) {
        logRowFocusChange(view, hasFocus);
    }

    private static void logItemFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            DebugLog.d("FocusTracker", "Foco entrou no item da row");
        } else {
            DebugLog.d("FocusTracker", "Foco saiu do item da row");
        }
    }

    private static void logRowFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            DebugLog.d("FocusTracker", "Foco entrou na row");
        } else {
            DebugLog.d("FocusTracker", "Foco saiu da row");
        }
    }

    /**
     * Rounds dp times screen density. At density 2.0, -100 dp becomes -200 px.
     */
    private int convertDpToPixel(Context context, int dp) {
        return Math.round(context.getResources().getDisplayMetrics().density * dp);
    }

    private void resetRowMargins(View view) {
        if (view != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (layoutParams != null) {
                // This sets -55 raw pixels, not the -100 dp used on bind. The next bind overwrites
                // it.
                layoutParams.topMargin = -55;
                view.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onBindRowViewHolder(RowPresenter.ViewHolder viewHolder, Object item) {
        // super runs first, so leanback finishes binding the row before its margin and listeners
        // are changed.
        super.onBindRowViewHolder(viewHolder, item);
        View view = viewHolder.view;
        if (view != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (layoutParams != null) {
                // A negative top margin draws the row over the space above it. The row's parent
                // must use FrameLayout.LayoutParams, or the cast throws.
                layoutParams.topMargin = convertDpToPixel(view.getContext(), -100);
                view.setLayoutParams(layoutParams);
            }
            view.setOnFocusChangeListener(CustomListRowPresenter::onRowFocusChanged);
            // Only direct children get the item listener, and only the children present at bind
            // time.
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    child.setFocusable(true);
                    child.setOnFocusChangeListener(CustomListRowPresenter::onItemFocusChanged);
                }
            }
        }
    }

    @Override
    public void onUnbindRowViewHolder(RowPresenter.ViewHolder viewHolder) {
        super.onUnbindRowViewHolder(viewHolder);
        resetRowMargins(viewHolder.view);
        View view = viewHolder.view;
        if (view != null) {
            // Only the row listener is removed. The children keep theirs until a later bind
            // replaces them.
            view.setOnFocusChangeListener(null);
        }
    }
}
