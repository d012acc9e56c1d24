/*
 * A ConstraintLayout header for one game article that switches its icon size, progress bar, status
 * text and developer/category group between a default look and several progress looks. setData
 * stores the article map, wires the developer and category click handlers and calls updateView.
 * After that, onArticleStateUpdated and onDownloadProgressUpdated act only on events whose article
 * id matches the stored map. updateView picks a look from the article's state flags and game type,
 * and can schedule a delayed return to the default look through one shared Runnable. A companion
 * map shared by every instance records each cloud game's last state so that leaving the launching
 * state can be detected.
 */
package com.quaravex.gamesshop.templates

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.download.FileDownloadingProgressEvent
import com.quaravex.nitro.event.ArticleStateUpdateEvent
import com.quaravex.nitro.managers.DataManager
import com.quaravex.nitro.managers.GameTypeHelper
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.templates.DynamicTextView
import com.quaravex.nitro.templates.DynamicViewContainer
import com.quaravex.nitro.templates.DynamicViewInfo
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.getFormattedString
import de.o2.android.app.games.R
import com.quaravex.gamesshop.managers.GameArticleState


@SuppressLint("ViewConstructor")
class GameHeaderView : ConstraintLayout, DynamicViewContainer {
    companion object {
        // Last known article state per cloud game id
        val cloudGamesPreviousStates: MutableMap<String, Int> = mutableMapOf()
    }

    private val localizationManager: LocalizationManager =
        LocalizationManager.getInstance()

    /**
     * Refreshed only in setData and forwarded by the developer click handler when non-null.
     */
    private var moreButtonNavigationData: String? = null

    /**
     * Each constructor inflates the same layout with attachToRoot true, so its children become
     * direct children of this view and findViewById works straight after.
     */
    @SuppressLint("InflateParams")
    constructor(context: Context) : super(context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.game_header_view, this, true)
    }

    @SuppressLint("InflateParams")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.game_header_view, this, true)
    }

    @SuppressLint("InflateParams")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.game_header_view, this, true)
    }

    /**
     * Reverses showProgressIndicators. The bar is made INVISIBLE, which keeps its space, while the
     * status text is made GONE.
     */
    private fun hideDownloadProgressIndicators() {
        findViewById<DynamicImageView>(R.id.icon).apply {
            layoutParams.width = resources.getDimension(R.dimen.default_icon_size).toInt()
            layoutParams.height = resources.getDimension(R.dimen.default_icon_size).toInt()
            requestLayout()
        }
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        findViewById<DynamicTextView>(R.id.dtvDownloadStatus).visibility = View.GONE
        findViewById<Group>(R.id.groupDeveloperAndCategory).visibility = View.VISIBLE
    }

    /**
     * Depends only on the bar's visibility, so the launching and waiting looks also count as
     * downloading here.
     */
    private fun isInDownloadingState(): Boolean {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        return progressBar.visibility == View.VISIBLE
    }

    private fun setCategoryClickListener() {
        findViewById<DynamicTextView>(R.id.dtvCategory).setOnClickListener { v: View ->
            Library.handleClickUrl(context, v, "clickUrl",
                object : HashMap<String?, Any>() {
                    // The map is rebuilt on every click, so it reads whatever data holds at click
                    // time. If "genres" is absent, no id or title is put.
                    init {
                        if (data.containsKey("genres")) {
                            @Suppress("UNCHECKED_CAST")
                            val genres = data["genres"] as List<Map<*, *>>
                            // An empty genre list, or a first genre without the key, gives an
                            // empty string instead.
                            val genreId =
                                if (genres.isNotEmpty() && genres[0].containsKey("name")) {
                                    genres[0]["name"].toString()
                                } else {
                                    ""
                                }
                            val genreTitle =
                                if (genres.isNotEmpty() && genres[0].containsKey("localizedName")) {
                                    genres[0]["localizedName"].toString()
                                } else {
                                    ""
                                }
                            put("id", genreId)
                            put("title", genreTitle)
                        }
                        put(
                            "structureref",
                            getFormattedString(R.string.structure_genre_id)
                        )
                        // The URL is the literal scheme structureref, then ://, then the resolved
                        // string resource.
                        val url =
                            java.lang.String.format(
                                "%s://%s",
                                "structureref",
                                getFormattedString(R.string.structure_genre_id)
                            )
                        put("clickUrl", url)
                    }
                }
            )
        }
    }

    private fun setDefaultState() {
        hideDownloadProgressIndicators()
    }

    private fun setDeveloperClickListener() {
        findViewById<DynamicTextView>(R.id.dtvDeveloper).setOnClickListener { v: View ->
            Library.handleClickUrl(context, v, "clickUrl",
                object : HashMap<String, Any>() {
                    init {
                        // If the map has no "id", Kotlin's toString() on null puts the text
                        // "null".
                        put("id", data["id"].toString())

                        if (data.containsKey("developerName")) {
                            put("developerName", data["developerName"].toString())
                        }
                        var genre = ""
                        var genreTitle = ""

                        if (data.containsKey("genres")) {
                            @Suppress("UNCHECKED_CAST")
                            val genres = data["genres"] as List<Map<*, *>>?
                            val firstGenre = genres?.firstOrNull()
                            if (firstGenre != null) {
                                // A first genre lacking "name" or "localizedName" likewise yields
                                // the string "null", not an empty string.
                                genre = firstGenre["name"].toString()
                                genreTitle = firstGenre["localizedName"].toString()
                            }
                        }

                        put("genre", genre)
                        put("genreTitle", genreTitle)
                        if (moreButtonNavigationData != null) {
                            put("navigation", moreButtonNavigationData!!)
                        }

                        val url =
                            java.lang.String.format(
                                "%s://%s",
                                "structureref",
                                getFormattedString(R.string.structure_developer_details_id)
                            )
                        put("clickUrl", url)
                    }
                }
            )
        }
    }

    /**
     * The separator is shown first and hidden only when "genres" is missing or empty. This
     * decision is made only in setData.
     */
    private fun setDeveloperSeparatorVisibility() {
        val developerSeparator = this.findViewById<View>(R.id.developerSeparator)
        developerSeparator.visibility = View.VISIBLE
        val genres = data["genres"] as List<*>?
        if (genres == null || genres.isEmpty()) {
            developerSeparator.visibility = View.GONE
        }
    }

    /**
     * With the default 0, setProgress falls back to the progress stored in DataManager for this
     * article.
     */
    private fun setDownloadingState(progress: Int = 0) {
        showDownLoadingProgressIndicators()
        val pb = findViewById<ProgressBar>(R.id.progressBar)
        pb.isIndeterminate = false
        setProgress(progress)
    }

    /**
     * The indeterminate bar with the loading text is used for a queued online game and briefly for
     * a cloud game that has just left launching.
     */
    private fun setLaunchingState() {
        showLoadingProgressIndicators()
        findViewById<DynamicTextView>(R.id.dtvDownloadStatus).setContent(
            localizationManager.getTranslatedStringById(R.string.game_loading)
        )
        val pb = findViewById<ProgressBar>(R.id.progressBar)
        pb.isIndeterminate = true
    }

    /**
     * Any value of 0 or below is replaced by the stored progress. For example, 0 with a stored 35
     * shows 35 in both the text and the bar, while 40 is shown as 40.
     */
    private fun setProgress(progress: Int) {
        var progress = progress
        if (progress <= 0) {
            progress = DataManager.getInstance().getArticleDownloadProgress(data)
        }
        findViewById<DynamicTextView>(R.id.dtvDownloadStatus).setContent(
            localizationManager.getTranslatedStringById(R.string.game_downloading_progress, progress)
        )

        val pb = findViewById<ProgressBar>(R.id.progressBar)
        pb.progress = progress
    }

    /**
     * Same indicators as downloading, but indeterminate and with pending text, because no progress
     * exists yet.
     */
    private fun setWaitingForDownloadState() {
        showDownLoadingProgressIndicators()
        findViewById<DynamicTextView>(R.id.dtvDownloadStatus).setContent(
            localizationManager.getTranslatedStringById(R.string.game_download_pending)
        )

        val pb = findViewById<ProgressBar>(R.id.progressBar)
        pb.isIndeterminate = true
    }

    private fun showDownLoadingProgressIndicators() {
        showProgressIndicators()
        Utils.setProgressBarColor(
            findViewById<ProgressBar>(R.id.progressBar),
            R.color.progressBar_indeterminate
        )
    }

    private fun showLoadingProgressIndicators() {
        showProgressIndicators()
        Utils.setProgressBarColor(
            findViewById<ProgressBar>(R.id.progressBar),
            R.color.progressBar_gameDownloading_indeterminate
        )
    }

    /**
     * Shrinks the icon to make room for the bar and status text, and hides the developer/category
     * group.
     */
    private fun showProgressIndicators() {
        findViewById<DynamicImageView>(R.id.icon).apply {
            layoutParams.width = resources.getDimension(R.dimen.small_icon_size).toInt()
            layoutParams.height = resources.getDimension(R.dimen.small_icon_size).toInt()
            requestLayout()
        }
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<Group>(R.id.groupDeveloperAndCategory).visibility = View.GONE
        findViewById<DynamicTextView>(R.id.dtvDownloadStatus).visibility = View.VISIBLE
    }

    /**
     * Online and cloud games are checked before the download flags, so their DOWNLOADING bit is
     * never consulted.
     */
    private fun updateView(dataMap: HashMap<String, Any>) {
        val articleState = Library.stateManager.getArticleState(dataMap)

        if (GameTypeHelper.isOnlineGame(dataMap)) {
            // A non-queued online update does not reset the view at once. It cancels any pending
            // reset and schedules a new one 2000 ms later.
            if (GameArticleState.hasState(articleState, GameArticleState.QUEUED)) {
                setLaunchingState()
            } else {
                // Removing first keeps only one pending reset, so rapid updates restart the
                // two-second wait instead of stacking.
                removeCallbacks(setDefaultStateAction)
                postDelayed(setDefaultStateAction, 2000L)
            }
        } else if (GameTypeHelper.isCloudGame(dataMap)) {
            // Briefly show the launching state when a cloud game leaves the launching state
            if (GameArticleState.hasState(articleState, GameArticleState.CLOUD_READY)) {
                // The previous state must equal LAUNCHING exactly, whereas the current state is
                // tested by flag. For example, stored LAUNCHING then CLOUD_READY shows the
                // launching look for two seconds.
                val previousState: Int? = cloudGamesPreviousStates[dataMap["id"].toString()]
                if (previousState != null && previousState == GameArticleState.LAUNCHING) {
                    setLaunchingState()
                    removeCallbacks(setDefaultStateAction)
                    postDelayed(setDefaultStateAction, 2000L)
                }
            }
            // Written on every cloud update, including when nothing was shown, so the next update
            // compares against this one.
            cloudGamesPreviousStates[dataMap["id"].toString()] = articleState
        } else if (GameArticleState.hasState(articleState, GameArticleState.DOWNLOADING)) {
            // Download-queued games show the pending look, and active downloads show progress.
            // Everything else falls through to the default look.
            if (GameArticleState.hasState(articleState, GameArticleState.QUEUED)) {
                setWaitingForDownloadState()
            } else {
                setDownloadingState()
            }
        } else {
            setDefaultState()
        }
    }

    /**
     * A single stored instance is needed so removeCallbacks can find and cancel an earlier post.
     */
    private val setDefaultStateAction = Runnable {
        setDefaultState()
    }

    override fun getDynamicViewInfo(): DynamicViewInfo {
        return DynamicViewInfo.getViewInfo(context, this, this)
    }

    fun onArticleStateUpdated(articleStateUpdateEvent: ArticleStateUpdateEvent?) {
        // Only matching ids are handled. The event's map replaces data by reference, so the click
        // handlers see it, but the separator and navigation data are not refreshed.
        if (articleStateUpdateEvent != null && data["id"] == articleStateUpdateEvent.articleMap["id"]) {
            data = articleStateUpdateEvent.articleMap
            // The cast assumes "articleState" holds an Int. A wallet-reload state adds a flag into
            // the event's own map before the view updates.
            if ((data["articleState"] as Int) == GameArticleState.WALLET_RELOAD) {
                data["reloadWalletArticle"] = true
            }
            updateView(data)
        }
    }

    fun onDownloadProgressUpdated(progressEvent: FileDownloadingProgressEvent?) {
        // The cast requires "id" to be a String.
        if (progressEvent != null && data["id"] as String == progressEvent.articleId) {
            // The look changes only on entering a download; later events just update the numbers.
            if (!isInDownloadingState()) {
                setDownloadingState(progressEvent.progress)
            }
            // Storing before setProgress means a later 0 or lower progress falls back to this
            // value.
            DataManager.getInstance()
                .storeArticleDownloadProgress(data, progressEvent.progress)
            setProgress(progressEvent.progress)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The progress bar is styled once inflation finishes.
        NitroApplication.getInstance().flavorDelegate.stylizeLoadingIndicator(
            findViewById(R.id.progressBar) as ProgressBar
        )
    }

    /**
     * Mutates the caller's map: any "image" value is copied to "icon" before the superclass sees
     * it.
     */
    override fun setData(data: HashMap<String, Any>) {
        data["image"]?.let { data["icon"] = it }
        super.setData(data)
        this.data = data

        moreButtonNavigationData =
            Utils.getValueByPath("moreButtonNavigationData", data) as? String
        // These steps read this.data, so they must run after the assignment above.
        setDeveloperSeparatorVisibility()
        setDeveloperClickListener()
        setCategoryClickListener()
        updateView(data)
    }

    /**
     * Every handler and event method reads this, so setData must come first or access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: HashMap<String, Any>

    /**
     * guideEnd is the distance in pixels from the parent's end. Reassigning layoutParams makes the
     * change take effect.
     */
    fun setEndGuidelineForCategory(marginEnd: Int) {
        val params = (findViewById<Guideline>(R.id.endGuidelineForCategory).layoutParams as ConstraintLayout.LayoutParams).apply {
            guideEnd = marginEnd
        }
        findViewById<Guideline>(R.id.endGuidelineForCategory).layoutParams = params
    }

    /**
     * Works the same way as the category guideline, for the title's end guideline.
     */
    fun setEndGuidelineForTitle(marginEnd: Int) {
        val params = (findViewById<Guideline>(R.id.endGuidelineForTitle).layoutParams as ConstraintLayout.LayoutParams).apply {
            guideEnd = marginEnd
        }
        findViewById<Guideline>(R.id.endGuidelineForTitle).layoutParams = params
    }
}
