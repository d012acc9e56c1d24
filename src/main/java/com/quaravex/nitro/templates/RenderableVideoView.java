package com.quaravex.nitro.templates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.u_2;
import androidx.appcompat.widget.v_2;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.codec.CodecHelper;
import app.render.helpers.RenderableHelpers;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.i0_2;
import com.google.android.exoplayer2.j0_2;
import com.google.android.exoplayer2.k0_2;
import com.google.android.exoplayer2.l0_2;
import com.google.android.exoplayer2.n_2;
import com.google.android.exoplayer2.u0_2;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.y_2;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.VideoDownloadTracker;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.PlayerManager;
import com.quaravex.nitro.managers.StreamingTrackingManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.DownloadComponents;
import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.IntentUtil;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import o5.e;

import r5.r;

import s3.d_2;

import t4.o0_2;

import w3.o_2;

import y3.f_2;

/**
 * Hosts the video player and its end-of-video "next video" overlay, and counts watched seconds for
 * streaming tracking reports.
 */
public class RenderableVideoView extends RenderableConstraintLayout implements j0_2 {
  private static final CookieManager DEFAULT_COOKIE_MANAGER;
  static {
    // Installed as the process-wide CookieHandler in onFinishInflate. ACCEPT_ORIGINAL_SERVER keeps
    // only cookies whose domain matches the server that sent them.
    DEFAULT_COOKIE_MANAGER = new CookieManager();
    DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  };
  private r5.k_2.a_2 dataSourceFactory;
  private e trackSelector;
  private e.c_2 trackSelectorParameters;
  private SimpleExoPlayer player;
  private List<y_2> mediaItems = new ArrayList();
  private PlayerView playerView;
  private p5.a_2 debugViewHelper;
  private TextView debugTextView;
  private boolean startAutoPlay;
  private int startWindow;
  private long startPosition;
  private o0_2 lastSeenTrackGroupArray;
  private Callback callback;
  private int streamingTrackingTimer;
  private String articleId;
  private long currentUsageDuration;
  private long totalUsageDuration;
  private long maxUsageDuration;
  private Handler updateStreamingTimeHandler = new Handler();
  private Runnable updateStreamingTimeRunnable;
  private boolean paused;
  private boolean buffering;
  private String streamingTrackingTicket;
  private u4.b_2 adsLoader;

  private long nextVideoProgressTimer;
  private Runnable updateProgressAction;
  private ProgressBar progressBar;
  private ConstraintLayout nextVideoTimerLayout;
  private ProgressBar nextVideoProgressBar;
  private TextView nextVideoText;
  private TextView remainingTimeText;
  private AppCompatImageView playNextVideoImage;
  private static final int NEXT_VIDEO_PROGRESS_STEPS = 100;
  private static final int FRAME_TIME_IN_MILLIS = 41;
  private DynamicButton cancelButton;
  private boolean canceledNextProgressTimer;
  public static final String NEXT_VIDEO_TIMER_DEFAULT_VALUE = "3";
  public static final String STREAMING_TRACKING_TIMER_DEFAULT_VALUE = "15";
  public static final String NEXT_VIDEO_TIMER = "nextVideoTimer";
  public static final String STREAMING_TRACKING_TIMER = "streamingTrackingTimer";

  public interface Callback {
    // Called when the selected audio language changes.
    void onAudioLanguageChanged(String selectedLanguage);

    // Called when the player state changes.
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);
  }

  public RenderableVideoView(Context context) {
    super(context);
    _init();
  }

  public RenderableVideoView(Context context, AttributeSet attrs) {
      super(context, attrs);
      _init();
  }

  public RenderableVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      _init();
  }

  private void _init(){
  }

  public class PlayerErrorMessageProvider implements t5.j_2<n_2> {

    private PlayerErrorMessageProvider() {}

    /**
     * Only renderer errors (type 1) whose cause is a decoder initialization exception get a
     * specific message. Every other error keeps the generic playback text.
     */
    @Override
    public Pair<Integer, String> getErrorMessage(n_2 e) {
      String errorString = ExtensionsKt.getFormattedString(R.string.error_playback_generic);
      if (e.d == 1) {
        t5.a_2.e(e.d == 1);
        Throwable rendererException = e.l;
        rendererException.getClass();
        Exception cause = (Exception) rendererException;
        if (cause instanceof j4.k_2.a_2) {
          j4.k_2.a_2 decoderInitializationException = (j4.k_2.a_2) cause;
          if (decoderInitializationException.f == null) {
            if (decoderInitializationException.getCause() instanceof j4.n_2.b_2) {
              errorString = ExtensionsKt.getFormattedString(R.string.error_querying_decoders);
            } else if (decoderInitializationException.e) {
              errorString = ExtensionsKt.getFormattedString(R.string.error_no_secure_decoder, decoderInitializationException.d);
            } else {
              errorString = ExtensionsKt.getFormattedString(R.string.error_no_decoder, decoderInitializationException.d);
            }
          } else {
            errorString = ExtensionsKt.getFormattedString(R.string.error_instantiating_decoder, decoderInitializationException.f.a);
          }
        }
      }
      return Pair.create(0, errorString);
    }
  }

  @Override
  public void onDestroyActivity() {
    releaseAdsLoader();
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    dataSourceFactory = buildDataSourceFactory();
    // CookieHandler's default is global to the process. It is only replaced when it is not already
    // this shared manager, so several views can inflate without resetting it.
    if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
      CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
    }
    debugTextView = (TextView) findViewById(R.id.debug_text_view);
    playerView = (PlayerView) findViewById(R.id.playerView);
    playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
    playerView.requestFocus();

    String timer = NitroApplication.instance.getSettingsManager().getValueFromClientConfig(NEXT_VIDEO_TIMER, NEXT_VIDEO_TIMER_DEFAULT_VALUE);
    // The client config value is in seconds, so the default "3" gives 3000 ms. A value that is not
    // a number makes Integer.parseInt throw NumberFormatException.
    nextVideoProgressTimer = TimeUnit.SECONDS.toMillis(Integer.parseInt(timer));

    String tracking = NitroApplication.instance.getSettingsManager().getValueFromClientConfig(STREAMING_TRACKING_TIMER, STREAMING_TRACKING_TIMER_DEFAULT_VALUE);
    // Used as a divisor in updateStreamingTime, so the configured value must not be 0.
    streamingTrackingTimer = Integer.parseInt(tracking);

    progressBar = (ProgressBar) findViewById(com.facebook.R.id.progress_bar);
    nextVideoTimerLayout = (ConstraintLayout) findViewById(R.id.next_video_timer_layout);
    nextVideoProgressBar = (ProgressBar) findViewById(R.id.next_video_timer_progress);
    nextVideoText = (TextView) findViewById(R.id.next_video_text);
    remainingTimeText = (TextView) findViewById(R.id.next_video_remaining_time);
    playNextVideoImage = (AppCompatImageView) findViewById(R.id.play_next);
    cancelButton = (DynamicButton) findViewById(R.id.cancel_next_video_timer);
    cancelButton.setText(LocalizationManager.getInstance().getTranslatedStringById(R.string.videos_track_next_timer_cancel));

    nextVideoProgressBar.setMax(NEXT_VIDEO_PROGRESS_STEPS);
    nextVideoProgressBar.setSecondaryProgress(NEXT_VIDEO_PROGRESS_STEPS);
    playNextVideoImage.setOnClickListener((v) -> {
      AnalyticsExtensionsKt.publish(CodecHelper.buildMessage(2,
              null, "Video Details", "Auto Play tapped", null,
              bundle -> fc.k_2.a), 1);
      PlayerManager.getInstance().playNext();
    });
    updateStreamingTimeRunnable = this::updateStreamingTime;
    updateProgressAction = this::checkRemainingTimeWithTimer;
    cancelButton.setOnClickListener(this::markNextProgressCanceled);

    e.d_2 trackSelectorParametersBuilder = new e.d_2(/* context= */ getContext());
    trackSelectorParameters = trackSelectorParametersBuilder.a();
    clearStartPosition();
  }

  private r5.k_2.a_2 buildDataSourceFactory() {
    Context context = getContext();
    s5.c_2.a_2 factory;
    // The factory is shared through DownloadComponents. Creating and reading it under the class
    // lock means two views can never build separate cache factories.
    synchronized (DownloadComponents.class) {
      // Lazily create the shared cache-backed data source factory
      if (DownloadComponents.dataSourceFactory == null) {
        Context applicationContext = context.getApplicationContext();
        r upstreamFactory = new r(applicationContext, null, DownloadComponents.getHttpDataSourceFactory(applicationContext));
        s5.a_2 cache = DownloadComponents.getDownloadCache(applicationContext);
        s5.c_2.a_2 cacheFactory = new s5.c_2.a_2();
        cacheFactory.a = cache;
        cacheFactory.e = upstreamFactory;
        cacheFactory.d = true;
        cacheFactory.f = 2;
        DownloadComponents.dataSourceFactory = cacheFactory;
      }
      factory = DownloadComponents.dataSourceFactory;
    }
    return factory;
  }

  private void checkRemainingTimeWithTimer() {
    checkRemainingTime(nextVideoProgressTimer);
  }

  @Override
  public void setData(HashMap<String, Object> data) {
    ContainerTagUtils.setContentFromMap(this, data);
  }

  // Initialize the player and resume the view here only if API level is greater than 23
  @Override
  public void onStartActivity() {
    CodecHelper.logDebug("onStart");
    if (t5.d0_2.a > 23) {
      initializePlayer();
      if (playerView != null) {
        playerView.onResume();
      }
    }
  }

  // Resume the view if API level is not greater than 23 or there is no player yet
  @Override
  public void onResumeActivity() {
    CodecHelper.logDebug("onResume");
    if (t5.d0_2.a <= 23 || player == null) {
      if (playerView != null) {
        playerView.onResume();
      }
    }
  }

  // Pause playback if API level version is not greater than 23
  @Override
  public void onPauseActivity() {
    CodecHelper.logDebug("onPause");
    if (t5.d0_2.a <= 23) {
      if (playerView != null) {
        playerView.onPause();
      }
      releasePlayer();
    }
    // Runs on every pause, at any API level, so no watched seconds are counted while the activity
    // is paused.
    updateStreamingTimeHandler.removeCallbacks(updateStreamingTimeRunnable);
  }

  // Pause playback if API level version is greater than 23
  @Override
  public void onStopActivity() {
    CodecHelper.logDebug("onStop");
    if (t5.d0_2.a > 23) {
      if (playerView != null) {
        playerView.onPause();
      }
      releasePlayer();
    }
  }

  /**
   * Returns false, without creating a player, when the intent has no data URI or yields no
   * playable items. If a player already exists, this only reapplies the start position and the
   * media items.
   */
  private boolean initializePlayer() {
    if (player == null) {
      Intent intent = getActivity(this).getIntent();
      Uri intentUri = intent.getData();
      if (intentUri == null) {
        return false;
      }

      mediaItems = createMediaItems(intent);
      if (mediaItems.isEmpty()) {
        return false;
      }

      intent.getBooleanExtra("prefer_extension_decoders", false);

      Context context = getContext();
      com.google.android.exoplayer2.m_2 renderersFactory =
              new com.google.android.exoplayer2.m_2(context.getApplicationContext());
      renderersFactory.b = 0;

      t4.i_2 mediaSourceFactory =
              new t4.i_2(dataSourceFactory, new f_2());

      trackSelector = new e(getContext());
      trackSelector.h(trackSelectorParameters);
      lastSeenTrackGroupArray = null;

      SimpleExoPlayer.a_2 playerBuilder =
              new SimpleExoPlayer.a_2(getContext(), renderersFactory);
      // Builder fields may only be set before the builder has built a player; this assertion
      // enforces that.
      t5.a_2.e(!playerBuilder.o);
      playerBuilder.e = mediaSourceFactory;
      t5.a_2.e(!playerBuilder.o);
      playerBuilder.d = trackSelector;

      player = playerBuilder.a();
      player.addListener(new PlayerEventListener());
      player.setAudioAttributes(d_2.f, true);
      player.setPlayWhenReady(startAutoPlay);
      player.addAnalyticsListener(new t5.k_2(trackSelector));
      playerView.setPlayer(player);
      playerView.setPlaybackPreparer(this);
      debugViewHelper = new p5.a_2(player, debugTextView);
      // The listener is added only once. releasePlayer undoes exactly this when the flag is set.
      if (!debugViewHelper.f) {
        debugViewHelper.f = true;
        debugViewHelper.d.addListener(debugViewHelper);
        debugViewHelper.b();
      }
    }
    // -1 means no saved window, and playback starts at the default position. Otherwise this
    // resumes where releasePlayer left off.
    if (startWindow != -1) {
      player.seekTo(startWindow, startPosition);
    }
    player.setMediaItems(mediaItems);
    player.prepare();
    return true;
  }

  /**
   * The first item that fails a check makes the whole list empty, which makes initializePlayer
   * return false. The DRM checks also finish the host activity.
   */
  private List<y_2> createMediaItems(Intent intent) {
    Context context = getContext();
    VideoDownloadTracker trackerInstance;
    synchronized (DownloadComponents.class) {
      DownloadComponents.ensureDownloadManagerInitialized(context);
      trackerInstance = DownloadComponents.downloadTracker;
    }
    List<y_2> mediaItems = createMediaItems(intent, trackerInstance);
    boolean needsAdsLoader = false;
    for (int i = 0; i < mediaItems.size(); i++) {
      y_2 mediaItem = mediaItems.get(i);

      if (!isCleartextTrafficPermitted(mediaItem)) {
        showToast(R.string.error_cleartext_not_permitted);
        return Collections.emptyList();
      }

      // True means a permission request has just started. Playback is abandoned for now rather
      // than opening a file it may not be allowed to read.
      if (maybeRequestReadExternalStoragePermission(getActivity(this), mediaItem)) {
        return Collections.emptyList();
      }

      y_2.c_2 drmConfiguration = mediaItem.b.c;
      if (drmConfiguration != null
              && t5.d0_2.a < 18) {
        showToast(ExtensionsKt.localize(ExtensionsKt.getFormattedString(R.string.error_drm_unsupported_before_api_18)));
        getActivity(this).finish();
        return Collections.emptyList();
      } else if (drmConfiguration != null
              && !MediaDrm.isCryptoSchemeSupported(o_2.l(drmConfiguration.a))) {
        showToast(ExtensionsKt.localize(ExtensionsKt.getFormattedString(R.string.error_drm_unsupported_scheme)));
        getActivity(this).finish();
        return Collections.emptyList();
      }
      needsAdsLoader |= mediaItem.b.g != null;
    }

    if (!needsAdsLoader) {
      releaseAdsLoader();
    }
    return mediaItems;
  }

  /**
   * Below API 24 this is always true, and items without playback properties pass. Otherwise both
   * the media URI and every subtitle URI are checked.
   */
  private static boolean isCleartextTrafficPermitted(y_2 mediaItem) {
    if (t5.d0_2.a < 24) {
      // We assume cleartext traffic is permitted.
      return true;
    }
    if (mediaItem.b == null) {
      return true;
    }
    if (t5.d0_2.J(mediaItem.b.a)) {
      return false;
    }
    for (int i = 0; i < mediaItem.b.f.size(); i++) {
      if (t5.d0_2.J(mediaItem.b.f.get(i).a)) {
        return false;
      }
    }
    return true;
  }

  // Returns true if a storage permission request was started for a local media or subtitle file
  private static boolean maybeRequestReadExternalStoragePermission(Activity activity, y_2 mediaItem) {
    if (t5.d0_2.a < 23 || mediaItem.b == null) {
      return false;
    }
    if (t5.d0_2.I(mediaItem.b.a)) {
      return requestReadExternalStoragePermission(activity);
    }
    for (int i = 0; i < mediaItem.b.f.size(); i++) {
      if (t5.d0_2.I(mediaItem.b.f.get(i).a)) {
        return requestReadExternalStoragePermission(activity);
      }
    }
    return false;
  }

  private static boolean requestReadExternalStoragePermission(Activity activity) {
    if (u_2.a(activity) == 0) {
      return false;
    }
    v_2.g(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
    return true;
  }

  @Override
  public void preparePlayback() {
    player.retry();
  }

  /**
   * Track parameters and position must be read before release() and before the fields are nulled,
   * so the next initializePlayer can restore them.
   */
  public void releasePlayer() {
    if (player != null) {
      updateTrackSelectorParameters();
      updateStartPosition();
      if (debugViewHelper.f) {
        debugViewHelper.f = false;
        debugViewHelper.d.removeListener(debugViewHelper);
        debugViewHelper.e.removeCallbacks(debugViewHelper);
      }
      debugViewHelper = null;
      player.release();
      player = null;
      trackSelector = null;
    }
  }

  public void pauseVideo() {
    if (player != null) {
      AnalyticsExtensionsKt.publish(CodecHelper.buildMessage(2,
              null, "Video Details", "Pause Video", null,
              bundle -> fc.k_2.a), 1);
      player.setPlayWhenReady(false);
    }
  }

  public void resumeVideo() {
    if (player != null) {
      AnalyticsExtensionsKt.publish(CodecHelper.buildMessage(2,
              null, "Video Details", "Resume Video", null,
              bundle -> fc.k_2.a), 1);
      player.setPlayWhenReady(true);
    }
  }

  public void changeAudioLanguage(String languageId) {
    // Needs a live track selector, so call only between initializePlayer and releasePlayer. The
    // override maps are copied so the new parameters do not share mutable maps with the old ones.
    // Only the preferred audio language changes; every other field is carried over.
    e.c_2 existingParameters = trackSelector.e_3.get();
    SparseArray selectionOverrides = new SparseArray<>();
    for (int i = 0; i < existingParameters.G.size(); i++) {
      selectionOverrides.put(existingParameters.G.keyAt(i), new HashMap<>((Map) existingParameters.G.valueAt(i)));
    }
    SparseBooleanArray rendererFlags = existingParameters.H.clone();
    trackSelector.h(new e.c_2(1279, 719, existingParameters.k, existingParameters.l, existingParameters.m,
            existingParameters.n, existingParameters.o, existingParameters.p, existingParameters.q,
            existingParameters.r, existingParameters.s, existingParameters.t, existingParameters.u,
            existingParameters.v, languageId, existingParameters.w, existingParameters.x, existingParameters.y,
            existingParameters.z, existingParameters.A, existingParameters.B, existingParameters.e,
            existingParameters.f, existingParameters.g, existingParameters.h, existingParameters.C,
            existingParameters.D, existingParameters.E, existingParameters.F, selectionOverrides, rendererFlags));
  }

  /**
   * The item is written into the activity's intent because initializePlayer and createMediaItems
   * rebuild playback from that intent. Any pending usage tick is removed before the article and
   * ticket switch.
   */
  public void playVideo(String videoUrl, String articleId,
                        String streamingTrackingTicket, String streamingTrackingDrm) {
    Intent intent = getActivity(this).getIntent();
    intent.putExtra("prefer_extension_decoders", false);
    y_2 item = createItem(videoUrl, streamingTrackingDrm);

    y_2.d_2 playbackProperties = item.b;
    intent.setAction("com.google.android.exoplayer.evtetra.action.VIEW")
            .setData(item.b.a)
            .putExtra("mime_type", playbackProperties.b)
            .putExtra(
                    "ad_tag_uri",
                    playbackProperties.g != null ? playbackProperties.g.toString() : null);
    y_2.c_2 drmConfiguration = playbackProperties.c;
    if (drmConfiguration != null) {
      intent
              .putExtra("drm_scheme", drmConfiguration.a.toString())
              .putExtra(
                      "drm_license_uri", drmConfiguration.b != null ? drmConfiguration.b.toString() : null)
              .putExtra("drm_multi_session", drmConfiguration.d)
              .putExtra("drm_force_default_license_uri", drmConfiguration.f);
      // Headers are flattened into alternating key and value entries. For example, 2 headers give
      // [k1, v1, k2, v2], an array of length 4.
      String[] keyRequestPropertiesArray = new String[drmConfiguration.c.size() * 2];
      int index = 0;
      for (Map.Entry<String, String> entry : drmConfiguration.c.entrySet()) {
        keyRequestPropertiesArray[index++] = entry.getKey();
        keyRequestPropertiesArray[index++] = entry.getValue();
      }
      intent.putExtra("drm_key_request_properties", keyRequestPropertiesArray);
      List<Integer> sessionTypes = drmConfiguration.g;
      // The only session-type list accepted is exactly the two types 1 and 2. Any other non-empty
      // list fails the assertion.
      if (!sessionTypes.isEmpty()) {
        t5.a_2.e(
                sessionTypes.size() == 2
                        && sessionTypes.contains(2)
                        && sessionTypes.contains(1));
        intent.putExtra("drm_session_for_clear_content", true);
      }
    }
    if (!playbackProperties.f.isEmpty()) {
      // Only a single subtitle can be passed through the intent.
      t5.a_2.e(playbackProperties.f.size() == 1);
      y_2.e subtitle = playbackProperties.f.get(0);
      intent
              .putExtra("subtitle_uri", subtitle.a.toString())
              .putExtra("subtitle_mime_type", subtitle.b)
              .putExtra("subtitle_language", subtitle.c);
    }

    y_2.b_2 clippingProperties = item.d;
    // A start of 0 and an end of Long.MIN_VALUE mean no clipping, so only other values are
    // written.
    if (clippingProperties.a != 0) {
      intent.putExtra("clip_start_position_ms", clippingProperties.a);
    }
    if (clippingProperties.b != Long.MIN_VALUE) {
      intent.putExtra("clip_end_position_ms", clippingProperties.b);
    }

    updateStreamingTimeHandler.removeCallbacks(updateStreamingTimeRunnable);

    this.articleId = articleId;
    this.streamingTrackingTicket = streamingTrackingTicket;
    initializePlayer();
  }

  private y_2 createItem(String videoUrl, String streamingTrackingDrm) {
    y_2.a_2 builder = new y_2.a_2();

    Map<String, String> drmLicenseHeaders = null;

    // DRM is configured only when a token is given. The license request then carries the header
    // "Authorization: Bearer=<token>".
    if (!TextUtils.isEmpty(streamingTrackingDrm)) {
      builder.k = t5.d0_2.t("widevine");
      builder.i = Uri.parse("https://drm-license.example/Widevine/");
      drmLicenseHeaders = new HashMap<String, String>(){{
        put("Authorization", String.format("Bearer=%s", streamingTrackingDrm ));
      }};
    }

    Uri uri = Uri.parse(videoUrl);
    // While extension is null, the type is taken from the URI path. A null path gives 3, which
    // maps to no MIME type.
    String extension = null;
    // Infer the content type from the extension, or from the URI path when there is none
    int type;
    if (TextUtils.isEmpty(extension)) {
      String path = uri.getPath();
      type = path == null ? 3 : t5.d0_2.E(path);
    } else {
      type = t5.d0_2.E("." + extension);
    }
    // Types 0, 1 and 2 map to DASH, SmoothStreaming and HLS MIME types. Any other type leaves the
    // MIME type null.
    String mimeType =
            type == 0
                    ? "application/dash+xml"
                    : type == 1
                    ? "application/vnd.ms-sstr+xml"
                    : type == 2 ? "application/x-mpegURL" : null;

    builder.b = videoUrl != null ? Uri.parse(videoUrl) : null;
    builder.c = mimeType;
    // An item without DRM gets an empty header map, never null.
    builder.j = drmLicenseHeaders != null && !drmLicenseHeaders.isEmpty()
            ? Collections.unmodifiableMap(new HashMap<>(drmLicenseHeaders))
            : Collections.emptyMap();
    return builder.a();
  }

  private void releaseAdsLoader() {}

  /**
   * A list intent is read from "uri_0", "uri_1", and so on, stopping at the first missing index.
   * Each item uses its own "_i" extra suffix.
   */
  private static List<y_2> createMediaItems(Intent intent, VideoDownloadTracker tracker) {
    List<y_2> mediaItems = new ArrayList<>();
    List<y_2> allItems = new ArrayList<>();
    if ("com.google.android.exoplayer.evtetra.action.VIEW_LIST".equals(intent.getAction())) {
      for (int i = 0; intent.hasExtra("uri_" + i); i++) {
        Uri uri = Uri.parse(intent.getStringExtra("uri_" + i));
        y_2 item = IntentUtil.createMediaItemFromIntent(uri, intent, "_" + i);
        allItems.add(item);
      }
    } else {
      Uri uri = intent.getData();
      y_2 item = IntentUtil.createMediaItemFromIntent(uri, intent, "");
      allItems.add(item);
    }
    for (y_2 item : allItems) {
      r4.e download = tracker.downloads.get(item.b.a);
      // Downloads in state 4 are not used for playback
      r4.m_2 downloadRequest = download != null && download.b != 4 ? download.a : null;
      if (downloadRequest != null) {
        y_2.a_2 builder = new y_2.a_2(item);
        builder.a = downloadRequest.d;
        builder.b = intent.getData();
        builder.r = downloadRequest.i;
        builder.c = downloadRequest.f;
        builder.b(downloadRequest.g);
        byte[] keySetId = downloadRequest.h;
        builder.p = keySetId != null ? Arrays.copyOf(keySetId, keySetId.length) : null;
        mediaItems.add(builder.a());
      } else {
        mediaItems.add(item);
      }
    }
    return mediaItems;
  }

  private void updateTrackSelectorParameters() {
    if (trackSelector != null) {
      trackSelectorParameters = trackSelector.e_3.get();
    }
  }

  private void updateStartPosition() {
    if (player != null) {
      startAutoPlay = player.getPlayWhenReady();
      startWindow = player.getCurrentWindowIndex();
      // Clamped so a negative content position is never saved as the resume point.
      startPosition = Math.max(0, player.getContentPosition());
    }
  }

  /**
   * Resets to auto-play from the default position. The -1 window makes initializePlayer skip the
   * seek.
   */
  public void clearStartPosition() {
    startAutoPlay = true;
    startWindow = -1;
    startPosition = -9223372036854775807L;
  }

  public class PlayerEventListener implements k0_2.c_2 {

    private PlayerEventListener() {}

    @Override
    public void onExperimentalOffloadSchedulingEnabledChanged(boolean enabled) {
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
      onLoadingChanged(isLoading);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
    }

    @Override
    @Deprecated
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onSeekProcessed() {
      // A seek ends the current continuous run only. The total is kept, and the longest run stays
      // in maxUsageDuration.
      currentUsageDuration = 0;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady,
                                     int playbackState) {
      // These two flags gate updateStreamingTime. A tick while paused or buffering stops the
      // once-per-second chain until playWhenReady restarts it.
      paused = !player.getPlayWhenReady();
      buffering = playbackState == 2;
      if (callback != null) {
        callback.onPlayerStateChanged(playWhenReady, playbackState);
      }
      checkRemainingTime(nextVideoProgressTimer);
      if (playbackState == 2) {
        progressBar.setVisibility(VISIBLE);
      } else if (playbackState == 4 && !canceledNextProgressTimer) {
        removeCallbacks(updateProgressAction);
        PlayerManager.getInstance().playNext();
      } else {
        progressBar.setVisibility(INVISIBLE);
      }

      if (playWhenReady) {
        checkRemainingTime(nextVideoProgressTimer);
        updateStreamingTime();
      } else {
        removeCallbacks(updateProgressAction);
      }

      // The screen stays on only while playback is wanted and the player is neither idle (1) nor
      // ended (4).
      playerView.setKeepScreenOn(
          !(playbackState == 1 || playbackState == 4 || !playWhenReady));
    }

    @Override
    public void onPlayerError(n_2 e) {
      // Playback is rebuilt from the default position, because the saved position is no longer
      // inside the live window.
      if (isBehindLiveWindow(e)) {
        clearStartPosition();
        initializePlayer();
      }
    }

    @Override
    public void onPlaybackParametersChanged(i0_2 playbackParameters) {
    }

    @Override
    public void onMediaItemTransition(y_2 mediaItem,
                                      int reason) {
    }

    @Override
    public void onTimelineChanged(u0_2 timeline, int reason) {
      l0_2.b(this, timeline, reason);
    }

    @Override
    public void onTracksChanged(o0_2 trackGroups, o5.i_2 trackSelections) {
      wd.b_2.b().e(new NitroEvent("current_played_article_changed", PlayerManager.getInstance().getCurrentArticle().get("id")));
      // Reference comparison, so the unsupported-track toasts appear once per new track group
      // array, not on every call.
      if (trackGroups != lastSeenTrackGroupArray) {
        o5.g_2.a_2 mappedTrackInfo = trackSelector.c;
        if (mappedTrackInfo != null) {
          if (mappedTrackInfo.a(2) == 1) {
            showToast(ExtensionsKt.localize(ExtensionsKt.getFormattedString(R.string.error_unsupported_video)));
          }
          if (mappedTrackInfo.a(1) == 1) {
            showToast(ExtensionsKt.localize(ExtensionsKt.getFormattedString(R.string.error_unsupported_audio)));
          }
        }
        lastSeenTrackGroupArray = trackGroups;
      }

      // The loop runs over a copy of the selections array.
      o5.h_2[] trackSelectionsCopy = (o5.h_2[]) trackSelections.b.clone();
      for (o5.h_2 trackSelection : trackSelectionsCopy) {
        if (trackSelection != null) {
          com.google.android.exoplayer2.u_2 form = trackSelection.l();
          if (t5.n_2.j(form.o)) {
            if (callback != null) {
              callback.onAudioLanguageChanged(form.f);
            }
          }
        }
      }
    }

    @Override
    public void onTimelineChanged(u0_2 timeline, Object manifest, int reason) {
      // The final, non-partial record must be built before the counters are reset, so it still
      // carries this item's usage.
      StreamingTrackingManager.getInstance().addTrackingRecord(getStreamingTrackingRecord(false));
      currentUsageDuration = totalUsageDuration = maxUsageDuration = 0;
    }
  }

  private static boolean isBehindLiveWindow(n_2 e) {
    // Only source errors (type 0) are examined. The whole cause chain is walked, not just the top
    // exception.
    if (e.d != 0) {
      return false;
    }
    t5.a_2.e(e.d == 0);
    Throwable sourceException = e.l;
    sourceException.getClass();
    Throwable cause = (IOException) sourceException;
    while (cause != null) {
      if (cause instanceof t4.b_2) {
        return true;
      }
      cause = cause.getCause();
    }
    return false;
  }

  private void showToast(String message) {
    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
  }

  private void showToast(int messageId) {
    showToast(ExtensionsKt.getFormattedString(messageId));
  }

  private void updateStreamingTime() {
    if (!paused && !buffering) {
      ++currentUsageDuration;
      ++totalUsageDuration;
      maxUsageDuration = currentUsageDuration > maxUsageDuration ? currentUsageDuration : maxUsageDuration;
      CodecHelper.logDebug( "updateStreaming  current " + currentUsageDuration + "  total " + totalUsageDuration + "  max " + maxUsageDuration);
      // With the default of 15, a partial record is sent at counted seconds 15, 30, 45 and so on.
      // A timer of 0 would throw ArithmeticException.
      if (totalUsageDuration % streamingTrackingTimer == 0) {
        final HashMap<String, Object> record = getStreamingTrackingRecord(true);
        StreamingTrackingManager.getInstance().addTrackingRecord(record);
      }
      // Reposts itself every second only while counting. Each call adds one second to the current
      // and total counts.
      updateStreamingTimeHandler.postDelayed(updateStreamingTimeRunnable, 1000);
    }
  }

  private void checkRemainingTime(long millisFromEnd) {
    long currentPosition = player == null ? 0 : player.getCurrentPosition();
    long totalDuration = player == null ? 0 : player.getDuration();

    long remainingTime =  totalDuration - currentPosition;
    // The overlay shows only when a positive duration is known and the end is within the timer
    // window. For example, with 3000 ms and 120000 ms total, it appears from position 117000 on.
    if (remainingTime <= millisFromEnd && (player != null && player.getDuration() > 0)) {
      showNextVideoOverlay(millisFromEnd, remainingTime);
    } else {
      resetNextVideoOverlay();
    }
    // Reposted every 41 ms, about 24 times a second, whatever the outcome. Only removeCallbacks in
    // onPlayerStateChanged stops it.
    postDelayed(updateProgressAction, FRAME_TIME_IN_MILLIS);
  }

  private void showNextVideoOverlay(long nextVideoProgressTimer, long remainingTime) {
    HashMap<String, Object> nextVideo = PlayerManager.getInstance().getNextArticle();
    String title = String.valueOf(nextVideo.get("title"));
    // After a cancel the bar is shown full and the cancel button hidden. resetNextVideoOverlay
    // clears the flag once playback leaves the end window.
    if (canceledNextProgressTimer) {
      nextVideoProgressBar.setProgress(NEXT_VIDEO_PROGRESS_STEPS);
      nextVideoText.setText(title);
      cancelButton.setVisibility(INVISIBLE);
    } else {
      int progress = getNextVideoProgress(nextVideoProgressTimer, remainingTime);
      nextVideoProgressBar.setProgress(progress);
      String remainingTimeString = getResources().getQuantityString(R.plurals.seconds_number_label,
              (int) TimeUnit.MILLISECONDS.toSeconds(remainingTime));
      remainingTimeString = LocalizationManager.getInstance().getTranslatedStringByName(remainingTimeString);
      remainingTimeString = String.format(remainingTimeString, (int) TimeUnit.MILLISECONDS.toSeconds(remainingTime));
      nextVideoText.setText(title);
      remainingTimeText.setText(remainingTimeString);

      // The page view is published only when the overlay first becomes visible, not on every 41 ms
      // update.
      if (nextVideoTimerLayout.getVisibility() != VISIBLE) {
        RenderableHelpers.publishPageView("Auto Play overlay", "Video Details", "");
      }
      nextVideoTimerLayout.setVisibility(VISIBLE);
    }
  }

  private int getNextVideoProgress(double nextVideoProgressTimer, double remainingTime) {
    // Doubles keep the fraction before scaling. For example, a timer of 3000 with 1200 remaining
    // gives (1800 / 3000) * 100 = 60.
    return (int) ((nextVideoProgressTimer - remainingTime) / nextVideoProgressTimer * 100);
  }

  private void resetNextVideoOverlay() {
    cancelButton.setVisibility(VISIBLE);
    nextVideoTimerLayout.setVisibility(View.GONE);
    canceledNextProgressTimer = false;
  }

  private void markNextProgressCanceled(View view) {
    canceledNextProgressTimer = true;
  }

  private HashMap<String, Object> getStreamingTrackingRecord(boolean partial) {
    HashMap<String, Object> article = DataManager.getInstance().getArticleById(articleId);
    // An empty ticket, or the literal string "null", is replaced by the article's ticket. The
    // replacement is kept in the field for later records.
    if (article != null && (TextUtils.isEmpty(streamingTrackingTicket) || streamingTrackingTicket.equals("null"))) {
      streamingTrackingTicket = (String) article.get("ticket");
    }
    HashMap<String, Object> record = new HashMap<>();
    record.put("ticket", streamingTrackingTicket);
    record.put("usageDuration", (int) totalUsageDuration);
    record.put("maxUsageDuration", (int) maxUsageDuration);
    record.put("offline", !Utils.isNetworkConnected());
    record.put("partial", partial);
    return record;
  }

  public void showVideoControls() {
    playerView.setUseController(true);
    // A timeout of 0 keeps the controller shown until hideVideoControls.
    playerView.setControllerShowTimeoutMs(0);
    playerView.setControllerHideOnTouch(false);
    playerView.showController();
  }

  public void hideVideoControls() {
    playerView.setUseController(false);
    playerView.hideController();
  }

  public e getTrackSelector() {
    return trackSelector;
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  public List<String> getAvailableAudioLangs() {
    List<String> availableLangs = new ArrayList<>();

    // Needs a live player. Only the first format of each track group is inspected, and groups
    // without both d and a language are skipped.
    for(int i = 0; i < player.getCurrentTrackGroups().d; i++) {
      com.google.android.exoplayer2.u_2 format = player.getCurrentTrackGroups().e[i].e[0];
      String sampleMime = format.o;
      if (sampleMime != null && sampleMime.contains("audio")
              && format.d != null && format.f != null) {
        availableLangs.add(format.f);
      }
    }

    return availableLangs;
  }
}
