package com.lorvevik.playoneplus.view.presenter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.Presenter;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.VideoContent;
import com.lorvevik.playoneplus.utils.ContentDisplayUtils;
import com.squareup.picasso.Picasso;

/**
 * Apresentador do item da "Minha Lista".
 *
 * Mostra <b>título + rating + tipo + idade</b> e o <b>ano</b> de lançamento.
 *
 * Remover o item é pedido por <b>long-press</b>, via {@link OnMyListLongPressListener}.
 * No foco, o card é escalado e mostra o contorno e a dica de remover.
 */
public class MyListCardPresenter extends Presenter {

    /**
     * Recebe o pedido para <b>remover</b> um item da "Minha Lista" (long-press).
     */
    public interface OnMyListLongPressListener {
        void onRemoveRequested(VideoContent video);
    }

    /**
     * The listener may be null. Long-presses then go unconsumed, because requestRemove returns
     * false.
     */
    public MyListCardPresenter(OnMyListLongPressListener listener) {
        this.longPressListener = listener;
    }
    /**
     * Views are looked up once per inflated card. findViewById returns null for any id the
     * my_list_card layout lacks, and the first later use of that view then fails.
     */
    public static class ViewHolder extends Presenter.ViewHolder {

        final View view;
        final ImageView image;
        final TextView title;
        final TextView rating;
        final ImageView age;
        final TextView type;
        final TextView year;
        final TextView removeHint;
        final View focusOutline;

        public ViewHolder(View view) {
            super(view);
            this.view = view;

            image = view.findViewById(R.id.main_image);
            title = view.findViewById(R.id.title_text);
            rating = view.findViewById(R.id.rating_text);
            age = view.findViewById(R.id.idade_image);
            type = view.findViewById(R.id.tv_type);
            year = view.findViewById(R.id.year_text);
            removeHint = view.findViewById(R.id.my_list_remove_hint);
            focusOutline = view.findViewById(R.id.my_list_card_focus_outline);

            // Fonte Bebas Neue no título e no rating.
            Typeface bebas = ResourcesCompat.getFont(view.getContext(), R.font.bebasneue_regular);
            title.setTypeface(bebas);
            rating.setTypeface(bebas);
        }
    }

    /* ----------------------------------------------------------------------------------------- */
    /* Estado (remover por long-press)                                                           */
    /* ----------------------------------------------------------------------------------------- */

    /** Callback chamado para pedir a remoção da lista. */
    private final OnMyListLongPressListener longPressListener;

    /**
     * attachToRoot is false because the row adds the card itself. The parent is passed only so its
     * layout params are resolved.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_list_card, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        VideoContent video = (VideoContent) item;
        ViewHolder vh = (ViewHolder) viewHolder;
        Context context = vh.view.getContext();

        // A null title becomes "", so a recycled card never keeps the previous item's text.
        vh.title.setText(video.getTitle() != null ? video.getTitle() : "");

        // Rating compacto; escondido quando vazio.
        String rating = ContentDisplayUtils.compactRating(video.getRating());
        vh.rating.setText(rating);
        // GONE collapses the rating's space when there is no rating, instead of leaving a gap.
        vh.rating.setVisibility(rating.isEmpty() ? View.GONE : View.VISIBLE);

        // Tipo: série se "isTvseries" for "1", senão filme.
        vh.type.setText("1".equals(video.getIsTvseries()) ? context.getString(R.string.type_series) : context.getString(R.string.type_movie));

        // Classificação etária.
        applyAge(vh.age, video.getIdade());

        // Ano de lançamento, extraído da data de lançamento.
        String year = formatYear(video.getRelease());
        vh.year.setText(year);
        vh.year.setVisibility(year.isEmpty() ? View.GONE : View.VISIBLE);

        String url = video.getThumbnailUrl();

        // The image is cropped to the card dimens. onlyScaleDown stops smaller images from being
        // enlarged. The placeholder shows while loading and the logo on failure.
        Picasso.get().load(url).resizeDimen(R.dimen.movie_image_card_width, R.dimen.movie_image_card_height)
                .centerCrop().onlyScaleDown()
                .placeholder(R.drawable.poster_placeholder).error(R.drawable.logo).into(vh.image);

        // Foco: escala o card e mostra o contorno e a dica de remover.
        FocusListener fl = new FocusListener(vh);
        vh.view.setOnFocusChangeListener(fl);
        vh.title.setOnFocusChangeListener(fl);

        // Long-press: pede para remover da "Minha Lista".
        LongPressListener lpl = new LongPressListener(video);
        vh.view.setLongClickable(true);
        vh.view.setOnLongClickListener(lpl);
        vh.title.setLongClickable(true);
        vh.title.setOnLongClickListener(lpl);
    }

    /**
     * {@code View.OnLongClickListener} que pede a remoção do item via {@link #requestRemove}.
     */
    private class LongPressListener implements View.OnLongClickListener {
        private final VideoContent video;

        LongPressListener(VideoContent video) { this.video = video; }

        @Override
        public boolean onLongClick(View v) {
            return requestRemove(video, v);
        }
    }

    /**
     * Pede ao listener registado para remover este vídeo. Devolve {@code true} se havia listener
     * (para consumir o evento).
     */
    public boolean requestRemove(VideoContent video, View view) {
        // Returning false leaves the long-press unhandled, so default handling still runs.
        if (longPressListener != null) {
            longPressListener.onRemoveRequested(video);
            return true;
        }
        return false;
    }

    /**
     * This only drops the image. The focus and long-press listeners stay until the next bind
     * replaces them.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((ViewHolder) viewHolder).image.setImageDrawable(null);
    }

    /* ----------------------------------------------------------------------------------------- */
    /* Helpers                                                                                   */
    /* ----------------------------------------------------------------------------------------- */

    /** Mapeia a string de idade (ex.: "L", "10", "12"…) para o drawable correspondente, ou esconde. */
    private void applyAge(ImageView ageImage, String idade) {
        // Null or blank input hides the icon. The value is trimmed before matching, so " 12 "
        // matches "12".
        if (idade == null || idade.trim().isEmpty()) {
            ageImage.setVisibility(View.GONE);
            return;
        }
        switch (idade.trim()) {
            case "L":
            case "PG":
            case "Livre":
                ageImage.setImageResource(R.drawable.livre);
                break;
            case "10":
                ageImage.setImageResource(R.drawable.ic_10);
                break;
            case "12":
                ageImage.setImageResource(R.drawable.ic_12);
                break;
            case "14":
                ageImage.setImageResource(R.drawable.ic_14);
                break;
            case "16":
                ageImage.setImageResource(R.drawable.ic_16);
                break;
            case "18":
                ageImage.setImageResource(R.drawable.ic_18);
                break;
            // Any unlisted value hides the icon, so a recycled card never shows an earlier item's
            // rating.
            default:
                ageImage.setVisibility(View.GONE);
                return;
        }
        // Reached only after one of the listed cases has set a drawable.
        ageImage.setVisibility(View.VISIBLE);
    }

    /** Extrai o ano: os primeiros 4 dígitos seguidos, ou "" se não houver. */
    private String formatYear(String release) {
        if (release == null) {
            return "";
        }

        String value = release.trim();
        // The bound i + 3 < length keeps all four reads in range. "2021-05-03" gives "2021", "Jan
        // 1999" gives "1999", "12345" gives "1234", and "99" gives "". Character.isDigit also
        // accepts non-ASCII digits.
        for (int i = 0; i + 3 < value.length(); i++) {
            if (Character.isDigit(value.charAt(i))
                    && Character.isDigit(value.charAt(i + 1))
                    && Character.isDigit(value.charAt(i + 2))
                    && Character.isDigit(value.charAt(i + 3))) {
                return value.substring(i, i + 4);
            }
        }
        return "";
    }

    /* ----------------------------------------------------------------------------------------- */
    /* Interação                                                                                 */
    /* ----------------------------------------------------------------------------------------- */

    /**
     * {@link View.OnFocusChangeListener} por ViewHolder: aplica os efeitos de foco do card.
     */
    private static class FocusListener implements View.OnFocusChangeListener {

        private final ViewHolder vh;

        FocusListener(ViewHolder vh) {
            this.vh = vh;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            updateFocusVisuals(vh, v, hasFocus);
        }
    }

    /**
     * This runs from post(), after layout, so the outline and hint end up above the image again.
     */
    private static void moveOverlaysToFront(final ViewHolder vh) {
        vh.focusOutline.bringToFront();
        vh.removeHint.bringToFront();
    }

    /**
     * Efeitos de foco: mostra a dica e o contorno, escala o card e traz os overlays para a frente.
     */
    static void updateFocusVisuals(final ViewHolder vh, View focusedView, boolean hasFocus) {
        // INVISIBLE rather than GONE keeps the overlays' space, so the card's layout does not
        // shift on focus.
        vh.removeHint.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        vh.focusOutline.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);

        if (hasFocus) {
            // A 1.055 scale makes a 200 px card about 211 px wide. Unfocusing scales it back to
            // 1.0 over 150 ms.
            vh.view.animate().scaleX(1.055f).scaleY(1.055f).setDuration(140).start();
            vh.focusOutline.setVisibility(View.VISIBLE);
            vh.focusOutline.setElevation(100f);
            vh.focusOutline.setTranslationZ(100f);
            vh.focusOutline.bringToFront();

            // The hint's Z (110) is above the outline's (100), so the hint draws over the outline.
            vh.removeHint.setElevation(110f);
            vh.removeHint.setTranslationZ(110f);
            vh.removeHint.bringToFront();

            // Reaplica a ordem dos overlays depois da passagem de layout.
            vh.view.post(() -> moveOverlaysToFront(vh));
        } else {
            vh.view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
        }

        vh.title.setSelected(hasFocus);
    }
}
