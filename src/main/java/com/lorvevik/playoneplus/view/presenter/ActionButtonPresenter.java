/*
 * Renders leanback Actions as buttons inflated from a layout, writing only the first label into
 * the button text. Binding also edits the Action itself and strips the compound drawables for one
 * action id.
 */
package com.lorvevik.playoneplus.view.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.Presenter;

import com.lorvevik.playoneplus.R;

/**
 * Renders each Action as a plain Button inflated from tv_action_button_layout. Only label1 is
 * shown.
 */
public class ActionButtonPresenter extends Presenter {
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Button button = (Button) viewHolder.view;
        Action action = (Action) item;
        // This writes to the Action object itself, not only to the view, so anything else that
        // shows this same Action will also see an empty second label.
        action.setLabel2("");
        button.setText(action.getLabel1());
        // Only the Action whose id is 2 loses its compound drawables. Every other id keeps
        // whatever drawables the inflated layout gives the button.
        if (action.getId() == 2) {
            button.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // The attach flag is false because leanback attaches the returned view to its parent
        // itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tv_action_button_layout, viewGroup, false);
        return new Presenter.ViewHolder(view);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
