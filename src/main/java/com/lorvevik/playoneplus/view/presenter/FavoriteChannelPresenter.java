package com.lorvevik.playoneplus.view.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.leanback.widget.Presenter;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.view.PlayerActivity;
import com.squareup.picasso.Picasso;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Presenter for favorite channel cards: logo, name, and a now-playing line fetched from the
 * channel's EPG URL on a background pool.
 */
public class FavoriteChannelPresenter extends Presenter {
    /**
     * mContext belongs to this instance. The sizes are static and shared by all instances. Each
     * constructor call and onCreateViewHolder overwrites them.
     */
    private Context mContext;
    private static int CARD_WIDTH;
    private static int CARD_HEIGHT;
    /**
     * Shared by all instances. At most 10 EPG fetches run at once, and the rest wait in the pool's
     * queue.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(10);

    public FavoriteChannelPresenter(Context context) {
        super();
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        mContext = parent.getContext();
        // Obter os valores das dimensões
        CARD_WIDTH = mContext.getResources().getDimensionPixelSize(R.dimen.tv_channel_logo_home_width);

        // Sizes are read in pixels for Picasso's resize. Bind always follows create, so they are
        // set before use.
        CARD_HEIGHT = mContext.getResources().getDimensionPixelSize(R.dimen.tv_channel_logo_home_height);

        // Inflar o layout do item do cartão
        View view = LayoutInflater.from(mContext).inflate(R.layout.favorite_channel_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, Object item) {
        Channel channel = (Channel) item;
        ViewHolder vh = (ViewHolder) viewHolder;

        // Configurar o texto do título
        vh.titleView.setText(channel.getTvName());

        // Carregar a imagem do canal com Picasso
        String thumb = channel.getThumbnailUrl();
        Picasso.get()
                .load(thumb != null && thumb.trim().isEmpty() ? null : thumb)
                .resize(CARD_WIDTH, CARD_HEIGHT)
                .centerInside()
                .error(R.drawable.logo)
                .into(vh.logoView);

        // Criar e configurar o seletor de estado para o foco
        StateListDrawable stateListDrawable = new StateListDrawable();

        // Definir os estados e os drawables correspondentes
        stateListDrawable.addState(new int[]{android.R.attr.state_focused},
                mContext.getDrawable(R.drawable.focused_background_livetv));
        // StateListDrawable uses the first entry that matches. The empty state set matches
        // everything, so it must come after the focused entry.
        stateListDrawable.addState(new int[]{},
                mContext.getDrawable(R.drawable.default_background_tv));

        // Atribuir o seletor de estado ao fundo do CardView
        vh.cardView.setBackground(stateListDrawable);

        // Configurar o listener de clique para o item
        vh.cardView.setOnClickListener(v -> handleChannelClick(channel));
        // Each bind submits a new fetch. The view is tagged with its latest task, and only that
        // task's result is shown.
        FetchEpgTask task = new FetchEpgTask(vh.epgView, channel.getEpg());
        vh.epgView.setTag(task);
        executorService.submit(task);

    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // Limpar os recursos, se necessário
    }

    private void handleChannelClick(Channel channel) {

        // Iniciar a PlayerActivity com o canal selecionado
        Intent intent = new Intent(mContext, PlayerActivity.class);
        // The live TV id must be a numeric string, or parseLong throws. The extra key must match
        // what PlayerActivity reads.
        intent.putExtra("com.lorvevik.playoneplus.recommendations.extra.CHANNEL_ID", Long.parseLong(channel.getLiveTvId()));
        mContext.startActivity(intent);
    }

    public static class ViewHolder extends Presenter.ViewHolder {
        CardView cardView;
        ImageView logoView;
        TextView titleView;
        TextView epgView;

        public ViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            logoView = view.findViewById(R.id.tv_channel_logo);
            titleView = view.findViewById(R.id.tv_channel_title);
            epgView = view.findViewById(R.id.tv_channel_epg);

            // Tornar o item focável
            view.setFocusable(true);
            // Lets the item take focus both with the D-pad and in touch mode.
            view.setFocusableInTouchMode(true);
        }
    }

    /**
     * Runs on executorService. It fetches the EPG XML, finds the programme covering the current
     * time, and posts its title to the TextView. Any failure shows the not-available text.
     */
    public static class FetchEpgTask implements Runnable {
        private TextView epgView;
        private String epgUrl;

        public FetchEpgTask(TextView epgView, String epgUrl) {
            this.epgView = epgView;
            this.epgUrl = epgUrl;
        }

        @Override
        public void run() {
            try {
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(epgUrl)
                        .build();

                try (Response response = client.newCall(request).execute()) {
                // A non-success status or a missing body shows the not-available text.
                if (response.isSuccessful() && response.body() != null) {
                    // Parse the XML
                    String xmlData = response.body().string();
                    String nowPlaying = parseEpgXml(xmlData);

                    // Update the UI on the main thread
                    updateUI(nowPlaying);
                } else {
                    updateUI(null);
                }
                }
            } catch (Exception e) {
                // Any exception, from the request or from parsing, also ends in the not-available
                // text.
                e.printStackTrace();
                updateUI(null);
            }
        }

        private String parseEpgXml(String xml) throws Exception {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();

            String title = null;
            Date currentTime = new Date();

            // Expects 14 digits yyyyMMddHHmmss, a space, then a numeric offset such as +0000. The
            // offset in the string decides the instant.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss Z");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            String startTimeStr = null;
            String endTimeStr = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // The tag name is matched case-insensitively. start and stop are read without a
                // namespace.
                if (eventType == XmlPullParser.START_TAG && "programme".equalsIgnoreCase(parser.getName())) {
                    startTimeStr = parser.getAttributeValue(null, "start");
                    endTimeStr = parser.getAttributeValue(null, "stop");

                    // A missing stop counts as the start. A missing or malformed start makes
                    // parsing throw; run catches it, and the card falls back to the not-available text.
                    Date startTime = dateFormat.parse(startTimeStr);
                    Date endTime = endTimeStr != null ? dateFormat.parse(endTimeStr) : startTime;

                    // Start and stop both count as inside the programme. The first programme in
                    // document order that covers now wins.
                    if (currentTime.before(startTime) || currentTime.after(endTime)) {
                        eventType = parser.next();
                        continue;
                    }

                    // Found the current programme
                    while (true) {
                        eventType = parser.next();
                        if (eventType == XmlPullParser.END_TAG && "programme".equalsIgnoreCase(parser.getName())) {
                            // The current programme has no title
                            return null;
                        }
                        if (eventType == XmlPullParser.START_TAG && "title".equalsIgnoreCase(parser.getName())) {
                            title = parser.nextText();
                            return title;
                        }
                    }
                }
                eventType = parser.next();
            }

            return null; // Return null if no matching programme is found
        }

        /**
         * The TextView may only be changed on the main thread, so the result is posted to the main
         * looper.
         */
        private void updateUI(String nowPlaying) {
            new Handler(Looper.getMainLooper()).post(() -> setEpgText(nowPlaying));
        }

        private void setEpgText(String nowPlaying) {
            if (epgView.getTag() != this) {
                return;
            }
            Context mContext = epgView.getContext();
            if (nowPlaying != null && !nowPlaying.isEmpty()) {
                // Se houver dados de EPG, concatene a string "Agora: " com o nome do programa
                String epgText = mContext.getString(R.string.now_playing, nowPlaying);
                epgView.setText(epgText);
            } else {
                // Se não houver dados de EPG, exiba a string "Informação não disponível"
                epgView.setText(mContext.getString(R.string.informacao_nao_disponivel));
            }
        }
    }
}
