/*
 * Binds VideoContent sports events to leanback cards and uses the start and end timestamps (epoch
 * seconds) against the current clock to pick one of three states: live, open for entry, or locked.
 * Live cards start a per-holder loop on a main-looper Handler that recomputes a percentage every
 * 30 s. The loop ends when the event ends, or when bind or unbind calls stopProgressUpdater on the
 * holder. The shared context field is set in onCreateViewHolder and read during bind and date
 * formatting. Focus changes go through onFocusChanged to applyFocusState, which draws the border,
 * scales the card and toggles the description's selected state.
 */
package com.lorvevik.playoneplus.view.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.VideoContent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Presenter para cartões de eventos esportivos
 * - Borda de foco dedicada
 * - Atualiza progresso dinamicamente
 * - Logos: casa, fora, canal, TV (substituto)
 * - Status com textos do strings.xml + ContextCompat
 */
public class SportsEventPresenter extends Presenter {

    /**
     * 15 × 60 × 1000 = 900000 ms; isEventClickable divides this by 1000 to get 900 s, because the
     * event timestamps are in seconds.
     */
    private static final long CLICK_UNLOCK_BEFORE_MS = 15 * 60 * 1000L;
    /**
     * Taken from the parent in onCreateViewHolder and read by onBindViewHolder and
     * formatarDataEvento, so a bind needs a prior create on this presenter.
     */
    private Context context;

    public static class SportsViewHolder extends Presenter.ViewHolder {
        View view;
        CardView card;
        ImageView background;
        ImageView logoCasa;
        ImageView logoFora;
        ImageView logoCanal;
        TextView title;
        TextView time;
        TextView status;
        TextView description;
        ProgressBar progress;
        View lockedOverlay;
        /**
         * Bound to the main looper, so each reposted tick touches the views on the UI thread.
         */
        Handler progressHandler = new Handler(Looper.getMainLooper());
        /**
         * The tick that is currently scheduled, or null when none is. stopProgressUpdater needs
         * this exact reference to cancel it.
         */
        Runnable progressRunnable;

        View focusBorder; // ← borda dedicada

        public SportsViewHolder(View view) {
            super(view);
            this.view = view;
            card = view.findViewById(R.id.sports_card);
            focusBorder = view.findViewById(R.id.sports_focus_border);

            description = view.findViewById(R.id.sports_description);
            background = view.findViewById(R.id.sports_background);
            logoCasa = view.findViewById(R.id.logo_casa);
            logoFora = view.findViewById(R.id.logo_fora);
            logoCanal = view.findViewById(R.id.logo_canal);
            title = view.findViewById(R.id.sports_title);
            time = view.findViewById(R.id.sports_time);
            status = view.findViewById(R.id.sports_status);
            progress = view.findViewById(R.id.sports_progress);
            lockedOverlay = view.findViewById(R.id.sports_locked_overlay);

            // The root takes D-pad focus but not touch-mode focus. onBindViewHolder sets both
            // flags again on every bind.
            this.view.setFocusable(true);
            this.view.setFocusableInTouchMode(false);
        }

        /**
         * Cancels any earlier loop first, so at most one tick per holder is ever queued.
         */
        public void startProgressUpdater(VideoContent event) {
            stopProgressUpdater();
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    Long inicio = event.getInicioTimestamp();
                    Long fim = event.getFimTimestamp();
                    // A missing timestamp or an empty or reversed window hides the bar and returns
                    // without reposting, which ends the loop.
                    if (inicio == null || fim == null || fim <= inicio) {
                        progress.setProgress(0);
                        progress.setVisibility(View.GONE);
                        return;
                    }
                    // Converted to seconds to match the timestamp units; formatarDataEvento
                    // multiplies them by 1000 for the same reason.
                    long now = System.currentTimeMillis() / 1000;
                    // Before the start the bar is hidden and nothing is reposted, so the loop only
                    // restarts on a later bind.
                    if (now < inicio) {
                        progress.setProgress(0);
                        progress.setVisibility(View.GONE);
                    } else if (now > fim) {
                        progress.setProgress(100);
                        progress.setVisibility(View.GONE);
                    } else {
                        // The long arithmetic runs before the int cast. Example: inicio=1000,
                        // fim=4600, now=2800 gives (1800×100)/3600 = 50.
                        int percent = (int) (((now - inicio) * 100) / (fim - inicio));
                        if (percent < 0) percent = 0;
                        if (percent > 100) percent = 100;
                        progress.setVisibility(View.VISIBLE);
                        progress.setProgress(percent);
                        // The same instance is reposted, so removeCallbacks(progressRunnable) in
                        // stopProgressUpdater still matches it.
                        progressHandler.postDelayed(this, 30000);
                    }
                }
            };
            // The first tick runs synchronously, so the bar is correct as soon as the card is
            // bound, without waiting 30 s.
            progressRunnable.run();
        }

        /**
         * Calling this again when nothing is scheduled does nothing, because the reference is
         * null.
         */
        public void stopProgressUpdater() {
            if (progressRunnable != null) {
                progressHandler.removeCallbacks(progressRunnable);
                progressRunnable = null;
            }
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        context = parent.getContext();
        // attachToRoot is false because leanback adds the card to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.card_sports_event, parent, false);
        SportsViewHolder holder = new SportsViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        VideoContent event = (VideoContent) item;
        SportsViewHolder holder = (SportsViewHolder) viewHolder;
        // A recycled holder may still be ticking for its previous event. Stopping first keeps that
        // loop from writing into this card's progress bar.
        holder.stopProgressUpdater();

        holder.title.setText(event.getTitle());
        // When the start timestamp is null, the raw start string is shown instead.
        holder.time.setText(formatarDataEvento(event.getInicioTimestamp(), event.getInicio()));
        holder.time.setTextColor(ContextCompat.getColor(context, R.color.sports_text_white));
        // getDimension returns pixels, while setTextSize(float) expects sp. Dividing by
        // scaledDensity keeps the size from being scaled twice: 32 px at a scaledDensity of 2
        // becomes 16 sp, which renders as 32 px.
        holder.time.setTextSize(pxToSp(holder.time.getResources(), holder.time.getResources().getDimension(R.dimen.sports_time_text_size)));

        // DiskCacheStrategy.ALL caches both the source image and the transformed result.
        // centerCrop fills the background.
        Glide.with(context)
                .load(event.getPosterUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(holder.background);

        Glide.with(context)
                .load(event.getLogoCanal())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerInside()
                .into(holder.logoCanal);

        // A null or empty home-team URL shows the bundled tv drawable instead. Setting the image
        // in both branches replaces whatever the recycled view showed before.
        if (event.getLogoCasa() != null && !event.getLogoCasa().isEmpty()) {
            Glide.with(context)
                    .load(event.getLogoCasa())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerInside()
                    .into(holder.logoCasa);
        } else {
            holder.logoCasa.setImageResource(R.drawable.tv);
        }

        // Handles the away-team logo with the same fallback rule as the home-team logo.
        if (event.getLogoFora() != null && !event.getLogoFora().isEmpty()) {
            Glide.with(context)
                    .load(event.getLogoFora())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerInside()
                    .into(holder.logoFora);
        } else {
            holder.logoFora.setImageResource(R.drawable.tv);
        }

        // A live event is always clickable, because the clickable window opens 15 min earlier and
        // ends at the same fim. Missing timestamps give clickable=true and live=false.
        boolean clickable = isEventClickable(event);
        boolean live = isLive(event);

        // Sem clique ou seleção visual
        holder.view.setEnabled(true);
        // Recycled holders get all focus and selection flags reset. Only the root is focusable, so
        // the inner card never takes focus away from it.
        holder.view.setFocusable(true);                 // mantém o grid focável
        holder.view.setFocusableInTouchMode(false);

        holder.card.setFocusable(false);
        holder.card.setFocusableInTouchMode(false);
        holder.card.setForeground(null);
        holder.card.setActivated(false);
        holder.card.setSelected(false);

        holder.view.setActivated(false);
        holder.view.setSelected(false);

        // Atualiza o conteúdo do description

        holder.description.setText(event.getDescription() != null ? event.getDescription() : "");
        holder.description.setVisibility(View.VISIBLE);
        holder.description.setSelected(false);
        holder.description.setTextColor(ContextCompat.getColor(context, R.color.sports_description_text));

        // Clears the border and scale left over from a previous focus. The listener below brings
        // them back when focus arrives.
        holder.focusBorder.setVisibility(View.GONE);
        holder.view.setScaleX(1f);
        holder.view.setScaleY(1f);
        holder.view.clearAnimation();
        // The listener is replaced on every bind so that it captures the current holder.
        holder.view.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(holder, v, hasFocus));

        // Mostra a sobreposição de cadeado apenas quando o evento não é clicável
        holder.lockedOverlay.setVisibility(clickable ? View.GONE : View.VISIBLE);

        // Status
        if (live) {
            // A live event shows the live label and a tinted bar driven by the 30 s loop.
            holder.status.setText(context.getString(R.string.sports_status_live));
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.sports_text_white));
            holder.status.setBackgroundColor(ContextCompat.getColor(context, R.color.sports_status_live_bg));

            // Mostrar ProgressBar e atualizar
            holder.progress.setVisibility(View.VISIBLE);
            // The maximum of 100 matches the whole-number percentage the loop writes.
            holder.progress.setMax(100);

            // Cor do progresso via programação
            holder.progress.getProgressDrawable().setTint(
                    ContextCompat.getColor(context, R.color.sports_status_live_bg));

            holder.startProgressUpdater(event);
        } else if (clickable) {
            // The entry state covers the 15 min before the start, and also events with a missing
            // timestamp.
            holder.stopProgressUpdater();
            holder.status.setText(context.getString(R.string.sports_status_enter));
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.sports_text_white));
            holder.status.setBackgroundColor(ContextCompat.getColor(context, R.color.sports_status_enter_bg));
            holder.progress.setVisibility(View.GONE);
            holder.progress.setProgress(0);
        } else {
            // The soon label covers both events before the unlock window and events whose fim has
            // passed.
            holder.stopProgressUpdater();
            holder.status.setText(context.getString(R.string.sports_status_soon));
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.sports_text_white));
            holder.status.setBackgroundColor(ContextCompat.getColor(context, R.color.sports_status_soon_bg));
            holder.progress.setVisibility(View.GONE);
            holder.progress.setProgress(0);
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        SportsViewHolder holder = (SportsViewHolder) viewHolder;
        // Stops the Handler from holding the holder and event, and from updating the card after it
        // leaves the row.
        holder.stopProgressUpdater();
    }

    /**
     * The unlock window is [inicio − 900, fim], inclusive at both ends. Example: for inicio=10000
     * and fim=16000, the card is clickable from now=9100 through now=16000. Missing timestamps
     * unlock the card.
     */
    public static boolean isEventClickable(VideoContent event) {
        Long inicio = event.getInicioTimestamp();
        Long fim = event.getFimTimestamp();
        if (inicio == null || fim == null) return true;
        long now = System.currentTimeMillis() / 1000L;
        long abrirAntes = CLICK_UNLOCK_BEFORE_MS / 1000L;
        return (now >= inicio - abrirAntes && now <= fim);
    }

    /**
     * Live means inicio ≤ now ≤ fim. A missing timestamp is never live.
     */
    public static boolean isLive(VideoContent event) {
        Long inicio = event.getInicioTimestamp();
        Long fim = event.getFimTimestamp();
        if (inicio == null || fim == null) return false;
        long now = System.currentTimeMillis() / 1000L;
        return (now >= inicio && now <= fim);
    }

    public static void onFocusChanged(SportsViewHolder holder, View v, boolean hasFocus) {
        applyFocusState(holder, v, hasFocus);
    }

    /**
     * The card scales to 1.025 over 100 ms while focused and back to 1.0 when focus leaves.
     */
    private static void applyFocusState(SportsViewHolder h, View v, boolean hasFocus) {
        // Mostra/esconde o border
        h.focusBorder.setVisibility(hasFocus ? View.VISIBLE : View.GONE);

        // Animação sutil de escala
        h.view.animate()
                .scaleX(hasFocus ? 1.025f : 1f)
                .scaleY(hasFocus ? 1.025f : 1f)
                .setDuration(100)
                .start();

        // Mantém a descrição “selected” enquanto o card tem foco
        h.description.setSelected(hasFocus);
    }

    /**
     * Comparing the year as well as the day of year keeps a date from one year from matching the
     * same day number in another year. Both calendars use the default time zone.
     */
    private boolean mesmoDia(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Example: an event starting today at 20:30 gives the sports_today string plus " 20:30". An
     * event three days away gives a string in "EEE dd/MM HH:mm" form, using the default locale.
     */
    private String formatarDataEvento(Long inicioTimestamp, String inicioString) {
        if (inicioTimestamp == null) {
            return inicioString == null ? "" : inicioString;
        }
        Calendar eventoCal = Calendar.getInstance();
        eventoCal.setTimeInMillis(inicioTimestamp * 1000L);
        Calendar hoje = Calendar.getInstance();
        Calendar amanha = Calendar.getInstance();
        // The day is added to the current instant, so "tomorrow" rolls over correctly at month and
        // year ends.
        amanha.add(Calendar.DAY_OF_YEAR, 1);

        SimpleDateFormat horaFmt = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat fullFmt = new SimpleDateFormat("EEE dd/MM HH:mm", Locale.getDefault());

        if (mesmoDia(eventoCal, hoje)) {
            return context.getString(R.string.sports_today) + " " + horaFmt.format(eventoCal.getTime());
        } else if (mesmoDia(eventoCal, amanha)) {
            return context.getString(R.string.sports_tomorrow) + " " + horaFmt.format(eventoCal.getTime());
        } else {
            return fullFmt.format(eventoCal.getTime());
        }
    }

    // Função utilitária para converter px em sp
    private float pxToSp(Resources resources, float px) {
        // scaledDensity includes the user's font-scale setting, so the result depends on that
        // setting.
        float scaledDensity = resources.getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }
}
