/*
 * Base for leanback presenters whose items are HomeNewFragment.Card objects shown in a
 * BaseCardView subtype T. The final Presenter overrides create, bind and unbind holders, casting
 * the generic holder view to T. They then forward to the typed onCreateView,
 * onBindViewHolder(Card, T) and onUnbindViewHolder(T) that subclasses supply.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

public abstract class AbstractCardPresenter<T extends androidx.leanback.widget.BaseCardView> extends Presenter {
    private static final String TAG = "AbstractCardPresenter";

    private final Context mContext;

    public AbstractCardPresenter(Context context) {
        mContext = context;
    }

    public abstract T onCreateView();

    public Context getContext() {
        return mContext;
    }

    /**
     * Binds a card to its card view.
     */
    public abstract void onBindViewHolder(HomeNewFragment.Card card, T cardView);

    /**
     * Like {@link #onUnbindViewHolder(Presenter.ViewHolder)} for Presenter.
     */
    public void onUnbindViewHolder(T cardView) {
        // Nothing to do in super class
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The parent isn't passed on, so onCreateView must build the view without it.
        T cardView = onCreateView();

        return new ViewHolder(cardView);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item) {

        // Any item that isn't a Card throws ClassCastException here.
        HomeNewFragment.Card card = (HomeNewFragment.Card) item;


        T cardView = (T) viewHolder.view;

        // Alpha is reset on every bind, so a recycled view doesn't keep an alpha set on it
        // earlier.
        viewHolder.view.setAlpha(1.0f);


        onBindViewHolder(card, cardView);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder holder) {
        onUnbindViewHolder((T) holder.view);
    }
}
