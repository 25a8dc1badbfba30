/*
 * Binds live TV channel cards for a Leanback row. Each card shows the channel number, the title, a
 * logo loaded with Glide, and the programme on now with a progress bar; the focused card also
 * plays a live preview. Binding a card schedules a guide fetch through a static main-thread
 * scheduler, which passes queued FetchEpgTask runnables in batches to a shared four-thread pool.
 * Each task downloads guide XML with OkHttp, stores the current programme in a static cache keyed
 * by URL, and posts the result back to the card. Gaining focus stops the other cards' players,
 * waits 300 ms, builds an ExoPlayer and asks the Retrofit API for a playable URL; losing focus or
 * unbinding releases the player.
 */
package com.lorvevik.playoneplus.view.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.utils.CustomRenderersFactory;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.adapter.DeviceIdGenerator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Retrofit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LiveTvCardPresenter extends Presenter {
	private static final String TAG = "LiveTvCardPresenter";
	/**
	 * Shared by every presenter instance, so at most four guide downloads run at the same time.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(4);
	/**
	 * Static, and overwritten by every onCreateViewHolder call. The static guide code
	 * (updateViews, bindEpgInfo) reads its strings through it, so it must be set before any card
	 * is bound or any fetch completes.
	 */
	private static Context mContext;
	/**
	 * Built in onCreateViewHolder with a user agent that describes the device. The delayed preview
	 * start builds a player only once this factory exists.
	 */
	private DefaultHttpDataSource.Factory httpDataSourceFactory; // Fábrica de DataSource
	/**
	 * Cards currently bound. Focus changes use it to stop other cards' players, and the kill
	 * methods release all players at once. A card is added on bind without duplicates and removed
	 * on unbind.
	 */
	private final List<ViewHolder> activeViewHolders = new ArrayList<>();
	/**
	 * Returns the id from DeviceIdGenerator's native method for the given MAC. It returns an empty
	 * string when the MAC is null or empty, when the result is null or empty, or when the call
	 * throws.
	 */
	private String generateDeviceId(String macAddress) {
		if (macAddress == null || macAddress.isEmpty()) return "";
		try {
			DeviceIdGenerator generator = new DeviceIdGenerator();
			String id = generator.generateDeviceIdNative(macAddress);
			return (id != null && !id.isEmpty()) ? id : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Falls back to an empty string when the key is missing or when reading throws, for example
	 * while mContext is still null.
	 */
	private String getLoggedUserId() {
		try {
			SharedPreferences prefs = mContext.getSharedPreferences("login_status", Context.MODE_PRIVATE);
			return prefs.getString("userId", "");
		} catch (Exception e) {
			return "";
		}
	}

	// Batch EPG fetching: limit concurrent tasks
	private static final int EPG_BATCH_SIZE = 20;
	/**
	 * With 20 tasks per batch and 1500 ms between batches, 50 queued cards start fetching at 800
	 * ms (20 tasks), 2300 ms (20 tasks) and 3800 ms (10 tasks).
	 */
	private static final long EPG_BATCH_DELAY = 1500; // ms
	/**
	 * Delay before the first batch, so cards bound in quick succession are gathered into that
	 * batch.
	 */
	private static final long EPG_FIRST_DELAY = 800; // ms

	// Cliente compartilhado para buscas EPG
	static final OkHttpClient epgClient = new OkHttpClient();
	/**
	 * Keyed by guide URL. Each value is either the parsed programme or NO_INFO, and later lookups
	 * for the same URL reuse it. It is a concurrent map because pool threads write to it while the
	 * main thread reads.
	 */
	static final Map<String, ViewHolder.FetchEpgTask.ProgramInfo> epgCache = new ConcurrentHashMap<>();

	/**
	 * Sentinel stored for URLs with no usable programme and compared by identity. getCachedEpg
	 * never expires it, so a failed URL is not fetched again until refreshAllData clears the
	 * cache.
	 */
	private static final ViewHolder.FetchEpgTask.ProgramInfo NO_INFO =
			new ViewHolder.FetchEpgTask.ProgramInfo(null, null, null);

	// --- Fila e scheduler de EPG ---
	private static final List<Runnable> epgTaskQueue = new ArrayList<>();
	/**
	 * Guarded by the class lock: the synchronized static methods and the synchronized block in
	 * refreshAllData. It is true while a batch is posted, so enqueueEpgTask posts a new batch only
	 * when none is pending.
	 */
	private static boolean epgSchedulerRunning = false;
	/**
	 * Batches are only posted here on the main looper; the downloads themselves run on
	 * executorService.
	 */
	private static final Handler epgSchedulerHandler = new Handler(Looper.getMainLooper());

	/**
	 * Holds one card's views and its preview state: the player, the stream listener, the handler
	 * for the delayed start, and the reconnection retry.
	 */
	public static class ViewHolder extends Presenter.ViewHolder {
		ImageView logoView;
		TextView numberView;
		TextView titleView;
		TextView epgView;
		ProgressBar epgProgressBar;
		CardView cardView;
		PlayerView playerView;
		ImageView loadingImage;
		/**
		 * Null while the card has no preview. Every release path sets it back to null, so the next
		 * focus builds a new player.
		 */
		SimpleExoPlayer exoPlayer;
		Runnable reconnectionRunnable;
		Handler reconnectionHandler;
		Runnable focusRunnable;
		Handler focusHandler = new Handler(Looper.getMainLooper());
		Player.Listener streamListener;
		/**
		 * Set when the guide is scheduled for the current bind and cleared again by
		 * onBindViewHolder, so each bind schedules at most one fetch.
		 */
		boolean epgLoaded = false; // flag: evita reagendar o EPG

		public ViewHolder(@NonNull View view) {
			super(view);
			logoView = view.findViewById(R.id.tv_channel_logo);
			numberView = view.findViewById(R.id.tv_channel_number);
			titleView = view.findViewById(R.id.tv_channel_title);
			epgView = view.findViewById(R.id.tv_channel_epg);
			epgProgressBar = view.findViewById(R.id.epg_progress_bar);
			cardView = view.findViewById(R.id.card_view);
			playerView = view.findViewById(R.id.tv_channel_player_view);
			// The root view is made focusable in touch mode as well, not only for D-pad focus.
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			focusHandler = new Handler(Looper.getMainLooper());
		}

		/**
		 * Looks up one guide URL and finds the programme on now. It posts the text and progress to
		 * the card's views on the main thread; every path through run(), including errors and
		 * cache hits, ends in such a post.
		 */
		public static class FetchEpgTask implements Runnable {
			private TextView epgView;
			private ProgressBar epgProgressBar;
			private String epgUrl;

			/**
			 * In NO_INFO all three fields are null. A ProgramInfo returned by parseEpgXml always
			 * has all three set.
			 */
			public static class ProgramInfo {
				String title;
				Date start;
				Date end;
				public ProgramInfo(String title, Date start, Date end) {
					this.title = title;
					this.start = start;
					this.end = end;
				}
			}

			/**
			 * Keeps the card's views directly, so the result is written to whatever channel the
			 * views show at that moment, unless updateViews' tag check rejects it.
			 */
			public FetchEpgTask(TextView epgView, ProgressBar epgProgressBar, String epgUrl) {
				this.epgView = epgView;
				this.epgProgressBar = epgProgressBar;
				this.epgUrl = epgUrl;
			}

			/**
			 * Shows the "now playing" text and the percentage of the programme elapsed, or the
			 * not-available text. For example, start 20:00, end 21:00 and now 20:15 gives 900000 *
			 * 100 / 3600000 = 25.
			 */
			private void updateViews(ProgramInfo data) {
				// The card may have been rebound to another channel while this fetch was pending.
				if (epgUrl != null && !epgUrl.equals(epgView.getTag())) return;
				if (data != null && data.title != null) {
					String nowPlaying = mContext.getString(R.string.now_playing, data.title);
					epgView.setText(nowPlaying);
					epgView.setSelected(true);

					long programDuration = data.end.getTime() - data.start.getTime();
					long currentTime = new Date().getTime();
					long timeSinceStart = currentTime - data.start.getTime();
					// A programme with no stop attribute has end equal to start, so the duration
					// is 0 and the progress is set to 0 instead of dividing by zero.
					int progress = programDuration > 0 ? (int) ((timeSinceStart * 100) / programDuration) : 0;
					epgProgressBar.setProgress(progress);
				} else {
					epgView.setText(mContext.getString(R.string.informacao_nao_disponivel));
					epgProgressBar.setProgress(0);
				}
			}

			/**
			 * Walks the XML once and returns the first programme whose start-to-stop span contains
			 * now, with the text of its first title element. A matching programme that has no
			 * title before its closing tag is passed over and the scan continues. Returns null if
			 * nothing matches.
			 */
			private ProgramInfo parseEpgXml(String xml) throws Exception {
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(new StringReader(xml));
				int eventType = parser.getEventType();
				boolean foundCurrentProgram = false;
				String currentTitle = null;
				Date startTime = null, endTime = null;
				// Each timestamp carries its own zone offset, which fixes the instant. A new
				// formatter is created per call because SimpleDateFormat is not thread-safe and
				// tasks run on four pool threads.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date now = new Date();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					// Stops at the first match; later programmes in the document are never read.
					if (foundCurrentProgram) break;
					if (eventType == XmlPullParser.START_TAG && "programme".equalsIgnoreCase(parser.getName())) {
						// A missing stop counts as the start. A missing or malformed start throws;
						// run() catches this and caches NO_INFO for the URL.
						startTime = sdf.parse(parser.getAttributeValue(null, "start"));
						String stopValue = parser.getAttributeValue(null, "stop");
						endTime = stopValue != null ? sdf.parse(stopValue) : startTime;
						// Both bounds are inclusive, so a programme ending at this exact moment
						// still counts as on now.
						if (!now.before(startTime) && !now.after(endTime)) {
							eventType = parser.next();
							while (eventType != XmlPullParser.END_TAG || !"programme".equalsIgnoreCase(parser.getName())) {
								if (eventType == XmlPullParser.START_TAG && "title".equalsIgnoreCase(parser.getName())) {
									// nextText returns the element's text and leaves the parser on
									// the title's end tag; the outer loop's next() then moves past
									// it.
									currentTitle = parser.nextText();
									foundCurrentProgram = true;
									break;
								}
								eventType = parser.next();
							}
						}
					}
					eventType = parser.next();
				}

				if (foundCurrentProgram && currentTitle != null && startTime != null && endTime != null) {
					return new ProgramInfo(currentTitle, startTime, endTime);
				}
				return null;
			}

			/**
			 * The views may only be touched on the main thread, and run() executes on a pool
			 * thread.
			 */
			private void updateUI(ProgramInfo data) {
				new Handler(Looper.getMainLooper()).post(() -> updateViews(data));
			}

			@Override
			public void run() {
				try {
					// A null URL is not cached, because putCachedEpg ignores null keys; an empty
					// URL is stored as NO_INFO.
					if (epgUrl == null || epgUrl.isEmpty()) {
						putCachedEpg(epgUrl, null);
						updateUI(null);
						return;
					}
					// The cache is checked again here because another task for the same URL may
					// have finished while this one waited in the queue.
					ProgramInfo cached = getCachedEpg(epgUrl);
					if (cached != null) {
						// Both the sentinel and any entry without a title show the not-available
						// text.
						if (cached == NO_INFO || cached.title == null) updateUI(null);
						else updateUI(cached);
						return;
					}
					// Blocking call on the pool thread. Try-with-resources closes the response and
					// its body on every path.
					try (Response response = epgClient.newCall(
							new Request.Builder().url(epgUrl).build()
					).execute()) {
						if (response.isSuccessful() && response.body() != null) {
							// Reads the whole body into memory before parsing.
							String xml = response.body().string();
							ProgramInfo info = parseEpgXml(xml);
							// A null parse result is stored as NO_INFO, so a guide with no current
							// programme is not fetched again until the cache is cleared.
							putCachedEpg(epgUrl, info);
							updateUI(info);
						} else {
							putCachedEpg(epgUrl, null);
							updateUI(null);
						}
					}
				} catch (Exception e) {
					// Network, HTTP and parse failures, including a missing start attribute, all
					// cache NO_INFO and show the not-available text.
					e.printStackTrace();
					putCachedEpg(epgUrl, null);
					updateUI(null);
				}
			}
		}
	}

	// --- Métodos auxiliares ---
	public static void putCachedEpg(String url, ViewHolder.FetchEpgTask.ProgramInfo info) {
		// ConcurrentHashMap rejects null keys, so null URLs are never cached.
		if (url == null) return;
		epgCache.put(url, info != null ? info : NO_INFO);
	}

	/**
	 * Returns the cached programme, NO_INFO, or null when the URL is absent or its programme has
	 * ended. ConcurrentHashMap.get throws on a null key, so both callers check the URL first.
	 */
	public static ViewHolder.FetchEpgTask.ProgramInfo getCachedEpg(String url) {
		ViewHolder.FetchEpgTask.ProgramInfo info = epgCache.get(url);
		// A programme that has ended is dropped, so the programme on now is fetched.
		if (info != null && info != NO_INFO && info.end.before(new Date())) {
			// The two-argument remove deletes the entry only if it is still this one, so a newer
			// value stored by another thread survives.
			epgCache.remove(url, info);
			return null;
		}
		return info;
	}

	// --- Métodos para preview de TV ---
	private boolean isPreviewEnabled() {
		// Preview is off until onCreateViewHolder has set the context; after that, it defaults to
		// on when the preference was never saved.
		if (mContext == null) return false;
		SharedPreferences prefs = mContext.getSharedPreferences("LiveTvPrefs", Context.MODE_PRIVATE);
		return prefs.getBoolean("preview_enabled", true);
	}

	/**
	 * Sets the URL on the card's existing player and does nothing if the card has none. An error
	 * or the STATE_IDLE state schedules a reconnection; STATE_READY while playing shrinks the logo
	 * so the video shows.
	 */
	private void playStream(final ViewHolder viewHolder, String url) {
		if (viewHolder.exoPlayer == null) return;
		MediaItem mediaItem = MediaItem.fromUri(url);
		viewHolder.exoPlayer.setMediaItem(mediaItem);
		// Removing the previous listener keeps retries from piling up one listener per attempt.
		if (viewHolder.streamListener != null) {
			viewHolder.exoPlayer.removeListener(viewHolder.streamListener);
		}
		viewHolder.streamListener = new Player.Listener() {
			@Override
			public void onPlayerError(@NonNull PlaybackException error) {
				scheduleReconnection(viewHolder, url);
			}

			@Override
			public void onPlaybackStateChanged(int state) {
				if (state == Player.STATE_IDLE) {
					scheduleReconnection(viewHolder, url);
				} else if (state == Player.STATE_READY) {
					if (viewHolder.exoPlayer != null && viewHolder.exoPlayer.isPlaying()) {
						ImageView logo = viewHolder.logoView;
						// The logo is scaled to 30% and shifted left and up by fractions of its
						// size. A 200 x 100 px logo moves 80 px left and about 33 px up.
						logo.animate()
								.scaleX(0.3f)
								.scaleY(0.3f)
								.translationX(-logo.getWidth() / 2.5f)
								.translationY(-logo.getHeight() / 3f)
								.setDuration(300)
								.start();
					}
				}
			}
		};
		viewHolder.exoPlayer.addListener(viewHolder.streamListener);
		viewHolder.exoPlayer.prepare();
		viewHolder.exoPlayer.setPlayWhenReady(true);
	}

	private void restoreVolumePreference(SimpleExoPlayer exoPlayer) {
		SharedPreferences prefs = mContext.getSharedPreferences("player_prefs", Context.MODE_PRIVATE);
		float savedVolume = prefs.getFloat("custom_volume", 0.5f);
		if (exoPlayer != null) exoPlayer.setVolume(savedVolume);
	}

	/**
	 * Only the pending runnable is dropped; the handler is kept for later retries.
	 */
	private void cancelReconnection(final ViewHolder viewHolder) {
		if (viewHolder.reconnectionHandler != null && viewHolder.reconnectionRunnable != null) {
			viewHolder.reconnectionHandler.removeCallbacks(viewHolder.reconnectionRunnable);
			viewHolder.reconnectionRunnable = null;
		}
	}

	/**
	 * The first retry runs after 5000 ms. Each run that finds the player present but not playing
	 * restarts the stream and posts itself again 5000 ms later. The chain ends once the player is
	 * playing or has been released. Cancelling first drops any earlier retry for this card.
	 */
	private void scheduleReconnection(final ViewHolder viewHolder, String url) {
		cancelReconnection(viewHolder);
		if (viewHolder.reconnectionHandler == null)
			viewHolder.reconnectionHandler = new Handler(Looper.getMainLooper());
		viewHolder.reconnectionRunnable = new Runnable() {
			@Override
			public void run() {
				if (viewHolder.exoPlayer != null && !viewHolder.exoPlayer.isPlaying()) {
					playStream(viewHolder, url);
					viewHolder.reconnectionHandler.postDelayed(this, 5000);
				}
			}
		};
		// The retry chain stays on the main looper, the same thread that touches the player.
		viewHolder.reconnectionHandler.postDelayed(viewHolder.reconnectionRunnable, 5000);
	}

	private void requestProtectedPreviewPlay(final ViewHolder viewHolder, final Channel channel) {
		if (viewHolder == null || channel == null) return;
		final String playStream = channel.getPlayStream();
		final String playProtocol = channel.getPlayProtocol();

		// Without a stream id there is nothing to request, so the preview is torn down at once.
		if (TextUtils.isEmpty(playStream)) {
			stopAndReleasePlayer(viewHolder);
			return;
		}

		Retrofit retrofit = RetrofitClient.getRetrofitInstance();
		ApiService apiService = retrofit.create(ApiService.class);

		final String macAddress = getMacAddress();
		final String deviceId = generateDeviceId(macAddress);
		String userId = getLoggedUserId();

		final String appVersion = getAppVersion(mContext);
		// The request carries the API key, the channel's stream and protocol, the user id, the
		// MAC, the derived device id, the app version and the device model.
		retrofit2.Call<com.lorvevik.playoneplus.model.PlayUrlResponse> call =
				apiService.getPlayChannelV2(
						com.lorvevik.playoneplus.AppConfig.getApiKey(),
						playStream,
						playProtocol,
						userId,
						macAddress,
						deviceId,
						appVersion,
						Build.MODEL,
						Build.MANUFACTURER + " " + Build.DEVICE,
						"android",
						0,
						"",
						""
				);


		// Retrofit delivers callbacks on the Android main thread. By the time this response
		// arrives, focus may have moved away and the player may have been released; playStream
		// then returns without doing anything.
		call.enqueue(new retrofit2.Callback<com.lorvevik.playoneplus.model.PlayUrlResponse>() {
			@Override
			public void onResponse(retrofit2.Call<com.lorvevik.playoneplus.model.PlayUrlResponse> call, retrofit2.Response<com.lorvevik.playoneplus.model.PlayUrlResponse> response) {
				com.lorvevik.playoneplus.model.PlayUrlResponse body = response.body();
				// Playback needs all four conditions: a successful HTTP response, a body, a status
				// of "ok" in any case, and a non-empty url. Any other response releases the
				// player.
				if (response.isSuccessful() && body != null && "ok".equalsIgnoreCase(body.status) && !TextUtils.isEmpty(body.url)) {
					playStream(viewHolder, body.url);
				} else {
					stopAndReleasePlayer(viewHolder);
				}
			}

			@Override
			public void onFailure(retrofit2.Call<com.lorvevik.playoneplus.model.PlayUrlResponse> call, Throwable t) {
				stopAndReleasePlayer(viewHolder);
			}
		});
	}


	/**
	 * For each interface in turn, tries the sysfs address file and then NetworkInterface. On model
	 * "X2", wlan0 is tried first. The sysfs value is uppercased with its colons removed; returns
	 * the literal "Failed to get MAC address" when every attempt fails.
	 */
	public static String getMacAddress() {
		String[] interfaces = Build.MODEL.equals("X2")
				? new String[]{"wlan0", "eth0"}
				: new String[]{"eth0", "wlan0"};
		for (String iface : interfaces) {
			try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/" + iface + "/address"))) {
				String mac = reader.readLine();
				if (mac != null && !mac.isEmpty()) {
					return mac.toUpperCase().replace(":", "");
				}
			} catch (IOException e) {
			}
			// Tenta via NetworkInterface
			try {
				List<NetworkInterface> nicList = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface nic : nicList) {
					if (!nic.getName().equalsIgnoreCase(iface)) continue;
					byte[] macBytes = nic.getHardwareAddress();
					if (macBytes == null) continue;
					StringBuilder macAddress = new StringBuilder();
					for (byte b : macBytes) {
						// Each byte becomes two uppercase hex digits, with no separators, matching
						// the sysfs form after its colons are removed.
						macAddress.append(String.format("%02X", b));
					}
					if (!macAddress.toString().isEmpty()) {
						return macAddress.toString();
					}
				}
			} catch (Exception ignore) {}
		}
		return "Failed to get MAC address";
	}

	/**
	 * Returns versionName, or "Unknown" when the package lookup fails.
	 */
	public static String getAppVersion(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "Unknown";
		}
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Besides inflating the card, this sets the static context and rebuilds the shared user-agent
	 * factory every time a view holder is created.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent) {
		Context context = parent.getContext();
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.custom_image_card_livetvcardpresenter, parent, false);

		final String APP_VERSION = getAppVersion(mContext);
		final String ANDROID_VERSION = getAndroidVersion();
		final String mac = getMacAddress();
		String model = Build.MODEL;
		String deviceId = generateDeviceId(mac);
		// Keeps the last 12 characters of the device id. A 20-character id keeps characters 9
		// through 20; an id of 12 characters or fewer, including the empty string, is kept whole.
		String deviceSuffix = deviceId.length() > 12 ? deviceId.substring(deviceId.length() - 12) : deviceId;
		// The fields are joined with underscores: model, the letter P, app version, Android
		// version, MAC, then the device suffix.
		String playerInfo = model + "_" + "P" + "_" + APP_VERSION + "_" + ANDROID_VERSION + "_" + mac + "_" + deviceSuffix;

		httpDataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(playerInfo);

		return new ViewHolder(view);
	}

	// =========================================================
	// Scheduler de EPG: enfileira tarefas e processa em lotes
	// =========================================================
	private static synchronized void enqueueEpgTask(Runnable task) {
		// Tasks are added even while a batch is pending; only the first task after the scheduler
		// has gone idle posts a new batch.
		epgTaskQueue.add(task);
		if (!epgSchedulerRunning) {
			epgSchedulerRunning = true;
			epgSchedulerHandler.postDelayed(LiveTvCardPresenter::runNextEpgBatch, EPG_FIRST_DELAY);
		}
	}

	/**
	 * Runs on the main looper. It submits up to 20 queued tasks, posts itself again while tasks
	 * remain, and otherwise clears the running flag so the next enqueue restarts the cycle.
	 */
	private static synchronized void runNextEpgBatch() {
		int count = 0;
		while (count < EPG_BATCH_SIZE && !epgTaskQueue.isEmpty()) {
			// remove(0) keeps first-in, first-out order, so cards bound first are fetched first.
			executorService.submit(epgTaskQueue.remove(0));
			count++;
		}
		if (!epgTaskQueue.isEmpty()) {
			epgSchedulerHandler.postDelayed(LiveTvCardPresenter::runNextEpgBatch, EPG_BATCH_DELAY);
		} else {
			epgSchedulerRunning = false;
		}
	}

	/**
	 * Submits a batch at once, outside the delay cycle; if tasks remain afterwards, it also posts
	 * another batch.
	 */
	public static void runEpgBatch() { runNextEpgBatch(); }
	public static void showEpgInfo(ViewHolder.FetchEpgTask.ProgramInfo data, ViewHolder ph) {
		bindEpgInfo(data, ph);
	}

	/**
	 * Same text and progress rules as updateViews, applied to a cached entry. Data must not be
	 * null, and unlike updateViews it does not check the view's tag.
	 */
	private static void bindEpgInfo(ViewHolder.FetchEpgTask.ProgramInfo data, ViewHolder ph) {
		if (data != NO_INFO && data.title != null) {
			ph.epgView.setText(mContext.getString(R.string.now_playing, data.title));
			ph.epgView.setSelected(true);
			long duration = data.end.getTime() - data.start.getTime();
			long elapsed = new Date().getTime() - data.start.getTime();
			int progress = duration > 0 ? (int) ((elapsed * 100) / duration) : 0;
			ph.epgProgressBar.setProgress(progress);
		} else {
			ph.epgView.setText(mContext.getString(R.string.informacao_nao_disponivel));
			ph.epgProgressBar.setProgress(0);
		}
	}

	// Agenda fetch EPG para um holder, respeitando a flag epgLoaded
	private void scheduleEpgForHolder(ViewHolder viewHolder, Channel channel) {
		// Evita reagendar o EPG
		if (viewHolder.epgLoaded) return;
		// Marked before any return, so a second call within the same bind exits immediately even
		// when the guide URL is empty.
		viewHolder.epgLoaded = true;

		String epgUrl = channel.getEpg();
		// updateViews compares the fetched URL against this tag, so a result for a channel the
		// card no longer shows is dropped.
		viewHolder.epgView.setTag(epgUrl);
		if (epgUrl != null && !epgUrl.isEmpty()) {
			// A cached entry is shown on the next main-loop pass, after the loading text set by
			// onBindViewHolder.
			ViewHolder.FetchEpgTask.ProgramInfo cached = getCachedEpg(epgUrl);
			if (cached != null) {
				// Já está em cache: exibe imediatamente
				new Handler(Looper.getMainLooper()).post(() ->
						LiveTvCardPresenter.showEpgInfo(cached, viewHolder));
			} else {
				// Sem cache: mostra loading e enfileira fetch
				viewHolder.epgView.setText(mContext.getString(R.string.loading));
				viewHolder.epgProgressBar.setProgress(0);
				// Only a cache miss goes through the batched queue, so cached cards never wait for
				// the 800 ms first delay.
				enqueueEpgTask(new ViewHolder.FetchEpgTask(viewHolder.epgView, viewHolder.epgProgressBar, epgUrl));
			}
		} else {
			viewHolder.epgView.setText(mContext.getString(R.string.informacao_nao_disponivel));
			viewHolder.epgProgressBar.setProgress(0);
		}
	}

	// =========================================================
	// Focus listener
	// =========================================================
	public static void onFocusChanged(LiveTvCardPresenter presenter, ViewHolder viewHolder, Channel channel, View focusedView, boolean hasFocus) {
		// Static bridge that the focus listener set in onBindViewHolder calls into.
		presenter.handleFocusChange(viewHolder, channel, focusedView, hasFocus);
	}

	/**
	 * Gaining focus stops the other cards' players, selects the guide text, and then either tears
	 * the preview down when it is disabled in "LiveTvPrefs" or shows the player view and posts a
	 * delayed start. Losing focus cancels that pending start, restores the logo, releases the
	 * player and cancels retries. A card that keeps focus for less than 300 ms never builds a
	 * player.
	 */
	private void handleFocusChange(ViewHolder viewHolder, Channel channel, View focusedView, boolean hasFocus) {
		if (hasFocus) {
			killAllExoPlayersExcept(viewHolder);

			if (!viewHolder.epgView.isSelected()) {
				viewHolder.epgView.setSelected(true);
			}

			// Read on every focus change, so a change to the preference applies from the next
			// focus without rebinding.
			final boolean previewEnabled = isPreviewEnabled();
			if (!previewEnabled) {
				cancelReconnection(viewHolder);
				if (viewHolder.exoPlayer != null) {
					viewHolder.exoPlayer.setPlayWhenReady(false);
					viewHolder.exoPlayer.stop();
					viewHolder.exoPlayer.release();
					viewHolder.exoPlayer = null;
				}
				viewHolder.playerView.setVisibility(View.GONE);
				return;
			}
			viewHolder.playerView.setVisibility(View.VISIBLE);

			viewHolder.focusRunnable = () -> {
				// An existing player is reused. Without the data-source factory no player is
				// built, and the later playStream call returns without doing anything.
				if (viewHolder.exoPlayer == null && httpDataSourceFactory != null) {
					viewHolder.exoPlayer = new SimpleExoPlayer.Builder(mContext, new CustomRenderersFactory(mContext))
							.setMediaSourceFactory(new DefaultMediaSourceFactory(httpDataSourceFactory))
							.build();

					viewHolder.playerView.setPlayer(viewHolder.exoPlayer);

					// This listener is separate from the one playStream installs; both can run the
					// same logo shrink when playback starts.
					viewHolder.exoPlayer.addListener(new Player.Listener() {
						@Override
						public void onPlayerError(@NonNull PlaybackException error) {
						}

						@Override
						public void onPlaybackStateChanged(int state) {
							if (state == Player.STATE_READY && viewHolder.exoPlayer.isPlaying()) {
								ImageView logo = viewHolder.logoView;
								logo.animate()
										.scaleX(0.3f)
										.scaleY(0.3f)
										.translationX(-logo.getWidth() / 2.5f)
										.translationY(-logo.getHeight() / 3f)
										.setDuration(300)
										.start();
							}
						}
					});
				}
				// Preview via endpoint protegido
				requestProtectedPreviewPlay(viewHolder, channel);
			};
			// The 300 ms delay is what lets fast scrolling skip the player build and the network
			// request.
			viewHolder.focusHandler.postDelayed(viewHolder.focusRunnable, 300);
		} else {
			if (viewHolder.epgView.isSelected()) {
				viewHolder.epgView.setSelected(false);
			}

			if (viewHolder.focusRunnable != null) {
				viewHolder.focusHandler.removeCallbacks(viewHolder.focusRunnable);
			}

			ImageView logo = viewHolder.logoView;
			logo.animate()
					.scaleX(1.0f)
					.scaleY(1.0f)
					.translationX(0f)
					.translationY(0f)
					.setDuration(300)
					.start();

			// Release happens before cancelReconnection. A retry that still fires then sees a null
			// player and stops its chain.
			if (viewHolder.exoPlayer != null) {
				viewHolder.exoPlayer.setPlayWhenReady(false);
				viewHolder.exoPlayer.stop();
				viewHolder.exoPlayer.release();
				viewHolder.exoPlayer = null;
			}

			cancelReconnection(viewHolder);
			viewHolder.playerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
		// A card whose channel flag equals "1" is hidden and the method returns at once, so none
		// of the fields below are updated for that bind.
		final Channel channel = (Channel) item;

		// ==== FILTRO PORN ====
		if ("1".equals(channel.getPorn())) {
			holder.view.setVisibility(View.GONE);
			return;
		} else {
			holder.view.setVisibility(View.VISIBLE);
		}

		final ViewHolder viewHolder = (ViewHolder) holder;

		// Reseta flag ao rebindar (scroll, volta de tela, etc)
		viewHolder.epgLoaded = false;

		// Same reference as viewHolder; the focus listener and the active list use it.
		final ViewHolder viewHolderOriginal = viewHolder;

		viewHolder.numberView.setText(String.valueOf(channel.getNumber()));
		viewHolder.titleView.setText(channel.getTvName());
		viewHolder.titleView.setGravity(android.view.Gravity.CENTER);
		viewHolder.titleView.setTextAlignment(android.view.View.TEXT_ALIGNMENT_CENTER);

		// The loading text and a zero progress are set before the guide is scheduled; the result
		// from the cache or a fetch replaces them later.
		viewHolder.epgView.setText(mContext.getString(R.string.loading));
		viewHolder.epgProgressBar.setProgress(0);
		viewHolder.epgView.setSelected(false);

		int logoWidth = mContext.getResources().getDimensionPixelSize(R.dimen.livetvcard_tv_channel_logo_width);
		int logoHeight = mContext.getResources().getDimensionPixelSize(R.dimen.livetvcard_tv_channel_logo_height);

		// The logo is loaded at the dimension sizes and cached on disk. The custom target lets the
		// logo fade in from zero opacity and 90% scale to full size.
		Glide.with(mContext)
				.load(channel.getThumbnailUrl())
				.override(logoWidth, logoHeight)
				.centerInside()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.skipMemoryCache(false)
				.transition(DrawableTransitionOptions.withCrossFade(400))
				.into(new CustomTarget<Drawable>() {
					@Override
					public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
						viewHolder.logoView.setScaleX(0.9f);
						viewHolder.logoView.setScaleY(0.9f);
						viewHolder.logoView.setAlpha(0f);
						viewHolder.logoView.setImageDrawable(resource);
						viewHolder.logoView.animate()
								.alpha(1f)
								.scaleX(1f)
								.scaleY(1f)
								.setDuration(300)
								.start();
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {
						// Glide calls this when the load is cleared; the placeholder may be null,
						// which empties the image.
						viewHolder.logoView.setImageDrawable(placeholder);
					}
				});

		// Focus listener: inicia preview ao ganhar foco
		viewHolder.cardView.setOnFocusChangeListener((view, hasFocus) ->
				onFocusChanged(this, viewHolderOriginal, channel, view, hasFocus));

		// The focus listener set just above captures this bind's channel and replaces the listener
		// from any earlier bind.
		viewHolder.cardView.setCardBackgroundColor(Color.BLACK);

		// When the card is focused, the focus drawable shows; in any other state, the transparent
		// one. A new drawable is built on each bind.
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[]{android.R.attr.state_focused}, mContext.getDrawable(R.drawable.focus_background_livetv));
		sld.addState(new int[]{}, mContext.getDrawable(R.drawable.transparent_background));
		viewHolder.cardView.setForeground(sld);

		// EPG: usa scheduleEpgForHolder que respeita a flag epgLoaded
		scheduleEpgForHolder(viewHolder, channel);

		// contains() is a linear scan that keeps the list free of duplicates.
		if (!activeViewHolders.contains(viewHolderOriginal)) {
			activeViewHolders.add(viewHolderOriginal);
		}
	}

	@Override
	public void onUnbindViewHolder(Presenter.ViewHolder holder) {
		ViewHolder viewHolder = (ViewHolder) holder;
		// Releases the preview player and removes the card from the active list, so later focus
		// sweeps skip it.
		if (viewHolder.exoPlayer != null) {
			viewHolder.exoPlayer.setPlayWhenReady(false);
			viewHolder.exoPlayer.stop();
			viewHolder.exoPlayer.release();
			viewHolder.exoPlayer = null;
		}
		activeViewHolders.remove(viewHolder);
	}

	/**
	 * Mata todos os ExoPlayers ativos
	 */
	public void killAllExoPlayers() {
		// Cancels retries, releases every bound card's player and hides the player views, then
		// empties the active list. Iterating over a copy lets the list change during the loop.
		// Errors during release are ignored and the player is set to null regardless. The cards
		// stay on screen, but later sweeps reach them only after they are bound again.
		List<ViewHolder> snapshot = new ArrayList<>(activeViewHolders);
		for (ViewHolder holder : snapshot) {
			if (holder == null) continue;
			cancelReconnection(holder);
			if (holder.exoPlayer != null) {
				try {
					holder.exoPlayer.setPlayWhenReady(false);
					holder.exoPlayer.stop();
					holder.exoPlayer.release();
				} catch (Exception e) {
					// Ignore cleanup errors
				} finally {
					holder.exoPlayer = null;
				}
			}
			if (holder.playerView != null) {
				holder.playerView.setVisibility(View.GONE);
			}
		}
		activeViewHolders.clear();
	}

	public void forceKillAllExoPlayers() {
		// Same steps as killAllExoPlayers.
		List<ViewHolder> snapshot = new ArrayList<>(activeViewHolders);
		for (ViewHolder holder : snapshot) {
			if (holder == null) continue;
			cancelReconnection(holder);
			if (holder.exoPlayer != null) {
				try {
					holder.exoPlayer.setPlayWhenReady(false);
					holder.exoPlayer.stop();
					holder.exoPlayer.release();
				} catch (Exception e) {
					// Ignore cleanup errors
				} finally {
					holder.exoPlayer = null;
				}
			}
			if (holder.playerView != null) {
				holder.playerView.setVisibility(View.GONE);
			}
		}
		activeViewHolders.clear();
	}

	public void refreshAllData() {
		killAllExoPlayers();
		activeViewHolders.clear();
		// Clearing the cache forces fresh fetches on the next binds. Tasks already running on the
		// pool still finish and can add entries back.
		epgCache.clear();
		synchronized (LiveTvCardPresenter.class) {
			// A batch already posted still runs, finds the queue empty and clears the flag again.
			epgTaskQueue.clear();
			epgSchedulerRunning = false;
		}
	}

	public void killAllExoPlayersExcept(ViewHolder exceptViewHolder) {
		for (ViewHolder viewHolder : activeViewHolders) {
			// Releases every other bound card's player while keeping the active list. It does not
			// hide player views or cancel retries, unlike killAllExoPlayers.
			if (viewHolder != null && viewHolder != exceptViewHolder && viewHolder.exoPlayer != null) {
				viewHolder.exoPlayer.setPlayWhenReady(false);
				viewHolder.exoPlayer.stop();
				viewHolder.exoPlayer.release();
				viewHolder.exoPlayer = null;
			}
		}
	}

	private void stopAndReleasePlayer(final ViewHolder viewHolder) {
		cancelReconnection(viewHolder);
		// Teardown used when the preview cannot start. It also clears media items before release,
		// ignores errors, detaches the player from the view and hides the view.
		if (viewHolder.exoPlayer != null) {
			try {
				viewHolder.exoPlayer.setPlayWhenReady(false);
				viewHolder.exoPlayer.stop();
				viewHolder.exoPlayer.clearMediaItems();
				viewHolder.exoPlayer.release();
			} catch (Exception e) {
				// Ignore cleanup errors
			} finally {
				viewHolder.exoPlayer = null;
			}
		}
		if (viewHolder.playerView != null) {
			viewHolder.playerView.setPlayer(null);
			viewHolder.playerView.setVisibility(View.GONE);
		}
	}

}
