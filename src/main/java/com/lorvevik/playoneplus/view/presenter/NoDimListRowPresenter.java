package com.lorvevik.playoneplus.view.presenter;

import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ListRowPresenter;

/**
 * Presenter da faixa SEM o efeito de "dim" do Leanback.
 *
 * Sem focus dimmer no construtor, {@code setSelectEffectEnabled(false)} desliga o efeito de
 * seleção e {@code setShadowEnabled(false)} desliga a sombra da row.
 */
public class NoDimListRowPresenter extends ListRowPresenter {

    public NoDimListRowPresenter() {
        // The row does not enlarge focused items.
        super(FocusHighlight.ZOOM_FACTOR_NONE, false);
        setSelectEffectEnabled(false);
        setShadowEnabled(false);
    }
}
