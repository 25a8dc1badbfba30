/*
 * A FrameLayout that lets outside code take over its focus handling through two optional hooks.
 * focusSearch asks the focus-search listener first and falls back to the normal search only when
 * that listener returns null. When focus enters the layout, the child-focus listener decides the
 * result on its own if one is set, and it is also told after any child takes focus. Both listeners
 * start null, so until they are set the layout behaves like a plain FrameLayout.
 */
package com.lorvevik.playoneplus.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {
    private OnChildFocusListener mOnChildFocusListener;
    private OnFocusSearchListener mListener;

    public CustomFrameLayout(Context context) {
        this(context, null, 0);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        if (mListener != null) {
            View v = mListener.onFocusSearch(focused, direction);
            // A null answer means the listener declines for this direction, and the default search
            // runs as usual.
            if (v != null) {
                return v;
            }
        }
        return super.focusSearch(focused, direction);
    }

    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if (mOnChildFocusListener != null) {
            // The listener's answer replaces the default outright. If it returns false, no
            // descendant is treated as having taken focus, and super is not consulted.
            return mOnChildFocusListener.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // super runs first, so the parent's focus bookkeeping is already in place when the
        // listener hears of the change.
        super.requestChildFocus(child, focused);
        if (mOnChildFocusListener != null) {
            mOnChildFocusListener.onRequestChildFocus(child, focused);
        }
    }

    public void setOnChildFocusListener(OnChildFocusListener listener) {
        mOnChildFocusListener = listener;
    }

    public void setOnFocusSearchListener(OnFocusSearchListener listener) {
        mListener = listener;
    }

    public interface OnFocusSearchListener {
        View onFocusSearch(View focused, int direction);
    }

    public interface OnChildFocusListener {
        boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect);

        void onRequestChildFocus(View child, View focused);
    }
}
