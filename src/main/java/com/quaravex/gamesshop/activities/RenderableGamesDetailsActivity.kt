/*
 * Shows the detail screen for one game article. It loads a structure by the article id, merges the
 * returned article data into mData, and fills the header, artwork strip, description, usage
 * details, marketing badges, rating section, action and uninstall buttons and server-driven
 * sub-sections from that map. After the structure arrives, several gateway calls run in parallel;
 * paired counters track them, and the action view receives the collected results only when every
 * counted call has reported back. EventBus handlers keep the screen in step with article state,
 * download progress, like flags and activity results, and the subscription survives a pause while
 * an install-type operation, the artwork screen or the coloured banner toolbar is active. The
 * rating section is a three-state machine (initial, editing, already rated) chosen by comparing
 * mUserRating with mRatingSelection.
 */
package com.quaravex.gamesshop.activities

import android.animation.ValueAnimator
import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import androidx.core.widget.TextViewCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.quaravex.gamesshop.activities.artworks.RenderableGameArtworksActivity
import com.quaravex.gamesshop.managers.GamesApplicationManager
import com.quaravex.gamesshop.managers.GamesSettingsManager
import com.quaravex.gamesshop.managers.GamesUserManager
import com.quaravex.gamesshop.receivers.ShareChooserBroadcastReceiver
import com.quaravex.gamesshop.templates.BaseLargeDynamicVideoView
import com.quaravex.gamesshop.templates.DynamicGamesAction
import com.quaravex.gamesshop.templates.GameHeaderView
import com.quaravex.gamesshop.templates.JsObject
import com.quaravex.gamesshop.templates.RenderableGamePlayVideoView
import com.quaravex.nitro.DialogWebView
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.analytics.appendArticleDetails
import com.quaravex.nitro.analytics.publish
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.api.HttpStatus
import com.quaravex.nitro.download.FileDownloadingProgressEvent
import com.quaravex.nitro.event.ActivityResultEvent
import com.quaravex.nitro.event.ArticleFlagChangedEvent
import com.quaravex.nitro.event.ArticleStateUpdateEvent
import com.quaravex.nitro.interfaces.Observing
import com.quaravex.nitro.managers.DataManager
import com.quaravex.nitro.managers.GameTypeHelper
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.managers.SettingsManager
import com.quaravex.nitro.templates.BannerVisibilityChanged
import com.quaravex.nitro.templates.DynamicButton
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.templates.DynamicRatingBar
import com.quaravex.nitro.templates.DynamicTextView
import com.quaravex.nitro.templates.RenderableActivity
import com.quaravex.nitro.templates.RenderableBanner
import com.quaravex.nitro.templates.RenderableFrameLayout
import com.quaravex.nitro.templates.RenderableGamesDetailsLayout
import com.quaravex.nitro.templates.RenderableHeaderList
import com.quaravex.nitro.templates.RenderableNestedScrollView
import com.quaravex.nitro.templates.RenderableSubscriptionPromoBar
import com.quaravex.nitro.templates.recyclerview.FocusAwareRecyclerView
import com.quaravex.nitro.templates.recyclerview.GridSpacingItemDecoration
import com.quaravex.nitro.tools.UsedByReflection
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.localize
import com.quaravex.gamesshop.managers.GameArticleState
import com.quaravex.gamesshop.managers.ArticleHelper
import app.codec.CodecHelper

import app.video.VideoPlaybackHelper

import de.o2.android.app.games.R

import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Suppress(
	"LocalVariableName",
	"PropertyName",
	"UNUSED_PARAMETER",
	"UnusedMethodThrows",
	"MagicNumber"
)
/**
 * Implements the dialog show and dismiss callbacks so that the scroll view's focus handling is
 * suspended while a dialog is open and captured again once it closes.
 */
open class RenderableGamesDetailsActivity : RenderableActivity(), DialogInterface.OnShowListener,
	DialogInterface.OnDismissListener {

	/**
	 * Root of the scrollable content, filled from mData once the structure loads. It stays
	 * nullable, so the focus helpers and snackbars must check or assert it before use.
	 */
	var mContentView: RenderableGamesDetailsLayout? = null
	lateinit var mGameDynamicGamesAction: DynamicGamesAction
	lateinit var mIvShare: ImageView
	lateinit var mHeaderSection: ConstraintLayout

	lateinit var mDescription: DynamicTextView
	lateinit var mMoreLessButton: DynamicButton

	lateinit var mRatingSection: ConstraintLayout
	/**
	 * Stars currently picked in the editable bar, as opposed to mUserRating, which is the rating
	 * already stored for this user. A value of 0 in mUserRating means "not rated yet"; a
	 * difference between the two means the user is editing.
	 */
	private var mRatingSelection = 0
	private var mUserRating = 0
	lateinit var mUserScoredRatingText: DynamicTextView
	lateinit var mUserRatingBar: RatingBar
	lateinit var mUserRatingBarSubmitted: RatingBar
	lateinit var mUserRatingStatusText: DynamicTextView
	lateinit var mUserRatingSubmitButton: DynamicButton
	lateinit var mFreeInAppPurchaseBadgeLabel: TextView
	lateinit var mUnlimitedPlayBadgeLabel: TextView

	var mCbFavorite: CheckBox? = null
	var mUninstallButton: DynamicButton? = null
	var mUninstallButtonContainer: ViewGroup? = null

	lateinit var mRecommendationTittle: DynamicTextView
	lateinit var mRecommendationButton: DynamicButton

	lateinit var mMoreByDeveloperTittle: DynamicTextView
	lateinit var mMoreByDeveloperButton: DynamicButton

	var mGameHeaderView: GameHeaderView? = null

	private var mContentViewGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
	private var mNewsLetterRunnable: Runnable? = null
	private var defaultSubscriptionId: String? = null
	/**
	 * Input for the game action view, collected from the parallel calls under the keys articleMap,
	 * walletArticle and purchaseOptions. ConcurrentHashMap rejects null values, so anything stored
	 * here must be non-null.
	 */
	private var gamesActionsButtonData: MutableMap<String, Any?> = ConcurrentHashMap()
	private val mNewsLetterHandler = Handler(Looper.getMainLooper())

	/**
	 * Filled by setupArtworks from mData["additionalArtworks"]. Screenshots are created lazily on
	 * the first match; the trailer and gameplay slots hold the raw artwork map of the chosen
	 * video.
	 */
	var mScreenshots: ArrayList<HashMap<String, Any?>>? = null
	var mTrailerVideo: HashMap<String, Any?>? = null
	var mGamePlayVideo: HashMap<String, Any?>? = null
	/**
	 * Both flags start false and are switched on only by the structure's customProperties. Until
	 * then the uninstall container and the share icon are never looked up or shown.
	 */
	private var showUninstallButton = false
	private var showShareButton = false
	private var moreButtonNavigationData: String? = null

	/**
	 * Read from client config on each structure load. It alone decides whether a downloading game
	 * gets the cancel variant of the uninstall button.
	 */
	private var newDesign = false
	/**
	 * Set only when the wallet lookup succeeds. A true value shows the rating section whatever the
	 * article state.
	 */
	private var isInTheWallet = false

	private var mScrollView: RenderableNestedScrollView? = null
	private var artworkAdapter: ArtworkAdapter? = null
	private var artworksView: FocusAwareRecyclerView? = null

	/**
	 * Recomputed before pause and destroy. When false, unRegisterFromEventBus leaves this activity
	 * subscribed, so state and progress events still reach it while it is in the background.
	 */
	private var mShouldUnregisterFromEventBus = true
	/**
	 * Every counted async call increments the started counter, and its callback increments the
	 * finished counter. When the two are equal, onParallelCallsFinished pushes the collected data
	 * into the action view.
	 */
	private var mStartedCallsCounter = AtomicInteger(0)
	private var mFinishedCallsCounter = AtomicInteger(0)
	/**
	 * Disables the button so a second tap cannot dispatch again; onActivityResultEvent re-enables
	 * it. mData is put last, so any "package" or "requestCode" key already in mData overrides the
	 * two values set just before it.
	 */
	private var mUninstallButtonClickListener = View.OnClickListener { view ->
		view.isEnabled = false
		Library.dispatchClickWithDefaultKey(this, "uninstallGame", null, object : HashMap<String, Any?>() {
			init {
				put("package", Utils.getValueByPath("item.appIdentifier", mData))
				put("requestCode", REQUEST_CODE_UNINSTALL_GAME)
				putAll(mData)
			}
		})
	}
	/**
	 * Same disable-until-result pattern as the uninstall listener. The whole article map is sent
	 * with the cancel dispatch.
	 */
	private var mCancelButtonClickListener = View.OnClickListener { view ->
		view.isEnabled = false
		Library.dispatchClickWithDefaultKey(this, "cancelDownload", null, mData)
	}

	/**
	 * Defaults to true and can be turned off through customProperties. When false, the header
	 * always shows the poster image instead of a gameplay video.
	 */
	private var isPlayingVideoEnabled = true
	/**
	 * Starts at 1 and is overwritten by every updateUserRatingSection call.
	 * shouldShowUserRatingSection reads it to know the state from the previous update.
	 */
	private var previousArticleState = 1
	/**
	 * Starts undefined so that the first setUpRatingSectionState call always builds its state.
	 * Later calls skip the rebuild when the requested state is already shown.
	 */
	private var currentRatingSectionState = UNDEFINED_STATE
	/**
	 * Set on the first pause only. onResume therefore restores scroll focus only after a real
	 * pause; on the first resume, onStructureLoadedResult does that once content exists.
	 */
	private var wasPaused = false

	/**
	 * Both flags keep the EventBus subscription alive through pause: the first while the artwork
	 * screen is open, so its selection events arrive, and the second while the coloured banner
	 * toolbar is shown. onStart and setupTransparentToolbar reset them.
	 */
	private var artworksActivityLaunched = false
	private var renderableBannerIsShown = false
	var renderableBanner: RenderableBanner? = null

	/**
	 * Registered in sharePlainText just before the chooser opens. It unregisters itself after the
	 * first "shareChosenPackage" broadcast, so each share produces at most one analytics message.
	 */
	private val mLocalBroadcastReceiver: BroadcastReceiver =
		object : BroadcastReceiver() {
			override fun onReceive(context: Context, intent: Intent) {
				val action = intent.action
				if (Objects.equals(action, "shareChosenPackage")) {
					onShareChosen(intent)
					LocalBroadcastManager.getInstance(this@RenderableGamesDetailsActivity)
						.unregisterReceiver(this)
				}
			}
		}

	/**
	 * Immediately reverts the checkbox and only dispatches the requested value; the confirmed
	 * value arrives later through setFavorite. CompoundButton does not call its listener again
	 * while a notification is already running, so the revert does not loop.
	 */
	private var likeCheckedChangeListener: CompoundButton.OnCheckedChangeListener =
		CompoundButton.OnCheckedChangeListener { _, isChecked ->
			mCbFavorite!!.isChecked = !isChecked
			Library.dispatchClickWithDefaultKey(
				this,
				"clickChangeLikeArticleFlag",
				mCbFavorite,
				object : HashMap<String, Any?>() {
					init {
						putAll(mData)
						put("flag_like", isChecked)
						put("showConfirmationPopup", false)
					}
				}
			)
		}

	/**
	 * Builds a fresh adapter and lets setupArtworks fill it with the trailer first and then
	 * screenshots. The strip stays hidden, and no layout manager or decoration is attached, when
	 * nothing was added.
	 */
	fun showArtworks() {
		artworkAdapter = ArtworkAdapter()
		setupArtworks()

		if (artworkAdapter!!.isEmpty()) {
			return
		}

		// The click listener is attached only after the empty check, so an empty strip never opens
		// the artwork screen.
		artworkAdapter!!.onArtworkClickListener = OnArtworkClickListener { position, artwork -> launchArtworks(position, artwork) }
		artworksView!!.layoutManager = LinearLayoutManager(
			this,
			LinearLayoutManager.HORIZONTAL,
			false
		)
		artworksView!!.adapter = artworkAdapter
		artworksView!!.visibility = View.VISIBLE

		// Add item decoration to the view
		val spanCount = 1
		// A single horizontal span with includeEdge false puts spacing between items but not
		// before the first or after the last.
		val spacing =
			resources.getDimensionPixelSize(R.dimen.game_details_artwork_spacing_between)
		val includeEdge = false
		artworksView!!.addItemDecoration(
			GridSpacingItemDecoration(
				spanCount, LinearLayoutManager.HORIZONTAL,
				spacing, includeEdge, 0, 0
			)
		)
	}

	/**
	 * Passes a copy of the adapter items and the tapped position to the full-screen artwork
	 * activity, together with the display options that onStructureLoadedResult copied from
	 * customProperties into mData.
	 */
	private fun launchArtworks(position: Int, artwork: HashMap<*, *>?) {
		val artworks = ArrayList(artworkAdapter!!.items)
		val data = mData
		val intent = Intent(this, RenderableGameArtworksActivity::class.java)
		intent.putExtra("artworks", artworks)
		intent.putExtra("selectedArtworkPosition", position)
		intent.putExtra(
			"showCounterInDetailedScreenshotScreen",
			Utils.toBoolean(data["showCounterInDetailedScreenshotScreen"])
		)
		intent.putExtra("imageArtworksScaleEnabled", Utils.toBoolean(data["imageArtworksScaleEnabled"]))
		// When the key is absent, the map yields null, its string "null" fails toFloatOrNull, and
		// the resource default is used instead. For example, a stored 2.5f becomes "2.5" and is
		// passed through as 2.5.
		val maxScaleFactor = data["imageArtworksMaxScaleFactor"].toString().toFloatOrNull()
		intent.putExtra(
			"imageArtworksMaxScaleFactor",
			maxScaleFactor ?: Utils.getFloatResource(R.dimen.default_image_artworks_max_scale_factor, this)
		)
		CodecHelper.buildMessage(
			1, null, "Article Details", "Article Details Screenshot",
			mData["contentType"].toString()
		) { _: Bundle -> }.publish(1)
		// Must be set before startActivity so the following onPause keeps the EventBus
		// subscription, which onArtworkPageSelectedEvent relies on.
		artworksActivityLaunched = true
		if (mTrailerVideo != null) {
			addVideoViewsToPlaybackHolder()
		}
		startActivity(intent)
	}

	/**
	 * Flag refresh comes first so unRegisterFromEventBus sees the current article state. The
	 * pending newsletter runnable is removed so that it cannot build a banner for a destroyed
	 * activity.
	 */
	public override fun onDestroy() {
		super.onDestroy()
		updateUnregisterFromEventBusFlag()
		unRegisterFromEventBus()
		NitroApplication.instance.settingsManager.subscribed.removeObserver(this)
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver)
		if (mNewsLetterRunnable != null) {
			mNewsLetterHandler.removeCallbacks(mNewsLetterRunnable!!)
		}
	}

	override fun onShow(di: DialogInterface) {
		notifyFocusLost()
	}

	override fun onDismiss(di: DialogInterface) {
		notifyWhenFocusGained()
	}

	/**
	 * Finishes this instance and starts a new one with the incoming intent, so the new article
	 * goes through the full onCreate and structure load rather than reusing this screen's state.
	 */
	public override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		finish()
		startActivity(intent)
	}

	/**
	 * The flag is refreshed before super.onPause, so anything the base class does during pause
	 * sees the current state. The pending layout listener is removed so focus is not captured
	 * again while the activity is in the background.
	 */
	public override fun onPause() {
		updateUnregisterFromEventBusFlag()
		super.onPause()
		wasPaused = true
		mScrollView!!.onLostFocus()
		mContentView!!.viewTreeObserver.removeOnGlobalLayoutListener(mContentViewGlobalLayoutListener)

		// Paired with setupPropertyObservers in onResume, so the banner observes properties only
		// while the screen is in the foreground.
		renderableBanner?.removePropertyObservers()
	}

	public override fun onResume() {
		super.onResume()
		if (wasPaused) {
			notifyWhenFocusGained()
		}

		renderableBanner?.setupPropertyObservers()
	}

	/**
	 * Cancels any pending focus capture and tells the scroll view it lost focus. It does nothing
	 * before the content and scroll views exist.
	 */
	fun notifyFocusLost() {
		val contentView = mContentView
		if (contentView == null || mScrollView == null) {
			return
		}
		contentView.viewTreeObserver.removeOnGlobalLayoutListener(mContentViewGlobalLayoutListener)
		mScrollView!!.onLostFocus()
	}

	/**
	 * Replaces any earlier listener with a one-shot global layout listener that hands focus to the
	 * scroll view after the next layout pass and then removes itself. Storing it in the field lets
	 * onPause and notifyFocusLost cancel it.
	 */
	private fun notifyWhenFocusGained() {
		val contentView = mContentView
		if (contentView == null || mScrollView == null) {
			return
		}
		contentView.viewTreeObserver.removeOnGlobalLayoutListener(mContentViewGlobalLayoutListener)
		mContentViewGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
			override fun onGlobalLayout() {
				mScrollView!!.onCapturedFocus()
				contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
			}
		}
		contentView.viewTreeObserver.addOnGlobalLayoutListener(mContentViewGlobalLayoutListener)
		// Forces a layout pass so the listener fires even when nothing else has changed.
		contentView.requestLayout()
	}

	/**
	 * Returns a one-element list holding the game details structure id, the same id that
	 * fetchStructure uses for its root key.
	 */
	fun getStructureIds(): ArrayList<String> {
		return object : ArrayList<String>() {
			init {
				add(Utils.getAppString(R.string.structure_game_details_id))
			}
		}
	}

	/**
	 * The layout and support action bar are set before super.onCreate, so they already exist when
	 * the base class's onCreate runs.
	 */
	public override fun onCreate(savedInstanceState: Bundle?) {
		setContentView(R.layout.renderable_games_details_layout)
		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		if (toolbar != null) {
			setSupportActionBar(toolbar)
		}
		super.onCreate(savedInstanceState)

		showBackButton()

		// Kept as a weak reference so this global pointer does not keep a finished activity in
		// memory.
		NitroApplication.currentActivityRef = WeakReference(this)

		initDynamicRenderer()

		mContentView = findViewById(R.id.content_view)

		mDescription = findViewById(R.id.description)
		mMoreLessButton = findViewById(R.id.moreLessButton)
		mGameDynamicGamesAction = findViewById(R.id.game_action_view)
		mHeaderSection = findViewById(R.id.header_section)
		mRatingSection = findViewById(R.id.rating_section)
		mFreeInAppPurchaseBadgeLabel =
			findViewById(R.id.gameDetails_marketing_badge_freeInAppPurchases_text)
		mFreeInAppPurchaseBadgeLabel.text =
			LocalizationManager.getInstance().getTranslatedStringById(
				R.string.marketing_badge_freeInAppPurchases_text
			)
		mUnlimitedPlayBadgeLabel =
			findViewById(R.id.gameDetails_marketing_badge_unlimitedPlays_text)
		mUnlimitedPlayBadgeLabel.text =
			LocalizationManager.getInstance().getTranslatedStringById(R.string.marketing_badge_unlimitedPlays_text)
		mMoreLessButton.setText(
			LocalizationManager.getInstance().getTranslatedStringById(R.string.showMoreText)
		)
		mUserScoredRatingText = findViewById(R.id.userScoredRatingText)
		mUserRatingBar = findViewById(R.id.userRatingBar)
		mUserRatingBarSubmitted = findViewById(R.id.userRatingBarSubmitted)
		mUserRatingStatusText = findViewById(R.id.userRatingStatusText)
		// A reported 0 is raised to 1, so the selection is always between 1 and the bar's maximum.
		// Submit is enabled only when the pick differs from the stored rating; for example, stored
		// 3 and a pick of 4 enables it, while picking 3 again disables it.
		mUserRatingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, rating, _ ->
			val actualRating = if (rating == 0f) 1f else rating
			mRatingSelection = actualRating.toInt()
			mUserRatingSubmitButton.isEnabled = mRatingSelection != mUserRating
		}
		mUserRatingSubmitButton = findViewById(R.id.userRatingSubmitButton)
		mRecommendationTittle = findViewById(R.id.recommendation_title)
		mRecommendationTittle.text =
			LocalizationManager.getInstance().getTranslatedStringById(R.string.recommendation_title)
		mRecommendationButton = findViewById(R.id.recommendation_button)
		mRecommendationButton.text =
			LocalizationManager.getInstance().getTranslatedStringById(R.string.moreText)
		mMoreByDeveloperTittle = findViewById(R.id.moreByDeveloper_title)
		mMoreByDeveloperTittle.text =
			LocalizationManager.getInstance().getTranslatedStringById(R.string.moreByDeveloper_title)
		mMoreByDeveloperButton = findViewById(R.id.moreByDeveloper_button)
		mMoreByDeveloperButton.text =
			LocalizationManager.getInstance().getTranslatedStringById(R.string.moreText)
		artworksView = findViewById(R.id.artworks_view)
		artworksView!!.setFocusHandlingEnabled(true)
		mScrollView = findViewById(R.id.scroll_view)
		// Must run last, because the load callbacks use every view looked up above.
		fetchStructure()
	}

	/**
	 * Requests the game details structure for mData["id"] and routes the response to
	 * onStructureLoadedResult. It also serves as the retry action of the failed view; it does
	 * nothing when mData is null.
	 */
	private fun fetchStructure() {
		if (mData == null) {
			return
		}
		onMessageEvent(GamesSettingsManager.instance!!.getGameDetailsNavigationConfiguration())
		showProgressIndicator()
		val params = APIManager.getCustomParamsForService("structure", object : HashMap<String, String>() {
			init {
				put("id", mData["id"].toString())
			}
		})
		// The root key is built from the same structure id as getStructureIds.
		APIManager.getInstance().performCall(
			"structure", "structure",
			{ _, _, response, _, statusCode -> onStructureLoadedResult(response, statusCode) },
			Utils.buildRootKey(getString(R.string.structure_game_details_id)), true, params
		)
	}

	/**
	 * On success, it reads the article from substructure[0].data, copies display options from the
	 * top-level customProperties, merges the article into mData and then builds every section. Any
	 * non-success status, or an article carrying errorCode, goes to onFailedLoadingArticle.
	 */
	private fun onStructureLoadedResult(response: Any?, statusCode: Int) {
		if (HttpStatus.isSuccess(statusCode)) {
			// Set before the null check, so it is present in mData even when the response is
			// empty.
			mData["multipleViewsPerTag"] = true
			if (response == null) {
				showErrorDialog(R.string.generic_error_title, R.string.generic_error_message)
				return
			}
			val resp = response as JsonObject
			// The article payload must sit at substructure[0].data; a missing index or field
			// throws here rather than reaching the error path.
			val articleData = resp["substructure"].asJsonArray[0].asJsonObject["data"].asJsonObject
			if (articleData.has("errorCode")) {
				onFailedLoadingArticle(statusCode)
				return
			}
			val structureData = resp["data"].asJsonObject
			// Each option is copied only when present, so fields keep their defaults (false, null
			// or true) when the key is missing. The artwork options go into mData because
			// launchArtworks reads them from there.
			if (structureData.has("customProperties")) {
				val customProperties = structureData["customProperties"].asJsonObject
				if (customProperties.has("showUninstallButton")) {
					showUninstallButton = customProperties["showUninstallButton"].asBoolean
				}
				if (customProperties.has("showShareButton")) {
					showShareButton = customProperties["showShareButton"].asBoolean
				}
				if (customProperties.has("moreButtonNavigationData")) {
					moreButtonNavigationData =
						customProperties["moreButtonNavigationData"].asString
					mData["moreButtonNavigationData"] = moreButtonNavigationData
				}
				if (customProperties.has("showCounterInDetailedScreenshotScreen")) {
					mData["showCounterInDetailedScreenshotScreen"] =
						customProperties["showCounterInDetailedScreenshotScreen"].asBoolean
				}
				if (customProperties.has("imageArtworksScaleEnabled")) {
					mData["imageArtworksScaleEnabled"] =
						customProperties["imageArtworksScaleEnabled"].asBoolean
				}
				if (customProperties.has("imageArtworksMaxScaleFactor")) {
					mData["imageArtworksMaxScaleFactor"] =
						customProperties["imageArtworksMaxScaleFactor"].asFloat
				}
				if (customProperties.has(DEFAULT_SUBSCRIPTION_ID)) {
					defaultSubscriptionId =
						customProperties[DEFAULT_SUBSCRIPTION_ID].asString
				}
				if (customProperties.has(IS_PLAYING_VIDEO_ENABLED)) {
					isPlayingVideoEnabled =
						customProperties[IS_PLAYING_VIDEO_ENABLED].asBoolean
				}
			}
			// Merging after the options means the article's own keys override any option key of
			// the same name that was already in mData.
			mData.putAll(Utils.toHashMap(articleData, true) as Map<String, Any>)

			//If the article doesnt have icon and image banner set them here
			setArtworkData()
			// Artwork defaults must be filled in before this, because the content view reads icon
			// and image_banner from mData.
			mContentView?.setData(mData)
			showGameUsageDetails()

			//Store On articleData articleState
			mData["articleState"] = Library.stateManager.getArticleState(mData)
			val idElement: JsonElement? = articleData["id"]
			val id = idElement!!.asString

			// Reset gameActionButton data for reloading
			gamesActionsButtonData.clear()
			gamesActionsButtonData["articleMap"] = mData
			// The uninstall views are looked up only when enabled; every moveTo…State method
			// returns early when the flag is off, so the null fields are never dereferenced.
			if (showUninstallButton) {
				mUninstallButtonContainer = findViewById(R.id.uninstall_button_card)
				mUninstallButton = findViewById(R.id.button_uninstall)
			}
			// Must be read before checkButtonState, since the cancel state depends on it.
			newDesign = Utils.toBoolean(Utils.getClientConfigValue("newDesign", "false"))

			checkButtonState()

			// When the client config asks for it, the subscriptions refresh joins the counted
			// parallel calls, so the action view waits for it too.
			if (Utils.parseBooleanValue(
					NitroApplication.instance.settingsManager.getValueFromClientConfig(
						"reloadSubscriptionsOnGameDetails"
					), false
				)
			) {
				GamesUserManager.getGamesInstance().fetchSubscriptions {
					mFinishedCallsCounter.incrementAndGet()
					checkAreParallelCallsFinished()
				}
				mStartedCallsCounter.incrementAndGet()
			}

			// Purchase options feed both the marketing badges and the action view. The callback
			// also receives articleData so badges can fall back to its marketingBadges.
			APIManager.getInstance().performCall(
				"gatewayGames", "purchase",
				{ _, _, purchaseResponse, _, purchaseStatusCode ->
					onMarketingOptionsFetchedResult(articleData, purchaseResponse, purchaseStatusCode)
				}, id, false
			)
			mStartedCallsCounter.incrementAndGet()

			APIManager.getInstance().performCall(
				"gatewayGames", "walletArticleId",
				{ _, _, walletResponse, _, walletStatusCode ->
					onWalletArticleFetchedResult(walletResponse, walletStatusCode)
				}, id
			)
			mStartedCallsCounter.incrementAndGet()

			// The like-flag call is not counted, so the action view does not wait for it. Only a
			// Boolean response updates the checkbox.
			APIManager.getInstance().performCall(
				"gatewayGames", "getArticleFlag",
				{ _, _, flagResponse, _, _ ->
					if (flagResponse is Boolean) {
						setFavorite(flagResponse)
					}
				}, "like", ArticleHelper.getArticleType(mData), mData["id"]
			)
			mGameDynamicGamesAction.visibility = View.VISIBLE

			// The stored rating initialises both the selection and the reference value, so the
			// submit button starts disabled and the section opens in the initial or already-rated
			// state.
			val rating = ArticleHelper.getUserRating(mData)
			mRatingSelection = rating
			mUserRating = rating
			updateUserRatingSection(mData, rating)

			mIvShare = findViewById(R.id.share)
			setupShareButton()

			setupFavoriteButton()

			// Posted so that the header's title line count and the share and favorite icon
			// positions are measured before the guidelines are computed.
			mGameHeaderView = findViewById(R.id.gameHeaderView)
			mGameHeaderView?.post {
				onGameHeaderLaidOut()
			}

			// The description section stays hidden unless the article has a description. The
			// posted check hides the more/less toggle once the line count is known.
			if (articleData.has("description")) {
				findViewById<View>(R.id.description_section).visibility = View.VISIBLE
				mDescription.setContent(articleData["description"].asString)
				mDescription.post {
					onDescriptionLaidOut()
				}
			}

			// Sub-sections and the banner come from the same response. Artworks are built after
			// loadDynamicSections, and focus is captured only once all content views exist.
			checkCustomSubstructures(resp)
			loadDynamicSections()
			title = getScreenTitle()
			showArtworks()
			notifyWhenFocusGained()
			hideProgressIndicator()

			//Add an analytics entry for the screen
			CodecHelper.buildMessage(
				1, null, "Article Details",
				"Article Details", mData["contentType"].toString()
			) { _: Bundle -> }.publish(17)
		} else {
			onFailedLoadingArticle(statusCode)
		}
	}

	/**
	 * Uses the horizontal distance from the share icon's left edge to the favorite checkbox's
	 * right edge, plus the default spacing, as the title's end inset so the title does not run
	 * under the icons. A single-line title lets the category line use the same inset; a wrapped
	 * title gives the category only the default spacing.
	 */
	private fun onGameHeaderLaidOut() {
		val favoriteRedButtonOffset = (mCbFavorite!!.right - mIvShare.left).toFloat()
		val offset =
			(resources.getDimension(R.dimen.material_defaultSpacing) + favoriteRedButtonOffset).toInt()
		mGameHeaderView!!.setEndGuidelineForTitle(offset)
		val titleView = mGameHeaderView!!.findViewById<TextView>(R.id.title)
		if (titleView.lineCount > 1) {
			mGameHeaderView!!.setEndGuidelineForCategory(
				resources.getDimension(R.dimen.material_defaultSpacing)
					.toInt()
			)
		} else {
			mGameHeaderView!!.setEndGuidelineForCategory(offset)
		}
		mGameHeaderView!!.setData(mData)
	}

	/**
	 * Hides the more/less toggle when the whole description fits within the configured maximum
	 * number of lines.
	 */
	private fun onDescriptionLaidOut() {
		if (mDescription.lineCount <= resources.getInteger(R.integer.game_description_max_lines)) {
			mMoreLessButton.visibility = View.GONE
		}
	}

	/**
	 * A failed lookup only counts the call as finished; isInTheWallet stays false and
	 * walletArticle is absent from the action data.
	 */
	private fun onWalletArticleFetchedResult(response: Any?, statusCode: Int) {
		if (HttpStatus.isSuccess(statusCode)) {
			isInTheWallet = true
			gamesActionsButtonData["walletArticle"] = Utils.toHashMap(response as JsonObject, true)
		}
		mFinishedCallsCounter.incrementAndGet()
		checkAreParallelCallsFinished()
	}

	/**
	 * A failure or null response leaves purchaseOptions null, which setupMarketingBadges still
	 * handles. The call is counted as finished in both cases.
	 */
	private fun onMarketingOptionsFetchedResult(
		subscriptionPlanOptions: JsonObject,
		response: Any?,
		statusCode: Int
	) {
		val purchaseOptions: HashMap<String, Any?>?
		if (HttpStatus.isSuccess(statusCode) && response != null) {
			purchaseOptions = Utils.toHashMap(response as JsonObject, true) as HashMap<String, Any?>
			gamesActionsButtonData["purchaseOptions"] = purchaseOptions
		} else {
			purchaseOptions = null
		}
		setupMarketingBadges(subscriptionPlanOptions, purchaseOptions)
		mFinishedCallsCounter.incrementAndGet()
		checkAreParallelCallsFinished()
	}

	/**
	 * Order matters: an installed game shows uninstall even while a download flag is set, and
	 * cancel appears only in the new design. It does nothing while showUninstallButton is false,
	 * which includes the onStart call before the structure loads.
	 */
	private fun checkButtonState() {
		if (showUninstallButton) {
			if (isGameUninstallable()) {
				moveToUninstallButtonState(false)
			} else if (isGameDownloading() && newDesign) {
				moveToCancelButtonState(false)
			} else {
				moveToRegularButtonState(false)
			}
		}
	}

	/**
	 * Playable articles never report downloading or installed here, so they never get the cancel
	 * or uninstall button.
	 */
	private fun isGameDownloading(): Boolean {
		val articleState = Library.stateManager.getArticleState(mData)
		return !GameTypeHelper.isPlayable(mData) && GameArticleState.checkCurrentState(articleState, GameArticleState.DOWNLOADING)
	}

	private fun isGameUninstallable(): Boolean {
		val articleState = Library.stateManager.getArticleState(mData)
		return !GameTypeHelper.isPlayable(mData) && GameArticleState.checkCurrentState(articleState, GameArticleState.INSTALLED)
	}

	/**
	 * Passes a copy, so later writes to gamesActionsButtonData do not change what the action view
	 * already received.
	 */
	private fun onParallelCallsFinished() {
		mGameDynamicGamesAction.setContent(HashMap(gamesActionsButtonData))
	}

	/**
	 * Each frame is rendered only if it exists in the layout. The genre section also requires a
	 * first genre with a name; its title is stored in mData as genreTitle and the rendered list
	 * receives the genre as its category id.
	 */
	private fun loadDynamicSections() {
		val moreGenreSection = findViewById<RenderableFrameLayout>(R.id.more_genre_section)
		if (moreGenreSection != null) {
			val params = APIManager.getDefaultParamsForService("structure")
			params["id"] = mData["id"].toString()
			val genre = ArticleHelper.getFirstGenre(mData)
			if (!Utils.isMapEmpty(genre)) {
				mData["genreTitle"] = genre["localizedName"]
				params["loadGenre"] = "true"
				params["genre"] = genre["name"].toString()
				moreGenreSection.refreshWithURL(
					Utils.buildFragmentUri("android-root-new-design_game-details", "MoreGenreSection"),
					true, false,
					{ _ ->
						hideProgressIndicator()
						val list = moreGenreSection.findViewWithTag<RenderableHeaderList>("moreGenre")
						list?.setCategoryId(genre["name"].toString())
					},
					params
				)
			}
		}
		// When an article is both online and cloud, the cloud assignment comes second and wins.
		// When it is neither, no type parameter is sent.
		val onlineAndCloudSections = findViewById<RenderableFrameLayout>(R.id.online_and_cloud_sections)
		if (onlineAndCloudSections != null) {
			val params = APIManager.getDefaultParamsForService("structure")
			params["id"] = mData["id"].toString()
			if (GameTypeHelper.isOnlineGame(mData)) {
				params["type"] = "online"
			}
			if (GameTypeHelper.isCloudGame(mData)) {
				params["type"] = "cloud"
			}
			onlineAndCloudSections.refreshWithURL(
				Utils.buildFragmentUri("android-root-new-design_game-details", "CloudAndOnlineGamesSections"),
				true, false,
				{ _ -> hideProgressIndicator() },
				params
			)
		}
	}

	//region EVENTBUS
	private fun updateUnregisterFromEventBusFlag(articleState: Int) {
		// Allows unsubscribing only when no install, uninstall, download or pending operation is
		// running and neither the artwork screen nor the banner toolbar is active. Any of these
		// keeps events flowing so the screen is current when the user returns.
		mShouldUnregisterFromEventBus =
			(GameArticleState.INSTALLING != articleState) &&
					(GameArticleState.UNINSTALLING != articleState) &&
					(GameArticleState.DOWNLOADING != articleState) &&
					(GameArticleState.PENDING != articleState) &&
					!artworksActivityLaunched &&
					!renderableBannerIsShown
	}

	private fun updateUnregisterFromEventBusFlag() {
		updateUnregisterFromEventBusFlag(Library.stateManager.getArticleState(mData))
	}

	/**
	 * Skips unsubscribing while an operation is running or the artwork screen or banner toolbar is
	 * active, so state events received in the background still update this screen.
	 */
	override fun unRegisterFromEventBus() {
		if (mShouldUnregisterFromEventBus) {
			Utils.unregisterSubscriber(this)
		}
	}

	/**
	 * Only the hide case is handled; the toolbar switches back to transparent after the banner's
	 * own animation duration, so the colour change does not cut the animation short.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun bannerVisibilityChanged(changed: BannerVisibilityChanged) {
		if (!changed.visible) {
			Handler(Looper.getMainLooper()).postDelayed({ setupTransparentToolbar() }, changed.animationDuration)
		}
	}

	/**
	 * The action and header views receive every state event; the uninstall button and rating
	 * section below react only to events for this article.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onArticleStateUpdated(event: ArticleStateUpdateEvent) {
		mGameDynamicGamesAction.onArticleStateUpdated(event)

		mGameHeaderView?.onArticleStateUpdated(event)

		val articleMap = event.articleMap
		updateDynamicGameAction(articleMap)

		// This returns when there is no uninstall button, no map, a map without a state or a map
		// of another article. In those cases the rating section is not refreshed either.
		if (!showUninstallButton || articleMap == null ||
			(articleMap["articleState"] == null || mData["id"].toString() != event.articleMap["id"].toString())
		) {
			return
		}

		// States are combined flags checked with hasState, so several of the cases below can hold
		// at once; the when picks the first match.
		val currentState = (articleMap["articleState"].toString()).toInt()

		// The button state is changed only for game articles, but the rating section below is
		// refreshed for any article type.
		if (GameTypeHelper.isGame(articleMap)) {
			when {
				GameArticleState.hasState(currentState, GameArticleState.INSTALLED) ||
						GameArticleState.hasState(currentState, GameArticleState.UNINSTALLING) -> {
					moveToUninstallButtonState(true)
				}

				GameArticleState.hasState(currentState, GameArticleState.DOWNLOADING) && newDesign -> {
					moveToCancelButtonState(true)
				}

				else -> {
					moveToRegularButtonState(true)
				}
			}
		}

		updateUserRatingSection(
			articleMap,
			mUserRating
		)
	}

	/**
	 * Marking a purchased article with reloadWalletArticle writes into the event's own map, so
	 * other subscribers reading that map after this see the flag too.
	 */
	private fun updateDynamicGameAction(articleMap: HashMap<String, Any?>) {
		if (articleMap["id"].toString() == mData["id"].toString()) {
			if (articleMap["articleState"].toString().toInt() == GameArticleState.PURCHASED) {
				articleMap["reloadWalletArticle"] = true
			}
			val actionButtonState = articleMap["articleState"].toString().toInt()
			mGameDynamicGamesAction.updateView(actionButtonState)
		}
	}

	/**
	 * The article is looked up by the event's id, and progress is forwarded only while that
	 * article is in the downloading state.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onDownloadProgressUpdated(event: FileDownloadingProgressEvent) {
		if (mGameHeaderView != null) {
			val articleById = DataManager.getInstance().getArticleById(event.articleId)
			if (GameArticleState.hasState(Library.stateManager.getArticleState(articleById), GameArticleState.DOWNLOADING)) {
				mGameHeaderView!!.onDownloadProgressUpdated(event)
			}
		}
	}

	/**
	 * Forwards every result to the action view first. The uninstall result re-enables the button,
	 * then finishes the uninstall operation and hides the button on RESULT_OK, or cancels the
	 * operation on any other result.
	 */
	@Subscribe
	fun onActivityResultEvent(event: ActivityResultEvent) {
		mGameDynamicGamesAction.onActivityResultEvent(event)
		if (event.requestCode == REQUEST_CODE_UNINSTALL_GAME) {
			mUninstallButton!!.isEnabled = true
			if (event.resultCode == Activity.RESULT_OK) {
				Library.stateManager.finishOperation(mData, GameArticleState.UNINSTALLING)
				moveToRegularButtonState(true)
			} else {
				Library.stateManager.cancelOperation(mData, GameArticleState.UNINSTALLING)
			}
		}
	}

	/**
	 * Keeps the strip aligned with the page selected on the full-screen artwork screen; it is a
	 * no-op before the strip has a layout manager.
	 */
	@Subscribe
	fun onArtworkPageSelectedEvent(event: RenderableGameArtworksActivity.ArtworkSelectedEvent) {
		if (artworksView == null) {
			return
		}
		val layoutManager = artworksView!!.layoutManager ?: return
		layoutManager.scrollToPosition(event.position)
	}

	/**
	 * Only "like" changes for this article id are applied, through setFavorite, so the checkbox
	 * listener is not triggered.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onArticleFlagChanged(event: ArticleFlagChangedEvent) {
		if ("like" == event.flag && Objects.equals(event.articleMap["id"], mData["id"])) {
			setFavorite(event.value as Boolean)
		}
	}

	//endregion

	//region SETUP METHODS
	private fun setupToolbar() {
		// Applies the solid banner toolbar style with elevation and records that the banner is
		// shown, which keeps the EventBus subscription through pause.
		colouriseToolbar(
			findViewById(R.id.toolbar),
			resources.getDrawable(R.drawable.game_details_toolbar_background),
			R.color.gameDetails_banner_toolbar,
			resources.getDimension(R.dimen.app_bar_layout_elevation)
		)

		renderableBannerIsShown = true
	}

	/**
	 * Clears the top padding that an embedded banner added and restores the transparent style with
	 * zero elevation.
	 */
	private fun setupTransparentToolbar() {
		findViewById<NestedScrollView>(R.id.scroll_view).setPadding(
			0,
			0,
			0,
			0
		)

		colouriseToolbar(
			findViewById(R.id.toolbar),
			resources.getDrawable(R.drawable.gradient_semi_transparent_action_bar_background_top),
			R.color.white,
			0f
		)

		renderableBannerIsShown = false
	}

	/**
	 * Sets the app bar elevation if present, replaces the toolbar background and tints every
	 * toolbar icon with the given colour.
	 */
	fun colouriseToolbar(toolbar: Toolbar?, drawable: Drawable?, color: Int, elevation: Float) {
		if (toolbar == null) {
			return
		}
		val appBarLayout = findViewById<AppBarLayout>(R.id.appbar)
		if (appBarLayout != null) {
			appBarLayout.elevation = elevation
		}
		toolbar.background = drawable
		iterateThroughItems(toolbar, color)
	}

	/**
	 * Walks the toolbar's direct children, recursing into ActionMenuView so that image buttons and
	 * the compound drawables of menu items are all tinted.
	 */
	private fun iterateThroughItems(group: ViewGroup, color: Int) {
		for (i in 0 until group.childCount) {
			val child = group.getChildAt(i)
			if (child is ImageButton) {
				Utils.applyColorFilter(color, child.drawable)
			}
			if (child is ActionMenuView) {
				iterateThroughItems(child, color)
			}
			if (child is ActionMenuItemView) {
				iterateThroughDrawables(child.compoundDrawables, color)
			}
		}
	}

	private fun iterateThroughDrawables(drawables: Array<Drawable?>, color: Int) {
		for (drawable in drawables) {
			if (drawable != null) {
				Utils.applyColorFilter(color, drawable)
			}
		}
	}

	/**
	 * Decides whether badges are shown, in this order: disabled per article, hidden for these
	 * purchase options, hidden for subscribed users, default badges from the article data, and
	 * finally the plan's marketingBadges. If none of these applies, the section is left as it is.
	 */
	private fun setupMarketingBadges(subscriptionPlanOptions: JsonObject, purchaseOptions: HashMap<String, Any?>?) {
		val isMarkedAsNoAds = Utils.getValueByPath("customProperties.disableBadges", mData)
		if (Utils.parseBooleanValue(isMarkedAsNoAds, false)) {
			hideMarketingSection()
			return
		}
		if (ArticleHelper.shouldHideMarketingBadges(purchaseOptions, mData)) {
			hideMarketingSection()
			return
		}

		// When this setting is on, the method registers itself once as an observer of the
		// subscription value, so a later change re-runs the whole decision with the same
		// arguments.
		val disableBagdesForSubscribedUsersString =
			Utils.findValueRecursive("disableBadgesForSubscribedUsers", mData) as String?
		val disableBadgesForSubscribedUsers =
			Utils.parseBooleanValue(disableBagdesForSubscribedUsersString, false)
		// A null subscription value counts as not subscribed, so badges continue to show.
		val subscribed = GamesSettingsManager.instance!!.subscribed
		if (disableBadgesForSubscribedUsers) {
			if (!subscribed.observers.containsKey(this)) {
				subscribed.observeChanges(this, Observing<Boolean> { setupMarketingBadges(subscriptionPlanOptions, purchaseOptions) })
			}
			if (subscribed.value() != null && subscribed.value() as Boolean) {
				return
			}
		}
		// Default badges found anywhere in mData take priority over the plan's badges.
		val marketingBadges =
			Utils.parseJsonObject(Utils.findStringRecursive("defaultMarketingBadges", mData))
		if (marketingBadges != null) {
			showMarketingSection(marketingBadges)
			return
		}

		if (subscriptionPlanOptions.has("marketingBadges")) {
			showMarketingSection(
				subscriptionPlanOptions.get("marketingBadges").asJsonObject
			)
		}
	}

	/**
	 * Renders the banner substructure into its container. An embedded banner first pads the scroll
	 * view by the app bar height so the content starts below the bar.
	 */
	private fun setupBanner(data: JsonObject) {
		val root = findViewById<RenderableFrameLayout>(R.id.bannerContainer) ?: return

		if (Utils.parseBooleanValue(Utils.getJsonElementByPath(data, "data.customProperties.embedded"), false)) {
			val appBarLayout = findViewById<AppBarLayout>(R.id.appbar)
			val scrollView = findViewById<NestedScrollView>(R.id.scroll_view)
			scrollView.setPadding(
				0,
				appBarLayout.height,
				0,
				0
			)
		}

		// onBannerLoadedResult runs after rendering finishes.
		root.setJson(data)
		root.render(rootStructureName) { json -> onBannerLoadedResult(json) }
	}

	/**
	 * An empty substructure leaves the toolbar and scroll listener unchanged. The coloured toolbar
	 * is applied only if the banner view exists and reports itself visible.
	 */
	private fun onBannerLoadedResult(result: Any?) {
		val json = result as JsonObject
		if (json.has("substructure") && json["substructure"].asJsonArray.size() > 0) {
			setupOnScrollChangeListener()

			renderableBanner = findViewById(R.id.banner_root)
			if (renderableBanner != null && renderableBanner!!.isVisible()) {
				setupToolbar()
			}
		}
	}

	/**
	 * The scroll listener is installed only when the layout contains the promo bar, and it does
	 * work only while the bar wants to be shown.
	 */
	private fun setupOnScrollChangeListener() {
		val bar = findViewById<RenderableSubscriptionPromoBar>(R.id.subscription_promo_bar_root)
		if (bar != null) {
			mScrollView!!.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { view, _, _, _, _ ->
				if (bar.shouldShowPromoBar) {
					handleSubscriptionPromoBarVisibility(bar, view)
				}
			})
		}
	}

	// The promo bar is animated when its visibility equals the action button's visibility in the scroll view
	private fun handleSubscriptionPromoBarVisibility(
		bar: RenderableSubscriptionPromoBar,
		view: NestedScrollView
	) {
		// getLocalVisibleRect overwrites scrollBounds and returns true when any part of the action
		// view is visible.
		val scrollBounds = Rect()
		view.getHitRect(scrollBounds)

		val action = mGameDynamicGamesAction.getLocalVisibleRect(scrollBounds)
		val promoBarVisible = bar.visibility == View.VISIBLE
		bar.actionButtonIsVisibleInParent = action
		// Animates only when the two flags agree, that is when the action view is visible while
		// the bar is shown, or hidden while the bar is hidden; the action visibility is passed as
		// the target.
		if (action == promoBarVisible) {
			bar.animateVisibility(action)
		}
	}

	/**
	 * Shows the editable bar and wires the button to submit. The submit button's enabled state is
	 * left untouched, so it follows the last rating bar change.
	 */
	private fun setupEditingRatingSectionState() {
		mUserRatingBarSubmitted.visibility = View.GONE
		mUserRatingBar.visibility = View.VISIBLE
		mUserRatingBar.isEnabled = true
		mUserRatingSubmitButton.setText(
			LocalizationManager.getInstance().getTranslatedStringById(R.string.ratingSubmitButtonText)
		)
		mUserRatingSubmitButton.setOnClickListener {
			submitUserRatingClicked()
		}
		mUserRatingStatusText.setContent(
			LocalizationManager.getInstance().getTranslatedStringById(R.string.game_ratingEditing)
		)
		mUserScoredRatingText.visibility = View.GONE
	}

	/**
	 * Shows the read-only bar with the stored rating and turns the button into an edit button that
	 * switches to the editing state without calling the server.
	 */
	private fun setupAlreadyRatedRatingSectionState(currentUserRating: Int) {
		mUserScoredRatingText.setContent(
			LocalizationManager.getInstance().getTranslatedStringById(R.string.game_ratingDone, mUserRating)
		)
		mUserRatingBarSubmitted.visibility = View.VISIBLE
		mUserRatingBarSubmitted.rating = currentUserRating.toFloat()
		mUserRatingBar.rating = currentUserRating.toFloat()
		mUserRatingBar.visibility = View.GONE
		mUserRatingSubmitButton.isEnabled = true
		mUserRatingSubmitButton.setText(
			LocalizationManager.getInstance().getTranslatedStringById(R.string.ratingEditButtonText)
		)
		mUserRatingSubmitButton.setOnClickListener {
			setupEditingRatingSectionState()
		}
		mUserRatingStatusText.visibility = View.GONE
	}

	/**
	 * Resets the editable bar to the given rating with submit disabled; the bar listener enables
	 * submit once a different value is picked.
	 */
	private fun setupInitialRatingSectionState(currentUserRating: Int) {
		mUserScoredRatingText.visibility = View.GONE
		mUserRatingBarSubmitted.visibility = View.GONE
		mUserRatingBar.visibility = View.VISIBLE
		mUserRatingBar.isEnabled = true
		mUserRatingBar.rating = currentUserRating.toFloat()
		mUserRatingSubmitButton.isEnabled = false
		mUserRatingSubmitButton.setText(
			LocalizationManager.getInstance().getTranslatedStringById(R.string.ratingSubmitButtonText)
		)
		mUserRatingSubmitButton.setOnClickListener {
			submitUserRatingClicked()
		}
		mUserRatingStatusText.setContent(
			LocalizationManager.getInstance().getTranslatedStringById(R.string.game_ratingNotDone)
		)
	}

	/**
	 * Sorts additionalArtworks into screenshots, a trailer and a header gameplay video, then fills
	 * the header, the trailer and the screenshots in that order. The poster used by the trailer is
	 * removed from the screenshots before they are appended.
	 */
	private fun setupArtworks() {
		if (mData.containsKey("additionalArtworks") && mData["additionalArtworks"] is ArrayList<*>) {
			@Suppress("UNCHECKED_CAST")
			val additionalArtworks =
				mData["additionalArtworks"] as ArrayList<HashMap<String, Any?>>
			if (Utils.isNullOrEmpty(additionalArtworks)) {
				return
			}
			for (i in additionalArtworks.indices) {
				val artwork = additionalArtworks[i]
				val artworkClass = artwork["artworkClass"]
				if (Objects.equals(artworkClass, "SCREENSHOT")) {
					val map = ArticleHelper.getArtwork(
						artwork,
						"SCREENSHOT",
						0.5f,
						1.0f
					)
					if (map != null) {
						if (mScreenshots == null) {
							mScreenshots = ArrayList()
						}
						mScreenshots!!.add(map)
					}
				} else if (Objects.equals(artworkClass, "VIDEO_TRAILER")) {
					// A landscape trailer, once chosen, is never replaced, and only landscape or
					// portrait trailer groups qualify. For example, portrait then landscape ends
					// with landscape, while landscape then portrait keeps landscape.
					if (mTrailerVideo == null || !Objects.equals(
							mTrailerVideo!!["group"],
							"Video Trailer Landscape"
						)
					) {
						val group = artwork["group"]
						if (Objects.equals(group, "Video Trailer Landscape") ||
							Objects.equals(group, "Video Trailer Portrait")
						) {
							mTrailerVideo = artwork
						}
					}
				} else if (Objects.equals(artworkClass, "VIDEO_GAMEPLAY")) {
					// Only the first square gameplay video becomes the header video.
					val group = artwork["group"]
					if (mGamePlayVideo == null) {
						if (Objects.equals(group, "Video Gameplay Square")) {
							mGamePlayVideo = artwork
						}
					}

					val isBestGamePlayVideo =
						Objects.equals(
							artwork["group"],
							"Video Gameplay Portrait"
						) ||
								Objects.equals(
									artwork["group"],
									"Video Gameplay Landscape"
								) ||
								Objects.equals(
									artwork["group"],
									"Video Gameplay Square"
								)

					// A gameplay video becomes the trailer when there is no trailer yet, or
					// upgrades a portrait gameplay trailer to landscape. Because a real trailer's
					// group never equals a gameplay group, a later VIDEO_TRAILER entry can still
					// replace a gameplay fallback.
					if (mTrailerVideo == null && isBestGamePlayVideo ||
						mTrailerVideo != null && Objects.equals(
							mTrailerVideo!!["group"],
							"Video Gameplay Portrait"
						) &&
						Objects.equals(group, "Video Gameplay Landscape")
					) {
						mTrailerVideo = artwork
					}
				}
			}
			// setupVideoTrailer runs before setupScreenshots, so the trailer takes adapter
			// position 0, which addVideoViewsToPlaybackHolder depends on.
			setUpHeaderArtWork()
			setupVideoTrailer()
			setupScreenshots()
		}
	}

	/**
	 * Shows the square gameplay video when playback is enabled and one was found, and otherwise
	 * the banner image with the poster aspect ratio. Either way the view is inserted at the top of
	 * the scrolling content.
	 */
	private fun setUpHeaderArtWork() {
		if (isPlayingVideoEnabled && mGamePlayVideo != null) {
			RenderableGamePlayVideoView.addGamePlayBanner(mData, mGamePlayVideo!!)
			val inflater = LayoutInflater.from(this)
			val videoView = inflater.inflate(
				R.layout.base_large_dynamic_video_view,
				findViewById<ViewGroup>(R.id.rclScrollingContent),
				false
			) as BaseLargeDynamicVideoView
			addHeaderArtworkView(videoView)
			videoView.setFocusHandlingEnabled(true)
			// The focusable list is rebuilt so that the newly added video view takes part in the
			// scroll view's focus handling.
			mScrollView!!.focusableViews.clear()
			mScrollView!!.findFocusableChildren(mScrollView!!, 2)
			videoView.setData(mGamePlayVideo)
		} else {
			val rootLayout = findViewById<ConstraintLayout>(R.id.rclScrollingContent)
			val constraintSet = ConstraintSet()
			val imageView = DynamicImageView(this)
			addHeaderArtworkView(imageView)
			// The constraint set is cloned after addHeaderArtworkView so it includes the new
			// image; a width and height of 0 make the view size from its constraints and the
			// dimension ratio.
			constraintSet.clone(rootLayout)

			constraintSet.getConstraint(imageView.id).layout.dimensionRatio = getString(R.string.gameDetails_posterDimensionRatio)
			constraintSet.getConstraint(imageView.id).layout.mWidth = 0
			constraintSet.getConstraint(imageView.id).layout.mHeight = 0
			constraintSet.applyTo(rootLayout)

			imageView.setContent(mData["image_banner"])
		}
	}

	/**
	 * Appended after the trailer, so screenshot positions in the strip start at 1 when a trailer
	 * exists.
	 */
	private fun setupScreenshots() {
		if (Utils.isNullOrEmpty(mScreenshots)) {
			return
		}
		artworkAdapter!!.appendData(mScreenshots!! as List<HashMap<String, Any>>)
	}

	/**
	 * Shown only after the structure loads, so the like listener never runs before mData is
	 * complete.
	 */
	private fun setupFavoriteButton() {
		mCbFavorite =
			findViewById(R.id.cbFavorite)
		mCbFavorite!!.visibility = View.VISIBLE
		mCbFavorite!!.setOnCheckedChangeListener(likeCheckedChangeListener)
	}

	/**
	 * Detaches the listener while setting the value, so a server-confirmed change is not
	 * dispatched back as a user click.
	 */
	private fun setFavorite(isChecked: Boolean) {
		if (mCbFavorite != null) {
			mCbFavorite!!.setOnCheckedChangeListener(null)
			mCbFavorite!!.isChecked = isChecked
			mCbFavorite!!.setOnCheckedChangeListener(likeCheckedChangeListener)
		}
	}

	/**
	 * Stays hidden unless customProperties enabled sharing.
	 */
	private fun setupShareButton() {
		if (!showShareButton) {
			return
		}
		mIvShare.visibility = View.VISIBLE
		mIvShare.setOnClickListener {
			buildShareContent()
		}
	}
	//endregion

	//region Other

	override fun renderURL(s: String?, map: HashMap<*, *>?) {}

	/**
	 * Reached by reflection, so its name and signature must stay as they are. It acts only with
	 * exactly one subscription, using the banner toolbar when the banner is visible and the base
	 * style otherwise.
	 */
	@UsedByReflection
	override fun setToolbarBackground(item: MenuItem, subscriptions: List<*>) {
		if (subscriptions.size == 1) {
			val isVisibleRenderableBanner = renderableBanner != null && renderableBanner!!.isVisible()
			if (isVisibleRenderableBanner) {
				setupToolbar()
			} else {
				super.setToolbarBackground(item, subscriptions)
			}
		}
	}

	/**
	 * Re-checks the uninstall button because the game may have been installed or removed while the
	 * screen was stopped. Clearing the artwork flag allows unsubscribing again after returning
	 * from the artwork screen.
	 */
	public override fun onStart() {
		super.onStart()
		checkButtonState()
		artworksActivityLaunched = false
	}

	/**
	 * Depends on the numeric order of the state constants: any state at or above PURCHASED enables
	 * the rating bar and returns true.
	 */
	fun onArticleStateUpdated(articleState: Int): Boolean {
		if (articleState >= GameArticleState.PURCHASED) {
			enableRating(true)
			return true
		} else {
			enableRating(false)
			return false
		}
	}

	private fun enableRating(shouldEnable: Boolean) {
		mUserRatingBar.isEnabled = shouldEnable
	}

	/**
	 * Opens the developer structure through a structureref URL with the article id, plus the
	 * developer name, navigation data and first genre when each is available.
	 */
	fun openMoreByDeveloper(view: View?) {
		Library.handleClickUrl(
			this, view, "clickUrl",
			object : HashMap<String, Any?>() {
				init {
					put("id", mData["id"].toString())
					if (mData.containsKey("developerName")) {
						put(
							"developerName",
							mData["developerName"].toString()
						)
					}
					if (moreButtonNavigationData != null) {
						put("navigation", moreButtonNavigationData)
					}
					put(
						"clickUrl",
						String.format(
							"%s://%s",
							"structureref",
							getString(R.string.structure_developer_details_id)
						)
					)

					val map = ArticleHelper.getFirstGenre(mData)
					if (!Utils.isMapEmpty(map)) {
						put("genre", map["name"])
						put("genreTitle", map["localizedName"])
					}
				}
			}
		)
	}

	/**
	 * Same navigation as openMoreByDeveloper, but for the recommendation structure and without
	 * developer or genre data.
	 */
	fun openMoreRecommendation(view: View?) {
		Library.handleClickUrl(
			this, view, "clickUrl",
			object : HashMap<String, Any?>() {
				init {
					put("id", mData["id"].toString())
					if (moreButtonNavigationData != null) {
						put("navigation", moreButtonNavigationData)
					}
					put(
						"clickUrl",
						String.format(
							"%s://%s",
							"structureref",
							getString(R.string.structure_recommendation_id)
						)
					)
				}
			}
		)
	}

	/**
	 * The category id and title come from the first genre and fall back to empty strings. If there
	 * is no genres key at all, neither id nor title is sent.
	 */
	fun openGameCategory(view: View?) {
		Library.handleClickUrl(
			this, view, "clickUrl",
			object : HashMap<String, Any?>() {
				init {
					if (mData.containsKey("genres")) {
						@Suppress("UNCHECKED_CAST")
						val category =
							mData["genres"] as ArrayList<HashMap<String, Any?>>
						val categoryId = if (category.size > 0 && category[0].containsKey("name"))
							category[0]["name"].toString() else ""
						val localizedName = if (category.size > 0 && category[0].containsKey("localizedName"))
							category[0]["localizedName"].toString() else ""
						put("id", categoryId)
						put("title", localizedName)
					}
					put("structureref", getString(R.string.structure_genre_id))
					put(
						"clickUrl",
						String.format(
							"%s://%s",
							"structureref",
							getString(R.string.structure_genre_id)
						)
					)
				}
			}
		)
	}

	/**
	 * Always uses a comma as separator with one fraction digit, for example 3.47 gives "3,5". Zero
	 * is special-cased to "0,0"; a null value throws.
	 */
	fun formatToOneDigitAfterCommaDecimal(value: Double?): String {
		if (value!! == 0.0) {
			return "0,0"
		}
		val decimalFormat = DecimalFormat("##.0")
		val customSymbol = DecimalFormatSymbols()
		customSymbol.decimalSeparator = ','
		decimalFormat.decimalFormatSymbols = customSymbol
		return decimalFormat.format(value)
	}

	/**
	 * Values below 1.0, above 5.0 or NaN give "-". The bands are half-open, so 4.3 is good and 4.4
	 * is awesome.
	 */
	fun getAverageRatingDescription(value: Double?): String {
		val rating = value!!
		return when {
			rating >= 1.0 && rating < 2.0 -> getString(R.string.poor)
			rating >= 2.0 && rating < 3.0 -> getString(R.string.average)
			rating >= 3.0 && rating < 4.0 -> getString(R.string.fairly_good)
			rating >= 4.0 && rating < 4.4 -> getString(R.string.good)
			rating >= 4.4 && rating <= 5.0 -> getString(R.string.awesome)
			else -> "-"
		}
	}

	/**
	 * When collapsed, it animates from the configured limit up to the full line count and, if the
	 * text is longer, relabels the button "show less". When expanded (maxLines above the limit),
	 * it animates back to the limit and relabels it "show more". For example, with a limit of 4
	 * and 10 lines it goes 4→10 and then 10→4.
	 */
	fun moreLessButtonClicked(view: View?) {
		val maxLines = resources.getInteger(R.integer.game_description_max_lines)
		var newLinesCount = mDescription.lineCount
		if (TextViewCompat.getMaxLines(mDescription) > maxLines) {
			newLinesCount = maxLines
		}
		val linesToAnimate =
			if (TextViewCompat.getMaxLines(mDescription) > maxLines) mDescription.lineCount else maxLines

		val animator = ValueAnimator.ofInt(linesToAnimate, newLinesCount)
			.setDuration(100)

		// Skips repeated integer values, so maxLines is set only when the line count actually
		// changes during the animation.
		animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
			var lastValue = -1
			override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
				val value = valueAnimator.animatedValue as Int
				if (value == lastValue) {
					return
				}
				lastValue = value
				mDescription.maxLines = value
			}
		})
		animator.start()
		mMoreLessButton.text =
			if (newLinesCount > maxLines)
				LocalizationManager.getInstance().getTranslatedStringById(R.string.showLessText)
			else LocalizationManager.getInstance().getTranslatedStringById(R.string.showMoreText)
	}

	/**
	 * Equal counters mean every started call has reported back, since each call increments both
	 * counters exactly once.
	 */
	private fun areParallelCallsFinished(): Boolean {
		return (mStartedCallsCounter.get() == mFinishedCallsCounter.get())
	}

	private fun checkAreParallelCallsFinished() {
		if (areParallelCallsFinished()) {
			onParallelCallsFinished()
		}
	}

	private fun updateRatingStatus(msgId: Int) {
		mUserRatingStatusText.text = LocalizationManager.getInstance().getTranslatedStringById(msgId)
	}

	private fun hideUserRatingSection() {
		mRatingSection.visibility = View.GONE
	}

	private fun hideMarketingSection() {
		findViewById<ConstraintLayout>(R.id.marketing_section).visibility =
			View.GONE
	}

	/**
	 * A stored rating of 0 is treated as not rated; ratings from the bar are at least 1.
	 */
	private fun hasUserAlreadyRatedThisArticle(): Boolean {
		return mUserRating != 0
	}

	/**
	 * An external video uses the banner image as its poster. Otherwise a matching screenshot is
	 * taken out of mScreenshots and turned into a poster URL, so it does not also appear as a
	 * screenshot. The trailer is always appended to the adapter.
	 */
	private fun setupVideoTrailer() {
		if (mTrailerVideo == null) {
			return
		}

		val hasExternalVideoLink =
			ArticleHelper.hasExternalVideoLink(mTrailerVideo!!)
		if (hasExternalVideoLink) {
			if (mData["image_banner"] != null) {
				mTrailerVideo!!["imageUrl"] = mData["image_banner"]
			}
		} else {
			val artworkIndex =
				ArticleHelper.findTrailerPosterIndex(mScreenshots)
			if (artworkIndex > -1) {
				val screenshot = mScreenshots!![artworkIndex]
				mScreenshots!!.removeAt(artworkIndex)
				// The pixel height is converted to density-independent units before building the
				// URL; for example, 300 px at density 2.0 becomes 150. A width of 0 is passed to
				// the URL builder.
				var height =
					resources.getDimensionPixelSize(R.dimen.game_details_artwork_height)
				val context: Context? = NitroApplication.instance
				if (context != null && height != 0) {
					height =
						Math.round(height / context.resources.displayMetrics.density)
				}
				val width = 0
				val templateUrl = screenshot["templateUrl"].toString()
				val url = Utils.buildImageUrl(
					width,
					height,
					templateUrl
				)
				mTrailerVideo!!["imageUrl"] = url
				mTrailerVideo!!["templateUrl"] = templateUrl
			}
		}
		// When no poster screenshot is found, the trailer is appended without imageUrl or
		// templateUrl.
		artworkAdapter!!.appendData(mTrailerVideo as HashMap<String, Any>)
	}

	/**
	 * Inserts the view at child index 0 with a generated id, pins it to the top, start and end of
	 * the scrolling content, and hangs header_section below it with a spacing, so everything below
	 * moves down.
	 */
	private fun addHeaderArtworkView(headerView: View) {
		val rootLayout = findViewById<ConstraintLayout>(R.id.rclScrollingContent)
		val constraintSet = ConstraintSet()

		headerView.id = View.generateViewId()
		rootLayout.addView(headerView, 0) // top of the screen

		constraintSet.clone(rootLayout)
		constraintSet.connect(
			headerView.id,
			ConstraintSet.TOP,
			rootLayout.id,
			ConstraintSet.TOP,
			0
		)
		constraintSet.connect(
			headerView.id,
			ConstraintSet.START,
			rootLayout.id,
			ConstraintSet.START,
			0
		)
		constraintSet.connect(
			headerView.id,
			ConstraintSet.END,
			rootLayout.id,
			ConstraintSet.END,
			0
		)

		constraintSet.connect(
			R.id.header_section,
			ConstraintSet.TOP,
			headerView.id,
			ConstraintSet.BOTTOM,
			resources.getDimension(R.dimen.material_defaultSpacing_double_cut)
				.toInt()
		)

		constraintSet.applyTo(rootLayout)
	}

	/**
	 * The rating count, label and icon are always filled, but all of them are hidden only when
	 * both the average and the count are empty.
	 */
	private fun showArticleRating(averageArticleRating: String?, ratingCount: String?) {
		val ratingBar = findViewById<DynamicRatingBar>(R.id.average_rating_detailed)
		val ratingCountTextView = findViewById<DynamicTextView>(R.id.rating_count_detailed)
		val dynamicTextView = findViewById<DynamicTextView>(R.id.rating_text)
		val imageView = findViewById<DynamicImageView>(R.id.rating_count_icon_detailed)
		val ageTextSeparator = findViewById<View>(R.id.ageSeparator)

		if (!TextUtils.isEmpty(averageArticleRating)) {
			val ratingNumber = java.lang.Double.valueOf(averageArticleRating)
			ratingBar.setContent(ratingNumber.toFloat())
		}
		dynamicTextView.setContent(LocalizationManager.getInstance().getTranslatedStringById(R.string.game_reviewsRating))
		ratingCountTextView.setContent(ratingCount)

		val visibility = if (TextUtils.isEmpty(averageArticleRating) &&
			TextUtils.isEmpty(ratingCount)
		) View.GONE else View.VISIBLE
		ratingBar.visibility = visibility
		dynamicTextView.visibility = visibility
		imageView.visibility = visibility
		ageTextSeparator.visibility = visibility
	}

	/**
	 * Text is shown only when binarySize is non-empty, even for online and cloud games, whose text
	 * does not use the size.
	 */
	private fun showBytesSize(binarySize: String?) {
		val gameSize = findViewById<DynamicTextView>(R.id.size)
		val binarySizeSeparator = findViewById<View>(R.id.sizeSeparator)

		val visibility: Int
		if (!TextUtils.isEmpty(binarySize)) {
			var value: String? = null
			// Subtracting 1 maps content type 1 to the size text, 2 to online and 3 to cloud; any
			// other type leaves value null and hides the line.
			when (GameTypeHelper.contentTypeOf(mData) - 1) {
				0 -> {
					value =
						LocalizationManager.getInstance().getTranslatedStringById(R.string.game_binary_size) +
								Utils.formatBytes(binarySize!!.toLong())
				}

				1 -> {
					value =
						LocalizationManager.getInstance().getTranslatedStringById(R.string.game_onlineGame)
				}

				2 -> {
					value =
						LocalizationManager.getInstance().getTranslatedStringById(R.string.game_cloudGame)
				}
			}
			if (value != null) {
				gameSize.text = value
				visibility = View.VISIBLE
			} else {
				visibility = View.GONE
			}
		} else {
			visibility = View.GONE
		}
		gameSize.visibility = visibility
		binarySizeSeparator.visibility = visibility
	}

	/**
	 * The numeric rating is mapped to a string resource; a result of -1 hides the age line. A
	 * value that is not an integer throws on toInt.
	 */
	private fun showGameAgeRating(ageRating: String?) {
		val gameAge = findViewById<TextView>(R.id.age_rating)
		val ageSeparator = findViewById<View>(R.id.sizeSeparator)

		var visibility: Int
		if (!TextUtils.isEmpty(ageRating)) {
			val index = ArticleHelper.getAgeRatingResId(ageRating!!.toInt())
			if (index != -1) {
				gameAge.text =
					LocalizationManager.getInstance().getTranslatedStringById(index)
				visibility = View.VISIBLE
			} else {
				visibility = View.GONE
			}
		} else {
			visibility = View.GONE
		}
		gameAge.visibility = visibility
		ageSeparator.visibility = visibility
	}

	/**
	 * All four values are searched anywhere in mData. The whole usage section is hidden only when
	 * all four are empty; otherwise each part decides its own visibility.
	 */
	private fun showGameUsageDetails() {
		// Sizes and Ratings
		val binarySize =
			Utils.findStringRecursive("binarySize", mData)
		val ageRating =
			Utils.findStringRecursive("contentRating", mData)
		val averageRating =
			Utils.findStringRecursive("ratingAverage", mData)
		val ratingCount =
			Utils.findStringRecursive("ratingCount", mData)
		if (TextUtils.isEmpty(binarySize) && TextUtils.isEmpty(ageRating) && TextUtils.isEmpty(
				averageRating
			) && TextUtils.isEmpty(ratingCount)
		) {
			findViewById<View>(R.id.usage_details_section).visibility =
				View.GONE
			return
		}
		findViewById<View>(R.id.usage_details_section).visibility =
			View.VISIBLE

		showBytesSize(binarySize)
		showGameAgeRating(ageRating)
		showArticleRating(averageRating, ratingCount)
	}

	/**
	 * Each badge key is matched to a child view tagged with the same name. A primitive value
	 * toggles that view's visibility by its boolean value, a SAVE_MONEY object fills the price
	 * badge, and any other object is ignored.
	 */
	private fun showMarketingSection(marketingBadgesJson: JsonObject) {
		val marketingSection = findViewById<ConstraintLayout>(R.id.marketing_section)
		marketingSection.visibility = View.VISIBLE
		for (badge in marketingBadgesJson.keySet()) {
			val badgeLayout = marketingSection.findViewWithTag<RelativeLayout>(badge)

			val e = marketingBadgesJson.get(badge)
			if (e.isJsonPrimitive) {
				val visibility = Utils.toVisibility(marketingBadgesJson.get(badge).asBoolean)
				badgeLayout.visibility = visibility
			} else if (badge == "SAVE_MONEY") {
				fillSaveMoneySection(marketingBadgesJson, badge, badgeLayout)
			}
		}
		findViewById<TextView>(R.id.gameDetails_marketing_badge_noAds_text).text =
			LocalizationManager.getInstance().getTranslatedStringById(R.string.marketing_badge_noAds_text)
		val marketMessageTitle = Utils.findValueRecursive("marketMessageTitle", mData)
		if (marketMessageTitle != null) {
			val messageText = findViewById<TextView>(R.id.gameDetails_marketing_message_title)
			messageText.text = Utils.fromHtml(marketMessageTitle.toString())
			messageText.visibility = View.VISIBLE
		}
		val marketMessage = Utils.findValueRecursive("marketMessage", mData)
		if (marketMessage != null) {
			val marketMessageContainer =
				findViewById<View>(R.id.gameDetails_marketing_message_description)
			// The container type in the layout decides the rendering: a text view shows the HTML
			// as formatted text, while a web view loads it into the dialog template.
			if (marketMessageContainer is TextView) {
				val messageText = marketMessageContainer as DynamicTextView
				messageText.setContent(Utils.fromHtml(marketMessage.toString()))
			} else if (marketMessageContainer is WebView) {
				val messageText = marketMessageContainer as DialogWebView
				initMarketMessageAsHTML(marketMessage, messageText)
			}
			marketMessageContainer.visibility = View.VISIBLE
		}
		val subscribeCard =
			marketingSection.findViewWithTag<CardView>("subscribeCard")
		val marketingTitle =
			marketingSection.findViewWithTag<DynamicTextView>("marketingBageTitle")
		if (marketingTitle != null) {
			marketingTitle.setContent(Utils.localizeText(getString(R.string.marketing_title_text)))
		}
		// The subscribe button activates defaultSubscriptionId from customProperties, which may be
		// null if the structure did not provide it.
		if (subscribeCard != null) {
			subscribeCard.visibility = View.VISIBLE
			val subscribeButton = subscribeCard.findViewWithTag<DynamicButton>("btnSubscribe")
			subscribeButton.setContent(Utils.localizeText(getString(R.string.subscribe_button_text)))
			subscribeButton.setOnClickListener {
				val subscription = HashMap<String, Any?>()
				subscription["id"] = defaultSubscriptionId
				GamesApplicationManager.getInstance().activateSubscription(
					this,
					subscription, null, defaultSubscriptionId, HashMap()
				)
			}
		}
		// The message container is shown when either a title or a body exists.
		val hasMarketMessage = (marketMessageTitle != null || marketMessage != null)
		findViewById<View>(R.id.gameDetails_marketing_message_container)
			.visibility = Utils.toVisibility(hasMarketMessage)
	}

	/**
	 * Shows a price of zero in the offer currency next to the original amount, which is struck
	 * through. A JSON null amount leaves both price texts as they were, but the badge is still
	 * made visible.
	 */
	private fun fillSaveMoneySection(marketingBadgesJson: JsonObject, badge: String, badgeLayout: RelativeLayout) {
		val offer = marketingBadgesJson[badge].asJsonObject
		val discountedPriceText =
			findViewById<TextView>(R.id.gameDetails_marketing_badge_saveMoney_discountedPrice)
		val originalPriceText =
			findViewById<TextView>(R.id.gameDetails_marketing_badge_saveMoney_originalPrice)
		findViewById<TextView>(R.id.gameDetails_marketing_badge_saveMoney_text).text =
			LocalizationManager.getInstance().getTranslatedStringById(
				R.string.marketing_badge_saveMoney_text
			)
		val amount = offer["amount"]
		if (!amount.isJsonNull) {
			discountedPriceText.text = String.format(
				"%s ", Utils.formatPrice(
					BigDecimal(0),
					com.quaravex.nitro.tools.Currency.valueOfSafe(offer["currency"].asString)
				)
			)
			originalPriceText.text = Utils.formatPrice(
				offer["amount"].asBigDecimal,
				com.quaravex.nitro.tools.Currency.valueOfSafe(offer["currency"].asString)
			)
			originalPriceText.paintFlags =
				originalPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
		}
		badgeLayout.visibility = View.VISIBLE
	}

	/**
	 * JavaScript is on unless client config disables it. The page reaches this activity through
	 * the object registered as "mDelegate", whose callback forwards clicked URLs.
	 */
	private fun initMarketMessageAsHTML(marketMessage: Any, messageText: DialogWebView) {
		val settings = messageText.settings
		settings.javaScriptEnabled = Utils.toBoolean(Utils.getClientConfigValue("javaScriptEnabled", "true"))
		messageText.addJavascriptInterface(
			JsObject { _, clickUrl -> onMarketMessageLinkClicked(messageText, clickUrl) },
			"mDelegate"
		)
		val bodyText = embedHTML(marketMessage as String)

		val charEncoding = "UTF-8"

		messageText.loadDataWithBaseURL(
			null,
			bodyText,
			"text/html; charset=" + charEncoding.lowercase(Locale.getDefault()),
			charEncoding,
			null
		)
	}

	/**
	 * JavaScript interface callbacks arrive off the main thread, so the click is moved onto the UI
	 * thread before any view work happens.
	 */
	private fun onMarketMessageLinkClicked(webView: DialogWebView, clickUrl: String?) {
		runOnUiThread {
			Library.handleClickUrl(this, webView, "clickUrl", Utils.parseQueryParams(clickUrl.toString()))
		}
	}

	/**
	 * Localizes the content and puts it in place of the %content% placeholder of the bundled
	 * dialog template.
	 */
	private fun embedHTML(content: String): String {
		val translatedContent = Utils.localizeText(content)
		return (Utils.loadAsset("dialog_template.html", false) as String).replace("%content%", translatedContent)
	}

	//endregion

	//region USER RATING

	fun submitUserRatingClicked() {
		// Without a device id, no request is sent and only the failure snackbar is shown.
		// Otherwise the current selection is posted, and the result goes to
		// onRatingSubmitResultCallback.
		val deviceId = NitroApplication.instance.settingsManager.deviceId.value
		if (TextUtils.isEmpty(deviceId)) {
			val message =
				LocalizationManager.getInstance().getTranslatedStringById(R.string.game_submitRatingFailed)
			CodecHelper.logWarning("deviceId is empty")
			Snackbar.make(mContentView!!, message, Snackbar.LENGTH_LONG).show()
			return
		}
		CodecHelper.buildMessage(
			2, null,
			"Game", "Click Submit Rating", mRatingSelection.toString()
		) { _: Bundle -> }.appendArticleDetails(mData).publish(1)
		val ratingRequestBody = HashMap<String, Any?>()
		ratingRequestBody["articleId"] = mData["id"]
		ratingRequestBody["deviceId"] = deviceId
		ratingRequestBody["score"] = mRatingSelection
		ratingRequestBody["partnerUserId"] = getString(R.string.app_name)
		APIManager.getInstance().performCall(
			"gatewayGames", "rating",
			{ _, _, _, _, statusCode -> onRatingSubmitResultCallback(statusCode) },
			ratingRequestBody
		)
	}

	/**
	 * On success, the selection becomes the stored rating and the read-only state is shown. On
	 * failure, the section is rebuilt from the unchanged stored rating, so a differing selection
	 * keeps it in the editing state.
	 */
	fun onRatingSubmitResultCallback(statusCode: Int) {
		if (HttpStatus.isSuccess(statusCode)) {
			CodecHelper.logDebug("Submit game rating succeeded")
			val message =
				LocalizationManager.getInstance().getTranslatedStringById(R.string.game_submitRatingSucceeded)
			Snackbar.make(mContentView!!, message, Snackbar.LENGTH_LONG).show()
			mUserRating = mRatingSelection
			setupAlreadyRatedRatingSectionState(mUserRating)
		} else {
			CodecHelper.logDebug("Submit game rating failed")
			showUserRating(mUserRating)
			val message =
				LocalizationManager.getInstance().getTranslatedStringById(R.string.game_submitRatingFailed)
			Snackbar.make(mContentView!!, message, Snackbar.LENGTH_LONG).show()
		}
	}

	/**
	 * Same request as the parameterless variant, but its result goes to
	 * onRatingSubmitViewResultCallback together with the clicked view.
	 */
	open fun submitUserRatingClicked(view: View?) {
		val deviceId = NitroApplication.instance.settingsManager.deviceId.value

		if (TextUtils.isEmpty(deviceId)) {
			CodecHelper.logWarning("deviceId is empty")
			val message =
				LocalizationManager.getInstance().getTranslatedStringById(R.string.game_submitRatingFailed)
			Snackbar.make(mContentView!!, message, Snackbar.LENGTH_LONG).show()
			return
		}
		CodecHelper.buildMessage(
			2, null,
			"Game", "Click Submit Rating", mRatingSelection.toString()
		) { _: Bundle -> }.appendArticleDetails(mData).publish(1)

		val ratingRequestBody = HashMap<String, Any?>()
		ratingRequestBody["articleId"] = mData["id"]
		ratingRequestBody["deviceId"] = deviceId
		ratingRequestBody["score"] = mRatingSelection
		ratingRequestBody["partnerUserId"] = getString(R.string.app_name)
		APIManager.getInstance().performCall(
			"gatewayGames", "rating",
			{ _, _, _, _, statusCode -> onRatingSubmitViewResultCallback(view, statusCode) },
			ratingRequestBody
		)
	}

	/**
	 * On success, the stored rating and the selection are both taken from the editable bar, and
	 * the submit button is disabled; the section state itself is not rebuilt.
	 */
	private fun onRatingSubmitViewResultCallback(view: View?, statusCode: Int) {
		if (HttpStatus.isSuccess(statusCode)) {
			CodecHelper.logDebug("Submit game rating succeeded")
			Utils.showSnackbar(
				view,
				R.string.game_submitRatingSucceeded.localize(), null
			)
			mUserRating = mUserRatingBar.rating.toInt()
			mRatingSelection = mUserRatingBar.rating.toInt()
			mUserRatingSubmitButton.isEnabled = false
			updateRatingStatus(R.string.game_ratingAlreadyDone)
		} else {
			CodecHelper.logDebug("Submit game rating failed")
			val message =
				LocalizationManager.getInstance().getTranslatedStringById(R.string.game_submitRatingFailed)
			Snackbar.make(mContentView!!, message, Snackbar.LENGTH_LONG).show()
		}
	}

	/**
	 * Shows or hides the section from the given map's state. The state is then saved as
	 * previousArticleState, so the next call compares against it.
	 */
	fun updateUserRatingSection(
		articleMap: HashMap<String, Any?>,
		currentUserRating: Int
	) {
		if (shouldShowUserRatingSection(articleMap)) {
			showUserRating(currentUserRating)
		} else {
			hideUserRatingSection()
		}
		previousArticleState = articleMap["articleState"].toString().toInt()
	}

	/**
	 * Editing wins over already rated, which wins over initial; for example, stored 3 and
	 * selection 3 gives already rated, stored 3 and selection 4 gives editing, and stored 0 gives
	 * initial.
	 */
	private fun showUserRating(currentUserRating: Int) {
		showUserRatingSection()

		if (isUserEditingRatingScore) {
			setUpRatingSectionState(RATING_SECTION_STATE_EDITING, currentUserRating)
		} else if (hasUserAlreadyRatedThisArticle()) {
			setUpRatingSectionState(RATING_SECTION_STATE_ALREADY_RATED, mUserRating)
		} else {
			setUpRatingSectionState(RATING_SECTION_STATE_INITIAL, currentUserRating)
		}
	}

	/**
	 * Rebuilds the views only when the requested state differs from the one shown, so repeated
	 * state events do not reset the bar or rewire the button.
	 */
	private fun setUpRatingSectionState(ratingSectionState: Int, currentUserRating: Int) {
		when (ratingSectionState) {
			RATING_SECTION_STATE_INITIAL -> if (currentRatingSectionState != RATING_SECTION_STATE_INITIAL) {
				setupInitialRatingSectionState(currentUserRating)
			}

			RATING_SECTION_STATE_EDITING -> if (currentRatingSectionState != RATING_SECTION_STATE_EDITING) {
				setupEditingRatingSectionState()
			}

			RATING_SECTION_STATE_ALREADY_RATED -> if (currentRatingSectionState != RATING_SECTION_STATE_ALREADY_RATED) {
				setupAlreadyRatedRatingSectionState(currentUserRating)
			}
		}

		currentRatingSectionState = ratingSectionState
	}

	private fun showUserRatingSection() {
		mRatingSection.visibility = View.VISIBLE
	}

	/**
	 * Any article in the wallet is rateable. Otherwise purchased, download, install, update or
	 * uninstall states qualify, and a pending state qualifies only for playable articles whose
	 * previous state was installed.
	 */
	private fun shouldShowUserRatingSection(articleMap: HashMap<String, Any?>): Boolean {
		if (isInTheWallet) {
			return true
		}

		val currentState = (articleMap["articleState"].toString()).toInt()

		val isRateable = GameArticleState.hasState(
			currentState,
			GameArticleState.PURCHASED
		) ||
				GameArticleState.hasState(
					currentState,
					GameArticleState.DOWNLOADING
				) ||
				GameArticleState.hasState(
					currentState,
					GameArticleState.DOWNLOADED
				) ||
				GameArticleState.hasState(
					currentState,
					GameArticleState.DOWNLOAD_PAUSED
				) ||
				GameArticleState.hasState(
					currentState,
					GameArticleState.INSTALLING
				) ||
				GameArticleState.hasState(
					currentState,
					GameArticleState.INSTALLED
				) ||
				GameArticleState.hasState(
					currentState,
					GameArticleState.UPDATING
				) ||
				GameArticleState.hasState(
					currentState,
					GameArticleState.UNINSTALLING
				) ||
				(GameTypeHelper.isPlayable(articleMap) &&
						GameArticleState.hasState(
							currentState,
							GameArticleState.PENDING
						) && GameArticleState.hasState(
					previousArticleState, GameArticleState.INSTALLED
				))

		return isRateable
	}

	/**
	 * True only for a user who already has a stored rating and has picked a different value.
	 */
	private val isUserEditingRatingScore: Boolean
		get() = hasUserAlreadyRatedThisArticle() && mRatingSelection != mUserRating

	//endregion

	private fun onFailedLoadingArticle(statusCode: Int) {
		// A 404 shows the "not available" message and anything else the generic error. The content
		// is then cleared and replaced by a failed view whose retry reloads the structure.
		if (statusCode == 404) {
			showErrorDialog(R.string.game_not_available_message)
		} else {
			showErrorDialog(
				R.string.generic_error_title,
				R.string.generic_error_message
			)
		}
		mGameDynamicGamesAction.visibility = View.GONE
		mScrollView!!.removeAllViews()
		addFailedView()
	}

	/**
	 * Fills in missing artwork keys before the content view reads them: an icon built from
	 * imageUrl, prefixed with the default scheme and a colon, and a banner URL chosen by
	 * ArticleHelper.
	 */
	private fun setArtworkData() {
		if (!mData.containsKey("icon") && mData.containsKey("imageUrl")) {
			val protocol = NitroApplication.instance.settingsManager.defaultHttpScheme
			val url = protocol + ":" + mData["imageUrl"]
			mData["icon"] = Utils.buildDefaultIconUrl(url)
		}
		if (!mData.containsKey("image_banner")) {
			mData["image_banner"] = ArticleHelper.getArtworkUrl(
				mData,
				"BANNER",
				1.7f,
				2.1f,
				768
			)
		}
	}

	/**
	 * The failed view comes from the flavor delegate and may be null, in which case nothing is
	 * added; retrying calls fetchStructure.
	 */
	private fun addFailedView() {
		showEmptyView(false)
		hideProgressIndicator()
		val failedView =
			NitroApplication.instance.flavorDelegate.getDefaultFailedView(this) {
				fetchStructure()
			}
		if (failedView != null) {
			(refreshView as ViewGroup).addView(failedView)
		}
	}

	/**
	 * Renders the recommendation substructure only when its data.entries array exists and is
	 * non-empty; otherwise the section stays hidden.
	 */
	private fun showRecommendationSection(jsonPrimitive: JsonObject, jsonObject: JsonObject) {
		val data = Utils.getJsonElementByPath(
			jsonPrimitive,
			String.format("%s.%s", "data", "entries")
		) as JsonArray?
		if (data != null && data.size() > 0) {
			findViewById<View>(R.id.recommendation_section).visibility = View.VISIBLE
			val view = findViewById<RenderableFrameLayout>(R.id.recommendation)
			view.setJson(jsonObject)
			view.render(rootStructureName) { _ -> }
		}
	}

	private fun showNewGamesSection(jsonObject: JsonObject) {
		findViewById<View>(R.id.new_games_section).visibility = View.VISIBLE

		val view = findViewById<RenderableFrameLayout>(R.id.new_games)
		view.setJson(jsonObject)
		view.render(rootStructureName) { _ -> }
	}

	/**
	 * The runnable is created before any early return, so onDestroy can always remove it. The
	 * banner is posted after a configured delay unless sign-up was clicked or the banner was
	 * closed too recently.
	 */
	private fun showNewsLetterBanner(substructures: JsonArray) {
		mNewsLetterRunnable = Runnable { setupBanner(substructures[6].asJsonObject) }
		val newsLetterConfig =
			Utils.parseJsonToMap(
				NitroApplication.instance.settingsManager.getValueFromClientConfig("newsletterPopupConfig", "")
			)

		// Defaults to 40 seconds, so the banner is posted after 40 000 ms. The config values are
		// read as strings and converted to Long.
		var secondsToShowNewsLetterBannerAfter: Long = 40
		if (newsLetterConfig.containsKey("secondsToShowAfter")) {
			secondsToShowNewsLetterBannerAfter =
				(newsLetterConfig["secondsToShowAfter"] as String).toLong()
		}

		if (Utils.toBoolean(SettingsManager.fetchValue("SIGN_UP_WAS_CLICKED"))) {
			return
		}

		if (Utils.toBoolean(SettingsManager.fetchValue("BANNER_WAS_CLOSED"))) {
			var daysNeededBeforeNewsLetterBannerShowAgain: Long = 14
			if (newsLetterConfig.containsKey("daysToShowAfterCancel")) {
				daysNeededBeforeNewsLetterBannerShowAgain =
					(newsLetterConfig["daysToShowAfterCancel"] as String).toLong()
			}
			// Without a stored closing time, the elapsed time is -1 ms, which converts to 0 days,
			// so the banner stays suppressed. With the default of 14 days, a banner closed 10 days
			// ago stays hidden, while after 14 days the closed flag is cleared and the delay
			// starts.
			val bannerClosingTime: Long =
				if (SettingsManager.fetchValue("BANNER_CLOSING_TIME") == null) -1 else
					(Utils.getCurrentTimeMillis() - (SettingsManager.fetchValue("BANNER_CLOSING_TIME") as Long))
			val daysPast = TimeUnit.MILLISECONDS.toDays(bannerClosingTime)
			if (daysPast < daysNeededBeforeNewsLetterBannerShowAgain) {
				return
			} else {
				SettingsManager.storeValue("BANNER_WAS_CLOSED", false)
			}
		}
		mNewsLetterHandler.postDelayed(
			mNewsLetterRunnable!!,
			secondsToShowNewsLetterBannerAfter * 1000
		)
	}

	/**
	 * Substructure indices are fixed: 1 is recommendations, 3 new games, 5 more by the developer,
	 * and 6 the banner. A shorter array stops at the first missing index; for example, size 4
	 * shows recommendations and new games only.
	 */
	private fun checkCustomSubstructures(json: JsonObject) {
		if (!json.has("substructure")) {
			return
		}
		val substructures = json["substructure"].asJsonArray
		// Recommendation section
		if (substructures.size() <= 1) {
			return
		}
		showRecommendationSection(
			Utils.findSubstructure(substructures[1].asJsonObject),
			substructures[1].asJsonObject
		)

		// New games section
		if (substructures.size() <= 3) {
			return
		}
		showNewGamesSection(substructures[3].asJsonObject)

		// Developers more Games
		if (substructures.size() <= 5) {
			return
		}
		showMoreByDeveloperSection(
			Utils.findSubstructure(substructures[5].asJsonObject),
			substructures[5].asJsonObject
		)

		if (substructures.size() <= 6) {
			return
		}
		// With the delay enabled, the banner goes through the newsletter timing rules; otherwise
		// it is rendered at once.
		val newsletterDelay = Utils.toBoolean(Utils.getClientConfigValue("enableNewslettersDelay", "false"))
		if (newsletterDelay) {
			showNewsLetterBanner(substructures)
		} else {
			setupBanner(substructures[6].asJsonObject)
		}
	}

	/**
	 * Renders the developer substructure only when data.entries is non-empty, and formats the
	 * title with the developer name from mData.
	 */
	private fun showMoreByDeveloperSection(jsonPrimitive: JsonObject, jsonObject: JsonObject) {
		val data = Utils.getJsonElementByPath(
			jsonPrimitive,
			String.format("%s.%s", "data", "entries")
		) as JsonArray?
		if (data != null && data.size() > 0) {
			findViewById<View>(R.id.moreByDeveloper_section).visibility = View.VISIBLE
			val developerName = findViewById<DynamicTextView>(R.id.moreByDeveloper_title)
			developerName.setContent(
				String.format(
					LocalizationManager.getInstance().getTranslatedStringById(R.string.moreByDeveloper_title),
					mData["developerName"]
				)
			)
			val view = findViewById<RenderableFrameLayout>(R.id.moreByDeveloper)
			view.setJson(jsonObject)
			view.render(rootStructureName) { _ -> }
		}
	}

	/**
	 * The share URL is built asynchronously by the flavor delegate, and the text is composed once
	 * the URL arrives.
	 */
	private fun buildShareContent() {
		NitroApplication.instance.flavorDelegate.buildGameDetailsUrl(
			this, mData["id"] as String?
		) { shareUrl -> onShareContentBuilt(shareUrl) }
	}

	/**
	 * The localized share template is filled with the title first and the URL second.
	 */
	private fun onShareContentBuilt(shareUrl: String?) {
		val gameTitle = mData["title"] as String?
		val message = String.format(Utils.localizeText(SHARE_KEY), gameTitle, shareUrl)
		sharePlainText(message)
	}

	/**
	 * Opens a chooser for a plain-text share. The chooser reports the chosen target through a
	 * broadcast PendingIntent, and the local receiver handles that report in onShareChosen.
	 */
	private fun sharePlainText(content: String) {
		val sendIntent: Intent = Intent(Intent.ACTION_SEND)
		sendIntent.setType("text/plain")
		sendIntent.putExtra(Intent.EXTRA_TEXT, content)

		val filter = IntentFilter("shareChosenPackage")

		// Unregistering first prevents the receiver from being registered twice when the user
		// shares more than once.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver)
		LocalBroadcastManager.getInstance(this).registerReceiver(
			mLocalBroadcastReceiver,
			filter
		)

		// FLAG_UPDATE_CURRENT reuses one PendingIntent for request code 0, and FLAG_IMMUTABLE
		// stops the system from altering it.
		val pendingIntent = PendingIntent.getBroadcast(
			this, 0,
			Intent(this, ShareChooserBroadcastReceiver::class.java),
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
		)

		val shareIntent: Intent = Intent.createChooser(
			sendIntent, LocalizationManager.getInstance().getTranslatedStringById(R.string.gameShare),
			pendingIntent.intentSender
		)

		startActivity(shareIntent)
	}

	/**
	 * Logs a share analytics event with the chosen package name; no event is sent when the
	 * broadcast carries no component.
	 */
	private fun onShareChosen(intent: Intent) {
		val chosenComponentName = intent.extras!!["android.intent.extra.CHOSEN_COMPONENT"] as ComponentName?
		if (chosenComponentName != null) {
			val packageName = chosenComponentName.packageName
			CodecHelper.buildMessage(
				2, null,
				"Game", "Click Share Game", packageName
			) { _: Bundle -> }.appendArticleDetails(mData).publish(1)
		}
	}

	/**
	 * Stores the trailer's player view from adapter position 0 in the playback cache, keyed by the
	 * trailer URI. It returns silently when that holder is not bound, the view or URL is missing,
	 * or the URL cannot become a URI.
	 */
	private fun addVideoViewsToPlaybackHolder() {
		val playerViewContainer =
			artworksView!!.findViewHolderForAdapterPosition(0)
		if (playerViewContainer != null) {
			val playerView = playerViewContainer.itemView.findViewById<PlayerView>(R.id.playerView)
			val videoUrl = mTrailerVideo!!["url"] as String?

			if (videoUrl == null || playerView == null) {
				return
			}
			val uri: Uri? = VideoPlaybackHelper.toUri(videoUrl)

			if (uri === null) {
				return
			}

			val holder = VideoPlaybackHelper.cache
			holder.putView(uri, playerView)
		}
	}

	/**
	 * All changes within the transition are animated together rather than one after another.
	 */
	private fun beginTransition() {
		val transition: Transition = object : AutoTransition() {
			init {
				ordering = TransitionSet.ORDERING_TOGETHER
			}
		}
		TransitionManager.beginDelayedTransition(mContentView!!, transition)
	}

	/**
	 * Reuses the uninstall button as an uninstall action and narrows the action view's left margin
	 * to half spacing so the two buttons fit side by side.
	 */
	private fun moveToUninstallButtonState(shouldUseAnimation: Boolean) {
		if (!showUninstallButton) {
			return
		}
		mUninstallButton!!.isEnabled = true
		mUninstallButtonContainer!!.visibility = View.VISIBLE
		mUninstallButton!!.setOnClickListener(mUninstallButtonClickListener)
		mUninstallButton!!.setContent(
			LocalizationManager.getInstance().getTranslatedStringById(R.string.uninstall_game)
		)
		(mGameDynamicGamesAction.layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
			resources.getDimension(R.dimen.material_defaultSpacing_half)
				.toInt()
		if (shouldUseAnimation) {
			beginTransition()
		}
	}

	/**
	 * Same layout as the uninstall state, but the shared button gets the cancel label and
	 * dispatches cancelDownload.
	 */
	private fun moveToCancelButtonState(shouldUseAnimation: Boolean) {
		if (!showUninstallButton) {
			return
		}
		mUninstallButton!!.isEnabled = true
		mUninstallButtonContainer!!.visibility = View.VISIBLE
		mUninstallButton!!.setOnClickListener(mCancelButtonClickListener)
		mUninstallButton!!.setContent(
			LocalizationManager.getInstance().getTranslatedStringById(R.string.game_actionButton_cancel)
		)
		(mGameDynamicGamesAction.layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
			resources.getDimension(R.dimen.material_defaultSpacing_half)
				.toInt()
		if (shouldUseAnimation) {
			beginTransition()
		}
	}

	/**
	 * Hides the uninstall container and copies the action view's right margin to its left margin,
	 * so the action view sits with equal margins on both sides.
	 */
	private fun moveToRegularButtonState(shouldUseAnimation: Boolean) {
		val uninstallButtonContainer = mUninstallButtonContainer
		if (uninstallButtonContainer == null || !showUninstallButton) {
			return
		}
		uninstallButtonContainer.visibility = View.GONE
		(mGameDynamicGamesAction.layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
			(mGameDynamicGamesAction.layoutParams as ViewGroup.MarginLayoutParams).rightMargin
		if (shouldUseAnimation) {
			beginTransition()
		}
	}

	/**
	 * The rating section states are compared only against each other and UNDEFINED_STATE, so only
	 * their distinctness matters.
	 */
	companion object {

		const val IS_PLAYING_VIDEO_ENABLED = "isPlayingVideoEnabled"
		private const val RATING_SECTION_STATE_INITIAL = 0

		private const val RATING_SECTION_STATE_EDITING = 1

		private const val RATING_SECTION_STATE_ALREADY_RATED = 2

		private const val UNDEFINED_STATE = -1

		const val IMAGE_ARTWORKS_MAX_SCALE_FACTOR = "imageArtworksMaxScaleFactor"
		const val IMAGE_ARTWORKS_SCALE_ENABLED = "imageArtworksScaleEnabled"
		const val MORE_BUTTON_NAVIGATION_PARAM = "moreButtonNavigationData"
		const val SHOW_COUNTER_IN_DETAILED_SCREENSHOT_SCREEN =
			"showCounterInDetailedScreenshotScreen"
		private const val SHOW_UNINSTALL_BUTTON_PARAM = "showUninstallButton"
		private const val SHOW_SHARE_BUTTON_PARAM = "showShareButton"
		private const val DEFAULT_SUBSCRIPTION_ID = "defaultSubscriptionId"
		private const val BANNER_DATA_KEY = "bannerData"
		private const val SHARE_KEY = "app.share.message"

		/**
		 * Sent with the uninstall dispatch and matched in onActivityResultEvent to recognise the
		 * uninstall result.
		 */
		private const val REQUEST_CODE_UNINSTALL_GAME = 2

	}
}
