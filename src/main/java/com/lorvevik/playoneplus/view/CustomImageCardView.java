/*
 * An ImageCardView that keeps itself fully opaque. After being attached, focused, selected or
 * activated, it sets its alpha back to 1, overwriting whatever the base card set during that step.
 * Every alpha change, including these resets, passes through the setAlpha override and is logged.
 */
package com.lorvevik.playoneplus.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.leanback.widget.ImageCardView;

import com.lorvevik.playoneplus.utils.DebugLog;

public class CustomImageCardView extends ImageCardView {

    private void init() {
        setAlpha(1.0f);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAlpha(1.0f);
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The reset runs after super, so any alpha the base class picked for the new focus state
        // is replaced by 1.0.
        setAlpha(1.0f);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        setAlpha(1.0f);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Each call writes a debug line, so one focus move can log several lines: one for any
        // value the base class sets, then one for the reset to 1.0.
        DebugLog.d("CustomImageCardView", "setAlpha called with: " + alpha);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setAlpha(1.0f);
    }

    public CustomImageCardView(Context context) {
        super(context);
        init();
    }

    public CustomImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomImageCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
