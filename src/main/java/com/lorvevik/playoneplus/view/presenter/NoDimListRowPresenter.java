package com.lorvevik.playoneplus.view.presenter;

import androidx.leanback.widget.ListRowPresenter;

/**
 * Presenter da faixa SEM o efeito de "dim" do Leanback.
 *
 * Sem focus dimmer no construtor, {@code setSelectEffectEnabled(false)} desliga o efeito de
 * seleção e {@code setShadowEnabled(false)} desliga a sombra da row.
 */
public class NoDimListRowPresenter extends ListRowPresenter {

    public NoDimListRowPresenter() {
        // A zoom factor of 0 is FocusHighlight.ZOOM_FACTOR_NONE, so the row does not enlarge
        // focused items.
        super(0, false);
        setSelectEffectEnabled(false);
        setShadowEnabled(false);
    }
}
