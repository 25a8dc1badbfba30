/*
 * Builds a single horizontal row of settings cards for an account hub and sends each card click to
 * ProfileActivity, passing a section name, or to the activity's manual update check. The
 * constructor installs rowsAdapter before any view exists. onAttach posts a full load 180 ms
 * later. onResume posts checkAndRefresh 80 ms later, which reloads everything or only rebuilds the
 * adult-content card. rowsAdapter and the dataLoaded flag are shared by these paths. The adult
 * card's text comes from the "ParentalControlEnabled" preference each time it is built.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.lorvevik.playoneplus.R;

import java.util.ArrayList;

public class MyAccountNewFragment extends RowsSupportFragment {
    /**
     * Each id is stored on its card and matched later by the click switch and by refreshAdultCard,
     * so the values must stay distinct.
     */
    private static final int CARD_ACCOUNT = 1;
    private static final int CARD_ADULT = 2;
    private static final int CARD_CLEANUP = 3;
    private static final int CARD_SUPPORT = 4;
    private static final int CARD_PREVIEW = 5;
    private static final int CARD_TERMS = 6;
    private static final int CARD_UPDATE = 7;
    private static final int CARD_PLAYBACK = 8;
    private static final int CARD_HOME_SCREEN = 9;
    private static final int CARD_LIBRARY = 10;

    /**
     * Set only by loadData, after the row has been added. Together with a non-empty rowsAdapter it
     * makes checkAndRefresh do a partial refresh.
     */
    private boolean dataLoaded = false;

    /**
     * Created once in the constructor. loadData clears and refills it, and refreshAdultCard edits
     * the first row inside it.
     */
    private final ArrayObjectAdapter rowsAdapter;

    public MyAccountNewFragment() {
        // One row with no selection dimming and no shadows. The adapter is set in the constructor,
        // so it exists before onCreateView.
        ListRowPresenter rowsPresenter = new ListRowPresenter();
        rowsPresenter.setNumRows(1);
        rowsPresenter.setSelectEffectEnabled(false);
        rowsPresenter.setShadowEnabled(false);

        rowsAdapter = new ArrayObjectAdapter(rowsPresenter);
        setAdapter(rowsAdapter);
    }

    private void applyAccountHubBackground() {
        // requireActivity and requireContext throw when the fragment is detached, so the early
        // return avoids that. Any other failure while setting the background is swallowed.
        if (!isAdded()) {
            return;
        }

        try {
            BackgroundManager backgroundManager = BackgroundManager.getInstance(requireActivity());
            // The manager is attached to the window only once, and later calls just swap the
            // drawable.
            if (!backgroundManager.isAttached()) {
                backgroundManager.attach(requireActivity().getWindow());
            }
            backgroundManager.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.img_fundo_my));
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The Handler binds to the calling thread's looper. loadData checks isAdded itself,
        // because the fragment may detach within the 180 ms.
        new Handler().postDelayed(this::loadData, 180);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The listener is set before super.onCreateView so the row views are created with it.
        setOnItemViewClickedListener(new ItemViewClickListener());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyAccountHubBackground();
        // If the load posted from onAttach has not run yet, checkAndRefresh loads the row itself.
        // Because loadData clears first, a second load replaces the row instead of adding another
        // one.
        new Handler().postDelayed(this::checkAndRefresh, 80);
    }

    /**
     * Every hub card gets type SETTINGS. The image is passed as a drawable resource name, not as a
     * resource id.
     */
    private HomeNewFragment.Card card(int id, String title, String description, String image) {
        HomeNewFragment.Card card = new HomeNewFragment.Card();
        card.setId(id);
        card.setTitle(title);
        card.setDescription(description);
        card.setType(HomeNewFragment.Card.Type.SETTINGS);
        card.setLocalImageResource(image);
        return card;
    }

    private ListRow createListRow(HomeNewFragment.CardRow cardRow) {
        // A new AccountHubPresenter and item adapter are made per call. The CardListRow keeps a
        // reference to the source cardRow.
        AccountHubPresenter accountHubPresenter = new AccountHubPresenter(requireContext());
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(accountHubPresenter);

        for (HomeNewFragment.Card card : cardRow.getCards()) {
            listRowAdapter.add(card);
        }

        HeaderItem header = new HeaderItem(cardRow.getTitle());
        return new CardListRow(header, listRowAdapter, cardRow);
    }

    /**
     Verifica se os dados já foram carregados.
     Se sim, apenas atualiza o card adulto.
     Se não, carrega tudo.
     */
    private void checkAndRefresh() {
        // A partial refresh needs both a finished load and a row to edit. In every other case the
        // whole row is rebuilt.
        if (dataLoaded && rowsAdapter.size() != 0) {
            refreshAdultCard();
        } else {
            loadData();
        }
    }

    private void loadData() {
        if (!isAdded()) {
            return;
        }

        // Clearing first keeps repeated calls, such as the one from onAttach plus the one from
        // checkAndRefresh, from stacking duplicate rows.
        rowsAdapter.clear();

        HomeNewFragment.CardRow myAccountRow = new HomeNewFragment.CardRow();
        myAccountRow.setmTitle(getString(R.string.account_hub_title));

        ArrayList<HomeNewFragment.Card> accountCards = new ArrayList<>();

        accountCards.add(card(
                CARD_ACCOUNT,
                getString(R.string.account_hub_account),
                getString(R.string.account_hub_account_desc),
                "ic_account_modern"));

        accountCards.add(card(
                CARD_SUPPORT,
                getString(R.string.ui_support_renewal),
                getString(R.string.ui_support_and_renewal_desc),
                "ic_support_modern"));

        // The key defaults to true, so with no stored value parental control counts as on and the
        // adult card reads "disabled". A stored false makes adultEnabled true.
        SharedPreferences prefs = requireContext()
                .getSharedPreferences("ParentalControlPrefs", Context.MODE_PRIVATE);

        // Conteúdo adulto liberado quando o controle parental está desligado
        boolean adultEnabled = !prefs.getBoolean("ParentalControlEnabled", true);

        // Display order follows insertion order, which is not id order. The adult card is third,
        // after account and support.
        accountCards.add(card(
                CARD_ADULT,
                getString(R.string.account_hub_adult),
                adultEnabled
                        ? getString(R.string.ui_enabled_short)
                        : getString(R.string.ui_disabled_short),
                "ic_adult_modern"));

        accountCards.add(card(
                CARD_CLEANUP,
                getString(R.string.account_hub_cleanup),
                getString(R.string.account_hub_cleanup_desc),
                "ic_cleanup_modern"));

        accountCards.add(card(
                CARD_HOME_SCREEN,
                getString(R.string.ui_home_screen),
                getString(R.string.ui_home_screen_desc),
                "ic_home_settings_modern"));

        accountCards.add(card(
                CARD_PLAYBACK,
                getString(R.string.ui_player_settings),
                getString(R.string.ui_player_settings_desc),
                "ic_playback_settings_modern"));

        accountCards.add(card(
                CARD_UPDATE,
                getString(R.string.tv_update_check_title),
                getString(R.string.tv_update_check_desc),
                "ic_update_modern"));

        accountCards.add(card(
                CARD_PREVIEW,
                getString(R.string.account_hub_preview),
                getString(R.string.account_hub_preview_desc),
                "ic_preview_modern"));

        accountCards.add(card(
                CARD_TERMS,
                getString(R.string.ui_terms_of_use_plain),
                getString(R.string.ui_consult_terms),
                "ic_terms_modern"));

        myAccountRow.setmCards(accountCards);
        rowsAdapter.add(createListRow(myAccountRow));

        dataLoaded = true;

        // The host is told only after the row is in the adapter, so it can show the finished
        // content.
        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    /**
     Atualiza apenas o card adulto sem recarregar toda a tela.
     */
    private void refreshAdultCard() {
        // Expects the hub row at index 0 with an ArrayObjectAdapter and gives up silently on any
        // other shape. The matching card is replaced with a newly built one, so the presenter
        // rebinds it. The loop stops at the first card whose id is CARD_ADULT.
        if (!isAdded() || rowsAdapter.size() == 0) {
            return;
        }

        Object rowObject = rowsAdapter.get(0);
        if (!(rowObject instanceof ListRow)) {
            return;
        }

        ListRow row = (ListRow) rowObject;
        if (!(row.getAdapter() instanceof ArrayObjectAdapter)) {
            return;
        }

        ArrayObjectAdapter rowAdapter = (ArrayObjectAdapter) row.getAdapter();
        SharedPreferences prefs = requireContext().getSharedPreferences("ParentalControlPrefs", Context.MODE_PRIVATE);
        boolean adultEnabled = !prefs.getBoolean("ParentalControlEnabled", true);

        for (int i = 0; i < rowAdapter.size(); i++) {
            Object item = rowAdapter.get(i);
            if (item instanceof HomeNewFragment.Card && ((HomeNewFragment.Card) item).getId() == CARD_ADULT) {
                rowAdapter.replace(i, card(
                        CARD_ADULT,
                        getString(R.string.account_hub_adult),
                        adultEnabled
                                ? getString(R.string.ui_enabled_short)
                                : getString(R.string.ui_disabled_short),
                        "ic_adult_modern"));
                break;
            }
        }
    }

    /**
     * The constructor is private, so only this fragment creates the listener, in onCreateView.
     */
    public final class ItemViewClickListener implements OnItemViewClickedListener {
        private ItemViewClickListener() {
        }

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder,
                                  Object item,
                                  RowPresenter.ViewHolder rowViewHolder,
                                  Row row) {
            if (!(item instanceof HomeNewFragment.Card)) {
                return;
            }

            HomeNewFragment.Card card = (HomeNewFragment.Card) item;

            // The update card never opens ProfileActivity. If the hosting activity is not a
            // HomeNewActivity, clicking it does nothing.
            if (card.getId() == CARD_UPDATE) {
                if (getActivity() instanceof HomeNewActivity) {
                    ((HomeNewActivity) getActivity()).checkForUpdatesManually();
                }
                return;
            }

            String section = "account";

            // Maps the card id to the section string read by ProfileActivity. For example,
            // CARD_PLAYBACK (8) gives "playback". CARD_ACCOUNT and any unknown id fall back to
            // "account".
            switch (card.getId()) {
                case CARD_HOME_SCREEN:
                    section = "home";
                    break;
                case CARD_ADULT:
                    section = "adult";
                    break;
                case CARD_SUPPORT:
                    section = "support";
                    break;
                case CARD_PLAYBACK:
                    section = "playback";
                    break;
                case CARD_CLEANUP:
                    section = "cleanup";
                    break;
                case CARD_PREVIEW:
                    section = "preview";
                    break;
                case CARD_TERMS:
                    section = "terms";
                    break;
                case CARD_ACCOUNT:
                default:
                    section = "account";
                    break;
            }

            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            // The section travels under the extra key "account_section".
            intent.putExtra("account_section", section);
            startActivity(intent);
        }
    }
}
