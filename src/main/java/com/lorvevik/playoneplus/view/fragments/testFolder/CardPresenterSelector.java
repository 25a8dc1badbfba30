/*
 * Picks a leanback presenter for each HomeNewFragment.Card by its type. One presenter is created
 * per type on first use and cached in a map, so later cards of that type share it. Non-Card items
 * throw a RuntimeException naming the required class.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.lorvevik.playoneplus.R;

import java.util.HashMap;

public class CardPresenterSelector extends PresenterSelector {
    private final HashMap<HomeNewFragment.Card.Type, Presenter> presenters =
            new HashMap<HomeNewFragment.Card.Type, Presenter>();
    private final Context mContext;

    public CardPresenterSelector(Context context) {
        mContext = context;
    }

    @Override
    public Presenter getPresenter(Object item) {

        HomeNewFragment.Card card;
        if (item instanceof HomeNewFragment.Card) {
            card = (HomeNewFragment.Card) item;
        } else {
            throw new RuntimeException(
                    String.format(
                            "The PresenterSelector only supports data items of type '%s'",
                            HomeNewFragment.Card.class.getName()));
        }
        // On a cache miss, MOVIE and any type without its own case get an ImageCardViewPresenter
        // with MovieCardSimpleTheme, and SETTINGS gets a SettingsIconPresenter.
        Presenter presenter = presenters.get(card.getType());
        if (presenter == null) {
            switch (card.getType()) {
                case MOVIE:
                    presenter = new ImageCardViewPresenter(mContext, R.style.MovieCardSimpleTheme);
                    break;
                case SETTINGS:
                    presenter = new SettingsIconPresenter(mContext);
                    break;
                default:
                    presenter = new ImageCardViewPresenter(mContext, R.style.MovieCardSimpleTheme);
                    break;
            }
        }

        // This runs on every call, cache hits included, so BrightTheme is applied to that
        // presenter's context theme again each time. The true flag lets it override values already
        // in the theme.
        if (presenter instanceof AbstractCardPresenter) {
            ((AbstractCardPresenter) presenter).getContext().getTheme().applyStyle(R.style.BrightTheme, true);
        }

        // Putting a cached presenter back is harmless; the put only matters after a miss.
        presenters.put(card.getType(), presenter);

        return presenter;
    }
}
