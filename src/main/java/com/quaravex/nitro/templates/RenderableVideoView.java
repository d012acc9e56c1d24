/*
 * Embeds an ExoPlayer in a layout view and builds its media items from the hosting activity's
 * intent. Player creation and release follow the activity lifecycle callbacks, and the play
 * position and track parameters are saved across a release so the next initializePlayer resumes
 * from them. playVideo writes a new video's URI, DRM, subtitle and clipping data into that intent
 * and then re-enters initializePlayer, which reads the data back through createMediaItems. A
 * nested listener drives two self-rescheduling loops. One is a one-second streaming-time counter
 * that emits tracking records. The other is a 41 ms check that shows a countdown overlay near the
 * end of the video and asks PlayerManager to play the next one when playback ends. Audio-language
 * changes and player state are passed to an optional Callback.
 */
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
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.codec.CodecHelper;
import app.render.helpers.RenderableHelpers;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.MediaItem;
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
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.DebugTextViewHelper;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import org.greenrobot.eventbus.EventBus;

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

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.audio.AudioAttributes;

import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.drm.FrameworkMediaDrm;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

public class RenderableVideoView extends RenderableConstraintLayout implements PlaybackPreparer {
  /**
   * One cookie manager shared by every instance. onFinishInflate installs it as the JVM-wide
   * default only when another handler is set, and ACCEPT_ORIGINAL_SERVER accepts cookies only from
   * the server that sent them.
   */
  private static final CookieManager DEFAULT_COOKIE_MANAGER;
  static {
    DEFAULT_COOKIE_MANAGER = new CookieManager();
    DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  };
  /**
   * The cache-backed factory from buildDataSourceFactory, shared through DownloadComponents with
   * other users of that cache.
   */
  private DataSource.Factory dataSourceFactory;
  private DefaultTrackSelector trackSelector;
  /**
   * Outlives the player: releasePlayer copies it back from the selector, and initializePlayer
   * applies it to the next selector, so choices such as the audio language survive a release.
   */
  private DefaultTrackSelector.Parameters trackSelectorParameters;
  /**
   * Non-null only between initializePlayer and releasePlayer. preparePlayback and
   * getAvailableAudioLangs dereference it without a check.
   */
  private SimpleExoPlayer player;
  private List<MediaItem> mediaItems = new ArrayList();
  private PlayerView playerView;
  private DebugTextViewHelper debugViewHelper;
  private TextView debugTextView;
  /**
   * Resume state saved by updateStartPosition and reset by clearStartPosition. A startWindow of -1
   * means no saved window, and initializePlayer then starts the items from their default position.
   */
  private boolean startAutoPlay;
  private int startWindow;
  private long startPosition;
  /**
   * Track groups that were last checked for unsupported video or audio, so the warning toasts
   * appear once per new set of groups rather than on every selection change.
   */
  private TrackGroupArray lastSeenTrackGroupArray;
  private Callback callback;
  /**
   * Number of counted seconds between partial tracking records, read from the client config key
   * streamingTrackingTimer.
   */
  private int streamingTrackingTimer;
  private String articleId;
  /**
   * Whole seconds of playback counted by updateStreamingTime while not paused or buffering.
   * current restarts on each seek, total accumulates for the item, and max keeps the longest
   * current stretch. All three are zeroed on a timeline change.
   */
  private long currentUsageDuration;
  private long totalUsageDuration;
  private long maxUsageDuration;
  private Handler updateStreamingTimeHandler = new Handler();
  private Runnable updateStreamingTimeRunnable;
  /**
   * Copies of the player state taken in onPlayerStateChanged. While either is true,
   * updateStreamingTime neither counts nor reschedules itself.
   */
  private boolean paused;
  private boolean buffering;
  /**
   * Ticket sent with each tracking record. getStreamingTrackingRecord replaces it with the
   * article's own ticket when it is empty or the literal text "null".
   */
  private String streamingTrackingTicket;
  private AdsLoader adsLoader;

  /**
   * Length of the end-of-video countdown window in milliseconds, taken from the nextVideoTimer
   * config value in seconds (the default "3" gives 3000).
   */
  private long nextVideoProgressTimer;
  private Runnable updateProgressAction;
  private ProgressBar progressBar;
  private ConstraintLayout nextVideoTimerLayout;
  private ProgressBar nextVideoProgressBar;
  private TextView nextVideoText;
  private TextView remainingTimeText;
  private AppCompatImageView playNextVideoImage;
  /**
   * Maximum of the countdown bar. getNextVideoProgress returns a percentage, so its values map
   * one-to-one onto these 100 steps.
   */
  private static final int NEXT_VIDEO_PROGRESS_STEPS = 100;
  /**
   * Delay between overlay refreshes. 1000 / 41 gives about 24 checks per second.
   */
  private static final int FRAME_TIME_IN_MILLIS = 41;
  private DynamicButton cancelButton;
  /**
   * Set by the cancel button. While true, the overlay stops counting down and reaching state 4
   * does not auto-advance. resetNextVideoOverlay clears it once the position leaves the window.
   */
  private boolean canceledNextProgressTimer;
  public static final String NEXT_VIDEO_TIMER_DEFAULT_VALUE = "3";
  public static final String STREAMING_TRACKING_TIMER_DEFAULT_VALUE = "15";
  public static final String NEXT_VIDEO_TIMER = "nextVideoTimer";
  public static final String STREAMING_TRACKING_TIMER = "streamingTrackingTimer";

  /**
   * Listener registered through setCallback. PlayerEventListener calls both methods, and only when
   * a callback is set.
   */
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

  /**
   * Turns a playback error into the message text that PlayerView displays.
   */
  public class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

    private PlayerErrorMessageProvider() {}

    @Override
    public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
      // Starts from the generic message and refines it only for decoder-initialization failures
      // inside a renderer error. Every other error keeps the generic text.
      String errorString = ExtensionsKt.getFormattedString(R.string.error_playback_generic);
      if (e.type == 1) {
        Assertions.checkState(e.type == 1);
        Throwable rendererException = e.getRendererException();
        // getClass() dereferences the exception, so a null renderer exception throws
        // NullPointerException here.
        rendererException.getClass();
        Exception cause = (Exception) rendererException;
        if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
          MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
          // codecInfo is null when no suitable decoder was found. The three inner cases
          // distinguish a failed decoder query, a missing secure decoder and no decoder for the
          // MIME type. A non-null codecInfo means the named decoder failed to start.
          if (decoderInitializationException.codecInfo == null) {
            if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
              errorString = ExtensionsKt.getFormattedString(R.string.error_querying_decoders);
            } else if (decoderInitializationException.secureDecoderRequired) {
              errorString = ExtensionsKt.getFormattedString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
            } else {
              errorString = ExtensionsKt.getFormattedString(R.string.error_no_decoder, decoderInitializationException.mimeType);
            }
          } else {
            errorString = ExtensionsKt.getFormattedString(R.string.error_instantiating_decoder, decoderInitializationException.codecInfo.name);
          }
        }
      }
      // The first element of the pair is always 0.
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
    // Built here, before any initializePlayer call, because initializePlayer hands it to the media
    // source factory.
    dataSourceFactory = buildDataSourceFactory();
    if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
      CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
    }
    debugTextView = (TextView) findViewById(R.id.debug_text_view);
    playerView = (PlayerView) findViewById(R.id.playerView);
    playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
    playerView.requestFocus();

    // Integer.parseInt throws NumberFormatException if the config holds a non-integer, which
    // aborts inflation.
    String timer = NitroApplication.instance.getSettingsManager().getValueFromClientConfig(NEXT_VIDEO_TIMER, NEXT_VIDEO_TIMER_DEFAULT_VALUE);
    nextVideoProgressTimer = TimeUnit.SECONDS.toMillis(Integer.parseInt(timer));

    String tracking = NitroApplication.instance.getSettingsManager().getValueFromClientConfig(STREAMING_TRACKING_TIMER, STREAMING_TRACKING_TIMER_DEFAULT_VALUE);
    // updateStreamingTime uses this as a modulus on the total counted seconds, so it sets the
    // period of partial records.
    streamingTrackingTimer = Integer.parseInt(tracking);

    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    nextVideoTimerLayout = (ConstraintLayout) findViewById(R.id.next_video_timer_layout);
    nextVideoProgressBar = (ProgressBar) findViewById(R.id.next_video_timer_progress);
    nextVideoText = (TextView) findViewById(R.id.next_video_text);
    remainingTimeText = (TextView) findViewById(R.id.next_video_remaining_time);
    playNextVideoImage = (AppCompatImageView) findViewById(R.id.play_next);
    cancelButton = (DynamicButton) findViewById(R.id.cancel_next_video_timer);
    cancelButton.setText(LocalizationManager.getInstance().getTranslatedStringById(R.string.videos_track_next_timer_cancel));

    // The secondary progress stays at the maximum while the primary progress moves from 0 to 100.
    nextVideoProgressBar.setMax(NEXT_VIDEO_PROGRESS_STEPS);
    nextVideoProgressBar.setSecondaryProgress(NEXT_VIDEO_PROGRESS_STEPS);
    playNextVideoImage.setOnClickListener((v) -> {
      AnalyticsExtensionsKt.publish(CodecHelper.buildMessage(2,
              null, "Video Details", "Auto Play tapped", null,
              bundle -> kotlin.Unit.INSTANCE), 1);
      PlayerManager.getInstance().playNext();
    });
    // Stored in fields so that removeCallbacks receives the same Runnable instances that were
    // posted. A fresh method reference would not match them.
    updateStreamingTimeRunnable = this::updateStreamingTime;
    updateProgressAction = this::checkRemainingTimeWithTimer;
    cancelButton.setOnClickListener(this::markNextProgressCanceled);

    DefaultTrackSelector.ParametersBuilder trackSelectorParametersBuilder = new DefaultTrackSelector.ParametersBuilder(/* context= */ getContext());
    // Default parameters used for the first player. Later players receive whatever releasePlayer
    // saved.
    trackSelectorParameters = trackSelectorParametersBuilder.build();
    // Starts with autoplay on and no saved position.
    clearStartPosition();
  }

  /**
   * Returns the factory held in DownloadComponents.cacheSourceFactory and creates it on the first
   * call. The class lock ensures concurrent first calls create only one. Reads go through the
   * download cache and fall back to upstream. The null write-sink factory keeps this path from
   * writing into the cache, and FLAG_IGNORE_CACHE_ON_ERROR bypasses the cache after a cache read
   * error.
   */
  private DataSource.Factory buildDataSourceFactory() {
    Context context = getContext();
    CacheDataSource.Factory factory;
    synchronized (DownloadComponents.class) {
      // Lazily create the shared cache-backed data source factory
      if (DownloadComponents.cacheSourceFactory == null) {
        Context applicationContext = context.getApplicationContext();
        DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(applicationContext, (TransferListener) null, DownloadComponents.getDataSourceFactory(applicationContext));
        Cache cache = DownloadComponents.getDownloadCache(applicationContext);
        CacheDataSource.Factory cacheFactory = new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        DownloadComponents.cacheSourceFactory = cacheFactory;
      }
      factory = DownloadComponents.cacheSourceFactory;
    }
    return factory;
  }

  /**
   * Body of updateProgressAction. checkRemainingTime reposts it, forming a loop that runs until
   * removeCallbacks stops it.
   */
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
    if (Util.SDK_INT > 23) {
      initializePlayer();
      if (playerView != null) {
        playerView.onResume();
      }
    }
  }

  // Initialize the player and resume the view if API level is not greater than 23 or there is no player yet
  @Override
  public void onResumeActivity() {
    CodecHelper.logDebug("onResume");
    if (Util.SDK_INT <= 23 || player == null) {
      initializePlayer();
      if (playerView != null) {
        playerView.onResume();
      }
    }
  }

  // Pause playback if API level version is not greater than 23
  @Override
  public void onPauseActivity() {
    CodecHelper.logDebug("onPause");
    if (Util.SDK_INT <= 23) {
      if (playerView != null) {
        playerView.onPause();
      }
      releasePlayer();
    }
    // Runs on every API level, so the streaming-time counter stops on pause even when the player
    // stays alive until onStop.
    updateStreamingTimeHandler.removeCallbacks(updateStreamingTimeRunnable);
  }

  // Pause playback if API level version is greater than 23
  @Override
  public void onStopActivity() {
    CodecHelper.logDebug("onStop");
    if (Util.SDK_INT > 23) {
      if (playerView != null) {
        playerView.onPause();
      }
      releasePlayer();
    }
  }

  /**
   * Creates a player only when none exists. With an existing player it goes straight to the final
   * block and reloads mediaItems as the caller set them. Returns false, leaving player null, when
   * the intent has no data URI or createMediaItems rejects the items.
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
      DefaultRenderersFactory renderersFactory =
              new DefaultRenderersFactory(context.getApplicationContext());
      // Extension renderers are turned off, so only the default renderers are available.
      renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);

      DefaultMediaSourceFactory mediaSourceFactory =
              new DefaultMediaSourceFactory(dataSourceFactory, new DefaultExtractorsFactory());

      trackSelector = new DefaultTrackSelector(getContext());
      trackSelector.setParameters(trackSelectorParameters);
      // Cleared so that the new player's first onTracksChanged checks support again and can show
      // the warnings.
      lastSeenTrackGroupArray = null;

      SimpleExoPlayer.Builder playerBuilder =
              new SimpleExoPlayer.Builder(getContext(), renderersFactory);
      playerBuilder.setMediaSourceFactory(mediaSourceFactory);
      playerBuilder.setTrackSelector(trackSelector);

      player = playerBuilder.build();
      player.addListener(new PlayerEventListener());
      // Passing true lets the player handle audio focus with these attributes.
      player.setAudioAttributes(AudioAttributes.DEFAULT, true);
      // Restores the saved play or pause state, which is true after clearStartPosition.
      player.setPlayWhenReady(startAutoPlay);
      player.addAnalyticsListener(new EventLogger(trackSelector));
      playerView.setPlayer(player);
      playerView.setPlaybackPreparer(this);
      debugViewHelper = new DebugTextViewHelper(player, debugTextView);
      // releasePlayer stops it again.
      debugViewHelper.start();
    }
    // With a saved window, the player seeks there first and setMediaItems keeps that position
    // because resetPosition is false. With -1, it resets to the items' default start. Example: a
    // release at window 0 and 42000 ms makes the next call seek to window 0 at 42000 ms.
    if (startWindow != -1) {
      player.seekTo(startWindow, startPosition);
    }
    player.setMediaItems(mediaItems, /* resetPosition= */ startWindow == -1);
    // Runs on every call, so playVideo and the behind-live-window recovery reload the media even
    // with an existing player.
    player.prepare();
    return true;
  }

  /**
   * Validates the items in order, and the first failure returns an empty list for all of them,
   * which makes initializePlayer return false. DRM failures also finish the hosting activity.
   */
  private List<MediaItem> createMediaItems(Intent intent) {
    Context context = getContext();
    VideoDownloadTracker trackerInstance;
    synchronized (DownloadComponents.class) {
      // The tracker is read under the same DownloadComponents class lock that
      // buildDataSourceFactory uses for the shared factory.
      DownloadComponents.initialize(context);
      trackerInstance = DownloadComponents.videoDownloadTracker;
    }
    List<MediaItem> mediaItems = createMediaItems(intent, trackerInstance);
    boolean needsAdsLoader = false;
    for (int i = 0; i < mediaItems.size(); i++) {
      MediaItem mediaItem = mediaItems.get(i);

      if (!isCleartextTrafficPermitted(mediaItem)) {
        showToast(R.string.error_cleartext_not_permitted);
        return Collections.emptyList();
      }

      // Returns an empty list when a permission request has started, so nothing plays from this
      // call.
      if (maybeRequestReadExternalStoragePermission(getActivity(this), mediaItem)) {
        return Collections.emptyList();
      }

      MediaItem.DrmConfiguration drmConfiguration = mediaItem.playbackProperties.drmConfiguration;
      if (drmConfiguration != null
              && Util.SDK_INT < 18) {
        showToast(ExtensionsKt.localize(ExtensionsKt.getFormattedString(R.string.error_drm_unsupported_before_api_18)));
        getActivity(this).finish();
        return Collections.emptyList();
      } else if (drmConfiguration != null
              && !FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
        showToast(ExtensionsKt.localize(ExtensionsKt.getFormattedString(R.string.error_drm_unsupported_scheme)));
        getActivity(this).finish();
        return Collections.emptyList();
      }
      // Accumulates across items, so one item with an ads configuration is enough to keep the ads
      // loader.
      needsAdsLoader |= mediaItem.playbackProperties.adsConfiguration != null;
    }

    if (!needsAdsLoader) {
      releaseAdsLoader();
    }
    return mediaItems;
  }

  private static boolean isCleartextTrafficPermitted(MediaItem mediaItem) {
    return Util.checkCleartextTrafficPermitted(mediaItem);
  }

  // Returns true if a storage permission request was started for a local media or subtitle file
  private static boolean maybeRequestReadExternalStoragePermission(Activity activity, MediaItem mediaItem) {
    return Util.maybeRequestReadExternalStoragePermission(activity, mediaItem);
  }

  /**
   * Registered with PlayerView through setPlaybackPreparer. It retries the current media on the
   * existing player, which must be non-null.
   */
  @Override
  public void preparePlayback() {
    player.retry();
  }

  /**
   * Parameters and position are saved before release because updateStartPosition reads from the
   * live player and does nothing once player is null. The next initializePlayer restores both.
   */
  public void releasePlayer() {
    if (player != null) {
      updateTrackSelectorParameters();
      updateStartPosition();
      debugViewHelper.stop();
      debugViewHelper = null;
      player.release();
      player = null;
      trackSelector = null;
    }
  }

  /**
   * Does nothing without a player, and in that case no analytics event is sent.
   */
  public void pauseVideo() {
    if (player != null) {
      AnalyticsExtensionsKt.publish(CodecHelper.buildMessage(2,
              null, "Video Details", "Pause Video", null,
              bundle -> kotlin.Unit.INSTANCE), 1);
      player.setPlayWhenReady(false);
    }
  }

  public void resumeVideo() {
    if (player != null) {
      AnalyticsExtensionsKt.publish(CodecHelper.buildMessage(2,
              null, "Video Details", "Resume Video", null,
              bundle -> kotlin.Unit.INSTANCE), 1);
      player.setPlayWhenReady(true);
    }
  }

  public void changeAudioLanguage(String languageId) {
    // Needs a live track selector, so call only between initializePlayer and releasePlayer. Only
    // the preferred audio language changes (and video is held to SD); every other field is
    // carried over.
    trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd().setPreferredAudioLanguage(languageId));
  }

  /**
   * Switches to a new URL. It builds the item, mirrors it into the activity intent, resets the
   * tracking ids and the start position, and re-enters initializePlayer. That call either creates
   * a player or replaces the media in the existing one.
   */
  public void playVideo(String videoUrl, String articleId,
                        String streamingTrackingTicket, String streamingTrackingDrm) {
    Intent intent = getActivity(this).getIntent();
    intent.putExtra("prefer_extension_decoders", false);
    MediaItem item = createItem(videoUrl, streamingTrackingDrm);

    MediaItem.PlaybackProperties playbackProperties = item.playbackProperties;
    intent.setAction("com.google.android.exoplayer.evtetra.action.VIEW")
            .setData(item.playbackProperties.uri)
            .putExtra("mime_type", playbackProperties.mimeType)
            .putExtra(
                    "ad_tag_uri",
                    playbackProperties.adsConfiguration != null ? playbackProperties.adsConfiguration.adTagUri.toString() : null);
    MediaItem.DrmConfiguration drmConfiguration = playbackProperties.drmConfiguration;
    if (drmConfiguration != null) {
      intent
              .putExtra("drm_scheme", drmConfiguration.uuid.toString())
              .putExtra(
                      "drm_license_uri", drmConfiguration.licenseUri != null ? drmConfiguration.licenseUri.toString() : null)
              .putExtra("drm_multi_session", drmConfiguration.multiSession)
              .putExtra("drm_force_default_license_uri", drmConfiguration.forceDefaultLicenseUri);
      // Headers are flattened into alternating keys and values, so the array is twice the map
      // size. Example: {A=1, B=2} becomes [A, 1, B, 2].
      String[] keyRequestPropertiesArray = new String[drmConfiguration.requestHeaders.size() * 2];
      int index = 0;
      for (Map.Entry<String, String> entry : drmConfiguration.requestHeaders.entrySet()) {
        keyRequestPropertiesArray[index++] = entry.getKey();
        keyRequestPropertiesArray[index++] = entry.getValue();
      }
      intent.putExtra("drm_key_request_properties", keyRequestPropertiesArray);
      List<Integer> sessionTypes = drmConfiguration.sessionForClearTypes;
      if (!sessionTypes.isEmpty()) {
        // Only the exact pair of types 1 and 2 can be encoded, as one boolean. Any other non-empty
        // list fails the check.
        Assertions.checkState(
                sessionTypes.size() == 2
                        && sessionTypes.contains(2)
                        && sessionTypes.contains(1));
        intent.putExtra("drm_session_for_clear_content", true);
      }
    }
    if (!playbackProperties.subtitles.isEmpty()) {
      // The extras hold a single subtitle, so more than one fails the check.
      Assertions.checkState(playbackProperties.subtitles.size() == 1);
      MediaItem.Subtitle subtitle = playbackProperties.subtitles.get(0);
      intent
              .putExtra("subtitle_uri", subtitle.uri.toString())
              .putExtra("subtitle_mime_type", subtitle.mimeType)
              .putExtra("subtitle_language", subtitle.language);
    }

    MediaItem.ClippingProperties clippingProperties = item.clippingProperties;
    // Clipping extras are written only when they differ from the start value 0 and the end value
    // Long.MIN_VALUE, so an unclipped item adds none.
    if (clippingProperties.startPositionMs != 0) {
      intent.putExtra("clip_start_position_ms", clippingProperties.startPositionMs);
    }
    if (clippingProperties.endPositionMs != Long.MIN_VALUE) {
      intent.putExtra("clip_end_position_ms", clippingProperties.endPositionMs);
    }

    // Drops the pending streaming-time tick so the old video's chain does not continue.
    // onPlayerStateChanged starts a new one.
    updateStreamingTimeHandler.removeCallbacks(updateStreamingTimeRunnable);

    this.articleId = articleId;
    this.streamingTrackingTicket = streamingTrackingTicket;
    clearStartPosition();
    // initializePlayer rebuilds mediaItems only when it creates a player, so with an existing
    // player they are rebuilt here from the updated intent.
    if (player != null) {
      mediaItems = createMediaItems(intent);
    }
    initializePlayer();
  }

  /**
   * Configures DRM only when a token is passed: the Widevine scheme, a fixed license URI and an
   * Authorization header built from the token.
   */
  private MediaItem createItem(String videoUrl, String streamingTrackingDrm) {
    MediaItem.Builder builder = new MediaItem.Builder();

    Map<String, String> drmLicenseHeaders = null;

    if (!TextUtils.isEmpty(streamingTrackingDrm)) {
      builder.setDrmUuid(Util.getDrmUuid("widevine"));
      builder.setDrmLicenseUri(Uri.parse("https://drm-license.example/Widevine/"));
      drmLicenseHeaders = new HashMap<String, String>(){{
        put("Authorization", String.format("Bearer=%s", streamingTrackingDrm ));
      }};
    }

    Uri uri = Uri.parse(videoUrl);
    String extension = null;
    // Infer the content type from the extension, or from the URI path when there is none
    int type;
    if (TextUtils.isEmpty(extension)) {
      String path = uri.getPath();
      // A URI with no path gets type 3, which the mapping below turns into a null MIME type.
      type = path == null ? 3 : Util.inferContentType(path);
    } else {
      type = Util.inferContentType("." + extension);
    }
    // Types 0, 1 and 2 map to the DASH, SmoothStreaming and HLS MIME strings. Any other value
    // leaves the MIME type null.
    String mimeType =
            type == 0
                    ? "application/dash+xml"
                    : type == 1
                    ? "application/vnd.ms-sstr+xml"
                    : type == 2 ? "application/x-mpegURL" : null;

    builder.setUri(videoUrl != null ? Uri.parse(videoUrl) : null);
    builder.setMimeType(mimeType);
    // The headers are copied into an unmodifiable map. Without a token, an empty map is set.
    builder.setDrmLicenseRequestHeaders(drmLicenseHeaders != null && !drmLicenseHeaders.isEmpty()
            ? Collections.unmodifiableMap(new HashMap<>(drmLicenseHeaders))
            : Collections.emptyMap());
    return builder.build();
  }

  private void releaseAdsLoader() {}

  /**
   * For the list action, extras uri_0, uri_1 and so on are read until the first missing index, so
   * a gap ends the list: uri_0, uri_1 and uri_3 yield two items. Otherwise the intent's data URI
   * gives a single item.
   */
  private static List<MediaItem> createMediaItems(Intent intent, VideoDownloadTracker tracker) {
    List<MediaItem> mediaItems = new ArrayList<>();
    List<MediaItem> allItems = new ArrayList<>();
    if ("com.google.android.exoplayer.evtetra.action.VIEW_LIST".equals(intent.getAction())) {
      for (int i = 0; intent.hasExtra("uri_" + i); i++) {
        Uri uri = Uri.parse(intent.getStringExtra("uri_" + i));
        MediaItem item = IntentUtil.createMediaItemFromIntent(uri, intent, "_" + i);
        allItems.add(item);
      }
    } else {
      Uri uri = intent.getData();
      MediaItem item = IntentUtil.createMediaItemFromIntent(uri, intent, "");
      allItems.add(item);
    }
    for (MediaItem item : allItems) {
      // Items are matched to downloads by URI. A matching download whose state is not 4 replaces
      // the item's id, cache key, MIME type, stream keys and offline key set with those from its
      // request.
      Download download = tracker.downloads.get(item.playbackProperties.uri);
      // Downloads in state 4 are not used for playback
      DownloadRequest downloadRequest = download != null && download.state != 4 ? download.request : null;
      if (downloadRequest != null) {
        MediaItem.Builder builder = item.buildUpon();
        builder.setMediaId(downloadRequest.id);
        builder.setUri(item.playbackProperties.uri);
        builder.setCustomCacheKey(downloadRequest.customCacheKey);
        builder.setMimeType(downloadRequest.mimeType);
        builder.setStreamKeys(downloadRequest.streamKeys);
        byte[] keySetId = downloadRequest.keySetId;
        // The key-set id is copied so the new item does not share an array with the request.
        builder.setDrmKeySetId(keySetId != null ? Arrays.copyOf(keySetId, keySetId.length) : null);
        mediaItems.add(builder.build());
      } else {
        mediaItems.add(item);
      }
    }
    return mediaItems;
  }

  /**
   * Skipped when no selector exists, which keeps the parameters saved last.
   */
  private void updateTrackSelectorParameters() {
    if (trackSelector != null) {
      trackSelectorParameters = trackSelector.getParameters();
    }
  }

  private void updateStartPosition() {
    if (player != null) {
      startAutoPlay = player.getPlayWhenReady();
      startWindow = player.getCurrentWindowIndex();
      // A negative content position is clamped to 0.
      startPosition = Math.max(0, player.getContentPosition());
    }
  }

  /**
   * With autoplay on, window -1 and the position sentinel, the next initializePlayer starts from
   * the items' default position.
   */
  public void clearStartPosition() {
    startAutoPlay = true;
    startWindow = -1;
    startPosition = -9223372036854775807L;
  }

  /**
   * Connects player events to the tracking counters, the next-video overlay and the Callback.
   */
  public class PlayerEventListener implements Player.EventListener {

    private PlayerEventListener() {}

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
      // Restarting the current stretch on a seek makes maxUsageDuration record the longest run
      // played without seeking.
      currentUsageDuration = 0;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady,
                                     int playbackState) {
      // paused is read from the player rather than from the argument. buffering is state 2, the
      // same state that shows the progress bar below.
      paused = !player.getPlayWhenReady();
      buffering = playbackState == 2;
      if (callback != null) {
        callback.onPlayerStateChanged(playWhenReady, playbackState);
      }
      // Each call posts another overlay check. removeCallbacks drops every posted copy of the
      // runnable, so the paused branch stops all pending checks.
      checkRemainingTime(nextVideoProgressTimer);
      if (playbackState == 2) {
        progressBar.setVisibility(VISIBLE);
      } else if (playbackState == 4 && !canceledNextProgressTimer) {
        // Reaching state 4 without a cancel stops the overlay loop and lets PlayerManager advance.
        // After a cancel, nothing advances here.
        removeCallbacks(updateProgressAction);
        PlayerManager.getInstance().playNext();
      } else {
        progressBar.setVisibility(INVISIBLE);
      }

      if (playWhenReady) {
        checkRemainingTime(nextVideoProgressTimer);
        // Removing the pending tick before calling updateStreamingTime keeps a single one-second
        // chain. Two chains would count each second twice.
        updateStreamingTimeHandler.removeCallbacks(updateStreamingTimeRunnable);
        updateStreamingTime();
      } else {
        removeCallbacks(updateProgressAction);
      }

      // The screen stays on only while playWhenReady is true and the state is neither 1 nor 4.
      playerView.setKeepScreenOn(
          !(playbackState == 1 || playbackState == 4 || !playWhenReady));
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
      // Clearing the saved position makes initializePlayer, which reuses the existing player,
      // reload the media from its default position and prepare it again.
      if (isBehindLiveWindow(e)) {
        clearStartPosition();
        initializePlayer();
      }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem,
                                      int reason) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
      Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
      // Posted on every track change, including changes within the same article.
      EventBus.getDefault().post(new NitroEvent("current_played_article_changed", PlayerManager.getInstance().getCurrentArticle().get("id")));
      // Compares by reference, so the support check runs only for a new track group array.
      if (trackGroups != lastSeenTrackGroupArray) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
          if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
            showToast(ExtensionsKt.localize(ExtensionsKt.getFormattedString(R.string.error_unsupported_video)));
          }
          if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
            showToast(ExtensionsKt.localize(ExtensionsKt.getFormattedString(R.string.error_unsupported_audio)));
          }
        }
        lastSeenTrackGroupArray = trackGroups;
      }

      // Each selected audio format reports its language, so with several audio selections the
      // callback fires once per selection.
      TrackSelection[] trackSelectionsCopy = trackSelections.getAll().clone();
      for (TrackSelection trackSelection : trackSelectionsCopy) {
        if (trackSelection != null) {
          Format form = ((ExoTrackSelection) trackSelection).getSelectedFormat();
          if (MimeTypes.isAudio(form.sampleMimeType)) {
            if (callback != null) {
              callback.onAudioLanguageChanged(form.language);
            }
          }
        }
      }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
      // Deprecated overload. It emits a final, non-partial record for the item just played, then
      // zeroes all three counters for the next one.
      StreamingTrackingManager.getInstance().addTrackingRecord(getStreamingTrackingRecord(false));
      currentUsageDuration = totalUsageDuration = maxUsageDuration = 0;
    }
  }

  /**
   * Only type 0 qualifies. The cause chain is walked so that a BehindLiveWindowException wrapped
   * at any depth is found.
   */
  private static boolean isBehindLiveWindow(ExoPlaybackException e) {
    if (e.type != 0) {
      return false;
    }
    Assertions.checkState(e.type == 0);
    Throwable sourceException = e.getSourceException();
    sourceException.getClass();
    Throwable cause = (IOException) sourceException;
    while (cause != null) {
      if (cause instanceof BehindLiveWindowException) {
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

  /**
   * Counts one second per call and reposts itself after 1000 ms, but only while neither paused nor
   * buffering. Otherwise the chain ends until onPlayerStateChanged starts it again. With the
   * default period of 15, partial records go out at totals 15, 30, 45 and so on.
   */
  private void updateStreamingTime() {
    if (!paused && !buffering) {
      ++currentUsageDuration;
      ++totalUsageDuration;
      maxUsageDuration = currentUsageDuration > maxUsageDuration ? currentUsageDuration : maxUsageDuration;
      CodecHelper.logDebug( "updateStreaming  current " + currentUsageDuration + "  total " + totalUsageDuration + "  max " + maxUsageDuration);
      if (totalUsageDuration % streamingTrackingTimer == 0) {
        final HashMap<String, Object> record = getStreamingTrackingRecord(true);
        StreamingTrackingManager.getInstance().addTrackingRecord(record);
      }
      updateStreamingTimeHandler.postDelayed(updateStreamingTimeRunnable, 1000);
    }
  }

  /**
   * Compares the remaining time with the window, shows or hides the overlay, then always reposts
   * itself after FRAME_TIME_IN_MILLIS. Example with a 3000 ms window: a duration of 60000 and a
   * position of 58000 leave 2000, so the overlay shows. A zero or negative duration keeps it
   * hidden.
   */
  private void checkRemainingTime(long millisFromEnd) {
    long currentPosition = player == null ? 0 : player.getCurrentPosition();
    long totalDuration = player == null ? 0 : player.getDuration();

    long remainingTime =  totalDuration - currentPosition;
    if (remainingTime <= millisFromEnd && (player != null && player.getDuration() > 0)) {
      showNextVideoOverlay(millisFromEnd, remainingTime);
    } else {
      resetNextVideoOverlay();
    }
    postDelayed(updateProgressAction, FRAME_TIME_IN_MILLIS);
  }

  private void showNextVideoOverlay(long nextVideoProgressTimer, long remainingTime) {
    // String.valueOf turns a missing title into the text "null".
    HashMap<String, Object> nextVideo = PlayerManager.getInstance().getNextArticle();
    String title = String.valueOf(nextVideo.get("title"));
    // After a cancel, the bar shows full, only the title is updated and the cancel button is
    // hidden.
    if (canceledNextProgressTimer) {
      nextVideoProgressBar.setProgress(NEXT_VIDEO_PROGRESS_STEPS);
      nextVideoText.setText(title);
      cancelButton.setVisibility(INVISIBLE);
    } else {
      int progress = getNextVideoProgress(nextVideoProgressTimer, remainingTime);
      nextVideoProgressBar.setProgress(progress);
      // The plural form and the shown number use whole seconds, truncated, so 2900 ms counts as 2.
      String remainingTimeString = getResources().getQuantityString(R.plurals.seconds_number_label,
              (int) TimeUnit.MILLISECONDS.toSeconds(remainingTime));
      remainingTimeString = LocalizationManager.getInstance().getTranslatedStringByName(remainingTimeString);
      remainingTimeString = String.format(remainingTimeString, (int) TimeUnit.MILLISECONDS.toSeconds(remainingTime));
      nextVideoText.setText(title);
      remainingTimeText.setText(remainingTimeString);

      // Checked before the layout becomes visible, so the page view is published once each time
      // the overlay appears rather than on every refresh.
      if (nextVideoTimerLayout.getVisibility() != VISIBLE) {
        RenderableHelpers.publishPageView("Auto Play overlay", "Video Details", "");
      }
      nextVideoTimerLayout.setVisibility(VISIBLE);
    }
  }

  /**
   * Share of the window already elapsed, as a percentage computed in double and truncated to int.
   * Example: a window of 3000 with 1200 remaining gives (3000 - 1200) / 3000 * 100 = 60.
   */
  private int getNextVideoProgress(double nextVideoProgressTimer, double remainingTime) {
    return (int) ((nextVideoProgressTimer - remainingTime) / nextVideoProgressTimer * 100);
  }

  /**
   * Runs on every refresh outside the window. Clearing the cancel flag here means a cancel covers
   * only the current approach to the end.
   */
  private void resetNextVideoOverlay() {
    cancelButton.setVisibility(VISIBLE);
    nextVideoTimerLayout.setVisibility(View.GONE);
    canceledNextProgressTimer = false;
  }

  private void markNextProgressCanceled(View view) {
    canceledNextProgressTimer = true;
  }

  /**
   * partial is true for the periodic records and false for the record sent on a timeline change.
   * The durations are sent as int seconds, and offline is the inverse of the network check.
   */
  private HashMap<String, Object> getStreamingTrackingRecord(boolean partial) {
    HashMap<String, Object> article = DataManager.getInstance().getArticleById(articleId);
    // The fallback is written into the field, so later records keep using the article's ticket.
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
    // A timeout of 0 stops the controller from hiding on its own. With hide-on-touch off, it stays
    // until hideVideoControls.
    playerView.setControllerShowTimeoutMs(0);
    playerView.setControllerHideOnTouch(false);
    playerView.showController();
  }

  public void hideVideoControls() {
    playerView.setUseController(false);
    playerView.hideController();
  }

  /**
   * Null whenever no player exists.
   */
  public DefaultTrackSelector getTrackSelector() {
    return trackSelector;
  }

  /**
   * Optional, because every caller in the listener checks for null.
   */
  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  /**
   * Needs a live player. It reads only the first format of each current track group and keeps
   * those whose sample MIME type contains "audio" and whose id and language are non-null.
   * Duplicate languages are not removed.
   */
  public List<String> getAvailableAudioLangs() {
    List<String> availableLangs = new ArrayList<>();

    for(int i = 0; i < player.getCurrentTrackGroups().length; i++) {
      Format format = player.getCurrentTrackGroups().get(i).getFormat(0);
      String sampleMime = format.sampleMimeType;
      if (sampleMime != null && sampleMime.contains("audio")
              && format.id != null && format.language != null) {
        availableLangs.add(format.language);
      }
    }

    return availableLangs;
  }
}
