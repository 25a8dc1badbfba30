package com.lorvevik.playoneplus.view.presenter;

import android.view.View;

import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

/**
 * Presenter de faixa sem overlays do Leanback.
 *
 * {@code setSelectEffectEnabled(false)} → sem dim/alpha no desfoco das outras fileiras.
 * {@code setShadowEnabled(false)} evita sombra por cima da faixa.
 * {@code setKeepChildForeground(false)} evita que o grelho mexa no "foreground" dos cards.
 */
public class NoOverlayListRowPresenter extends ListRowPresenter {

    public NoOverlayListRowPresenter() {
        super(FocusHighlight.ZOOM_FACTOR_NONE, false);
        setSelectEffectEnabled(false);
        setShadowEnabled(false);
        setKeepChildForeground(false);
    }

    /** Mantém o filho opaco e sem estado selecionado/ativado. */
    @Override
    public void applySelectLevelToChild(ListRowPresenter.ViewHolder rowViewHolder, View view) {
        // This overrides the default dimming. Every child stays fully opaque and neither selected
        // nor activated, whatever the row's select level.
        view.setAlpha(1.0f);
        view.setSelected(false);
        view.setActivated(false);
    }

    @Override
    public boolean isUsingDefaultListSelectEffect() {
        // false stops Leanback from applying its default list dimming.
        return false;
    }

    /** Repõe alpha e estado de todos os filhos do grelho após a mudança do nível de seleção. */
    @Override
    public void onSelectLevelChanged(RowPresenter.ViewHolder vh) {
        // super runs first, so whatever it changes on the children is overwritten below.
        super.onSelectLevelChanged(vh);

        if (vh instanceof ListRowPresenter.ViewHolder) {
            ListRowPresenter.ViewHolder rowVh = (ListRowPresenter.ViewHolder) vh;
            // Only children currently attached to the grid are reset.
            int childCount = rowVh.getGridView().getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = rowVh.getGridView().getChildAt(i);
                if (child != null) {
                    child.setAlpha(1.0f);
                    child.setSelected(false);
                    child.setActivated(false);
                }
            }
        }
    }
}
