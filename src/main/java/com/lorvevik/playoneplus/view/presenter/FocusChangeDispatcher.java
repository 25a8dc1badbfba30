/*
 * Routes a view's focus changes to one of two presenter styling methods, chosen by kind, passing
 * target and extra as that method's first arguments.
 */
package com.lorvevik.playoneplus.view.presenter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public final class FocusChangeDispatcher implements View.OnFocusChangeListener {

    public final int kind;
    public final Object target;
    public final Object extra;

    public FocusChangeDispatcher(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0:
                SeeMorePresenter.applyFocusStyle((Context) target, (SeeMorePresenter.Holder) extra, view, hasFocus);
                return;
            // Any kind but 0 lands here, so target must be an EpisodPresenter.ViewHolder and extra
            // an ImageView, or the casts throw.
            default:
                EpisodPresenter.ViewHolder.dispatchFocusChange((EpisodPresenter.ViewHolder) target, (ImageView) extra, view, hasFocus);
                return;
        }
    }
}
