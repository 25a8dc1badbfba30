package com.lorvevik.playoneplus.view.presenter;

import android.content.Context;

import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.VerticalGridPresenter;

/**
 * {@link VerticalGridPresenter} que <b>não tem sombra</b> nem focus dimmer, e não usa ordenação
 * em Z no cartão focado.
 */
public class NoDimVerticalGridPresenter extends VerticalGridPresenter {

    /** Zoom de foco 2, sem focus dimmer; sem sombra e mantendo o foreground dos filhos. */
    public NoDimVerticalGridPresenter() {
        // The grid itself enlarges the focused card. false turns off the focus dimmer.
        super(FocusHighlight.ZOOM_FACTOR_MEDIUM, false);
        setShadowEnabled(false);
        setKeepChildForeground(true);
    }

    /** Garante que não volta a desenhar a sombra por defeito. */
    @Override
    public boolean isUsingDefaultShadow() {
        // Returning false stops the grid from drawing its default shadow, even though the shadow
        // is already disabled above.
        return false;
    }

    /** Evita a ordenação em Z (elevação) do cartão focado. */
    @Override
    public boolean isUsingZOrder(Context ctx) {
        return false;
    }
}
