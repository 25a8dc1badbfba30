package com.lorvevik.playoneplus.view.presenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.PlaybackModel;
import com.lorvevik.playoneplus.model.Video;
import com.lorvevik.playoneplus.model.movieDetails.Episode;
import com.lorvevik.playoneplus.model.movieDetails.MovieSingleDetails;
import com.lorvevik.playoneplus.model.movieDetails.Season;
import com.lorvevik.playoneplus.utils.LoginAlertDialog;
import com.lorvevik.playoneplus.utils.PreferenceUtils;
import com.lorvevik.playoneplus.utils.ToastMsg;
import com.lorvevik.playoneplus.view.PlayerActivity;
import com.lorvevik.playoneplus.view.adapter.SeriesDataRepository;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for episode cards in a Leanback row. Each card shows the episode image and name. A
 * click rebuilds the series' full episode list and opens PlayerActivity at this episode.
 */
public class EpisodPresenter extends Presenter {

    // Defina o tamanho desejado para os itens
    private static final int CARD_WIDTH = 250;  // Ajuste o tamanho conforme necessário
    /**
     * Both sizes go to Picasso's resize before centerCrop, so every image is cropped to a 250x160
     * pixel box.
     */
    private static final int CARD_HEIGHT = 160; // Ajuste o tamanho conforme necessário
    private Context mContext;
    private List<Season> allSeasons;
    private List<Episode> allEpisodes;
    private List<Video> allVideos;

    public void setAllEpisodes(List<Episode> episodes) {
        this.allEpisodes = episodes;
    }

    public void setAllSeasons(List<Season> seasons) {
        this.allSeasons = seasons;
    }

    public void setAllVideos(List<Video> videos) {
        this.allVideos = videos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The click handler and login dialog use this context, so every card uses the context of
        // the most recently created holder.
        mContext = parent.getContext();

        // Inflar o layout do item do cartão
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_card_episode_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The item must be an Episode; any other type throws ClassCastException.
        Episode episode = (Episode) item;
        ViewHolder vh = (ViewHolder) viewHolder;

        // Configurar o texto do título
        vh.cardTitle.setText(episode.getEpisodesName());
        vh.cardTitle.setSingleLine(true); // Texto em uma única linha
        vh.cardTitle.setEllipsize(TextUtils.TruncateAt.END); // Ellipsize com reticências
        // Resets a recycled holder to end ellipsis and no scrolling. dispatchFocusChange switches
        // it to marquee when the card gains focus.
        vh.cardTitle.setSelected(false); // Inicializa como não selecionado (sem scroll)

        // Carregar a imagem do episódio
        String imageUrl = episode.getImageUrl();
        // When the episode image is null or empty, the card background URL is used instead.
        if (imageUrl == null || imageUrl.isEmpty()) {
            imageUrl = episode.getCardBackgroundUrl(); // Usa a imagem de fundo como alternativa
            if (imageUrl != null && imageUrl.isEmpty()) {
                imageUrl = null;
            }
        }

        // Carregar a imagem com Picasso
        Picasso.get()
                .load(imageUrl)
                .resize(CARD_WIDTH, CARD_HEIGHT)
                .centerCrop()
                .placeholder(R.drawable.poster_placeholder)
                .error(R.drawable.poster_placeholder)
                .into(vh.cardImage);

        // Configurar o listener de clique para o item
        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Series data is read at click time, not bind time, so it reflects whatever
                // SeriesDataRepository holds when the card is pressed.
                MovieSingleDetails seriesDetails = SeriesDataRepository.getInstance().getSeriesDetails();

                // Lista para armazenar todos os episódios de todas as temporadas em ordem

                List<Episode> allEpisodes = new ArrayList<>();
                // These locals have the same names as the fields, so inside onClick the names
                // refer to lists rebuilt from SeriesDataRepository.
                List<Season> allSeasons = null;

                // getSeason() must not return null. No series or an empty season list makes the
                // click do nothing.
                if (seriesDetails != null && !seriesDetails.getSeason().isEmpty()) {
                    List<Season> seasons = seriesDetails.getSeason();
                    allSeasons = seasons;
                    for (Season season : seasons) {
                        // Episodes are appended season by season in list order, so the index
                        // counts across seasons. With seasons of 10 and 8 episodes, the 3rd
                        // episode of season 2 gets index 12.
                        allEpisodes.addAll(season.getEpisodes());
                    }
                } else {
                    // Tratar o caso de seriesDetails nulo ou lista de temporadas vazia
                    return;
                }

                // indexOf relies on Episode.equals. It gives -1 when the bound episode is not in
                // the rebuilt list, and -1 is passed to the player unchanged.
                int currentEpisodeIndex = allEpisodes.indexOf(episode);

                // Verificar se o episódio é pago e se o usuário não está logado
                if (episode.getIsPaid().equals("1") && !PreferenceUtils.isLoggedIn(mContext)) {
                    showLoginDialog();
                } else {
                    // Embed files are refused with a toast instead of opening the player.
                    if (episode.getFileType().equalsIgnoreCase("embed")) {
                        ToastMsg toastMsg = new ToastMsg(mContext);
                        toastMsg.toastIconError("Embed content not supported.");
                    } else {
                        // Criar o PlaybackModel do episódio
                        PlaybackModel selectedEpisode = new PlaybackModel();
                        // The series id and episode id must be numeric strings. Otherwise
                        // Long.parseLong throws NumberFormatException, which nothing here catches.
                        selectedEpisode.setSeriesId(Long.parseLong(seriesDetails.getVideosId()));
                        selectedEpisode.setEpisodeList(allEpisodes);
                        selectedEpisode.setSeasons(allSeasons);
                        selectedEpisode.setId(Long.parseLong(episode.getEpisodesId()));
                        // The same episode id is stored both as the model id and as the episode
                        // id.
                        selectedEpisode.setEpisodeId(Long.parseLong(episode.getEpisodesId()));
                        selectedEpisode.setTitle(episode.getTvSeriesTitle());
                        selectedEpisode.setDescription(String.format(mContext.getString(R.string.season_episode), episode.getSeasonName(), episode.getEpisodesName()));
                        selectedEpisode.setVideoType(episode.getFileType());
                        selectedEpisode.setCategory("tvseries");
                        selectedEpisode.setVideoUrl(episode.getFileUrl());
                        selectedEpisode.setCardImageUrl(episode.getCardBackgroundUrl());
                        selectedEpisode.setBgImageUrl(episode.getImageUrl());
                        selectedEpisode.setIsPaid(episode.getIsPaid());

                        // Inicie a PlayerActivity
                        Intent intent = new Intent(mContext, PlayerActivity.class);
                        // Both extra keys must match what PlayerActivity reads. PlaybackModel
                        // travels in the Intent, so it must be Parcelable or Serializable.
                        intent.putExtra("com.lorvevik.playoneplus.recommendations.extra.MOVIE", selectedEpisode);
                        intent.putExtra("currentEpisodeIndex", currentEpisodeIndex);
                        mContext.startActivity(intent);
                    }
                }
            }

            // A transparent window background and MATCH_PARENT size let the dialog's own layout
            // fill the screen without the default window frame.
            private void showLoginDialog() {
                Dialog dialog = new LoginAlertDialog(mContext);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.show();
            }
        });
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // Limpar os recursos, se necessário
    }

    /**
     * The holder keeps the whole item view for the click listener. The play button is reached only
     * through the focus listener.
     */
    public class ViewHolder extends Presenter.ViewHolder {
        public ImageView cardImage;
        public TextView cardTitle;
        public View view;  // Referência para o item inteiro

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;  // Atribuir a View ao campo view
            cardImage = itemView.findViewById(R.id.card_image);
            cardTitle = itemView.findViewById(R.id.card_title);
            ImageView playButton = itemView.findViewById(R.id.play_button);

            // Imagem do botão de play, oculto até o item receber foco
            playButton.setImageResource(R.drawable.play_vermelho);
            // The play button stays hidden until the card has focus.
            playButton.setVisibility(View.GONE);

            // Kind 1 makes FocusChangeDispatcher call dispatchFocusChange with this holder and the
            // play button.
            itemView.setOnFocusChangeListener(new FocusChangeDispatcher(1, this, playButton));
        }

        /**
         * A TextView marquee scrolls only while the view is selected, so focus sets both MARQUEE
         * and selected. Losing focus restores end ellipsis and hides the play button.
         */
        public static void dispatchFocusChange(ViewHolder holder, ImageView playButton, View view, boolean hasFocus) {
            if (hasFocus) {
                playButton.setVisibility(View.VISIBLE);
                holder.cardTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE); // Ajustar o modo de ellipsize para scroll
                holder.cardTitle.setSelected(true); // Iniciar o scroll ao obter foco
            } else {
                playButton.setVisibility(View.GONE);
                holder.cardTitle.setEllipsize(TextUtils.TruncateAt.END); // Ajustar o modo de ellipsize para reticências
                holder.cardTitle.setSelected(false); // Parar o scroll ao perder foco
            }
        }
    }
}
