/*
 * Finds the programme on air now in an EPG XML document fetched over HTTP, and reports its title
 * through a Callback. getNow answers at once for an empty URL or a result cached less than five
 * minutes ago. Otherwise a two-thread pool downloads and parses the document, caches the trimmed
 * title and posts it to the main thread. Any failure gives an empty title, which is cached like
 * any other result.
 */
package com.lorvevik.playoneplus.view.live;

import android.os.Handler;
import android.os.Looper;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class LiveEpgNowRepository {

    public interface Callback {
        void onResult(String title);
    }

    /**
     * With two threads, at most two downloads run at once and later requests wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Map<String, CacheItem> CACHE = new ConcurrentHashMap<>();
    private static final long CACHE_MS = 5L * 60L * 1000L;

    private LiveEpgNowRepository() {}

    // Executado em segundo plano pelo runnable agendado.
    public static void fetch(Callback callback, String url) {
        fetchInBackground(callback, url);
    }

    // Entrega o resultado na thread principal.
    public static void deliver(Callback callback, String title) {
        forwardResult(callback, title);
    }

    private static String parseCurrent(String xml) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));

        // Start and stop values must be 14 digits, a space and a numeric offset. Any other shape
        // makes parse throw, and the caller turns that into an empty title.
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();

        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && "programme".equalsIgnoreCase(parser.getName())) {
                String start = parser.getAttributeValue(null, "start");
                String stop = parser.getAttributeValue(null, "stop");
                if (start != null && stop != null) {
                    Date startDate = format.parse(start);
                    Date stopDate = format.parse(stop);
                    // The bounds are inclusive, so a programme counts as current when now equals
                    // its start or its stop.
                    if (startDate != null
                            && stopDate != null
                            && !now.before(startDate)
                            && !now.after(stopDate)) {
                        // Scans only inside this programme, up to its closing tag, and returns its
                        // first title. If it has no title, the outer loop goes on to later
                        // programmes.
                        int inner = parser.next();
                        while (!((inner == XmlPullParser.END_TAG && "programme".equalsIgnoreCase(parser.getName()))
                                || inner == XmlPullParser.END_DOCUMENT)) {
                            if (inner == XmlPullParser.START_TAG && "title".equalsIgnoreCase(parser.getName())) {
                                return parser.nextText();
                            }
                            inner = parser.next();
                        }
                    }
                }
            }
            event = parser.next();
        }
        return "";
    }

    public static void getNow(String url, Callback callback) {
        if (url == null || url.trim().isEmpty()) {
            if (callback != null) callback.onResult("");
            return;
        }

        CacheItem cached = CACHE.get(url);
        // For example, an entry stored at time t is reused until t + 299999 ms, and after that the
        // URL is fetched again.
        if (cached != null && System.currentTimeMillis() - cached.time < CACHE_MS) {
            if (callback != null) callback.onResult(cached.title);
            return;
        }

        EXECUTOR.execute(() -> fetch(callback, url));
    }

    private static void fetchInBackground(Callback callback, String url) {
        String title;
        try {
            Request request = new Request.Builder().url(url).build();
            // The response is closed after use. A failed status or a missing body gives an empty
            // title without parsing.
            try (Response response = CLIENT.newCall(request).execute()) {
                title = response.isSuccessful() && response.body() != null
                        ? parseCurrent(response.body().string())
                        : "";
            }
        } catch (Throwable error) {
            // URL, network and parse errors all end here as an empty title.
            title = "";
        }

        final String result = title == null ? "" : title.trim();
        // The result is cached before delivery, so any getNow call made after this line finds it.
        CACHE.put(url, new CacheItem(result, System.currentTimeMillis()));
        if (callback != null) {
            MAIN.post(() -> deliver(callback, result));
        }
    }

    private static void forwardResult(Callback callback, String title) {
        callback.onResult(title);
    }

    public static final class CacheItem {
        final String title;
        final long time;

        public CacheItem(String title, long time) {
            this.title = title;
            this.time = time;
        }
    }
}
