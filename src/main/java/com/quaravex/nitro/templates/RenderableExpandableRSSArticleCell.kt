/*
 * Binds a map of article fields into a card and switches the card between a collapsed state and an
 * expanded state that shows a summary. setData fills the child views and reads "position". It
 * checks the shared companion list of expanded positions and applies the matching state without
 * animation, then sets the click handlers. The expand and collapse clicks animate through
 * TransitionManager with composed TransitionSets, and they change the shared list only when the
 * transition ends. The instant and animated paths use the same visibility and constraint helpers,
 * so both paths end in the same layout.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.quaravex.nitro.Library
import com.quaravex.nitro.tools.EmptyTools
import com.quaravex.nitro.tools.RSSArticleHelper
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R

/**
 * Views are looked up by id on each use rather than cached, so the inflated content must contain
 * every id referenced here or the call on the found view fails.
 */
class RenderableExpandableRSSArticleCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RenderableConstraintLayout(context, attrs, defStyleAttr) {

    private val rssHelper = RSSArticleHelper()
    /**
     * Null when the last non-null map had no Int "position"; in that case expand and collapse
     * still animate but nothing is recorded in expandedPositions. A null map leaves the previous
     * value in place.
     */
    private var currentPosition: Int? = null
    /**
     * Read by applyCollapsedViewState to decide whether the expand button is shown at all.
     */
    private var isSummaryAvailable: Boolean = false

    override fun setData(data: HashMap<String, Any>?) {
        data?.let {
            // Falls back to the "ic_broken_image" name when the helper finds no image URL.
            findViewById<DynamicImageView>(R.id.image).setContent(
                rssHelper.extractImageUrl(it) ?: "ic_broken_image"
            )

            it["title"]?.let { title -> findViewById<DynamicTextView>(R.id.title).setContent(title) }
            it["expandButtonText"]?.let { title ->
                findViewById<DynamicMaterialButton>(R.id.expandButton).setContent(
                    title
                )
            }
            it["shareButtonIconRes"]?.let { imageRes ->
                findViewById<DynamicImageButton>(R.id.shareActionButton).setContent(
                    imageRes
                )
            }
            it["likeButtonIconRes"]?.let { imageRes ->
                findViewById<DynamicImageButton>(R.id.likeActionButton).setContent(
                    imageRes
                )
            }

            it["fullStoryButtonText"]?.let { fullStoryText ->
                findViewById<DynamicMaterialButton>(R.id.fullStoryActionButton)
                    .setContent(fullStoryText)
            }

            // Reset on every non-null bind so a summary from an earlier bind does not carry over;
            // it becomes true only when the map holds a non-null "summary".
            isSummaryAvailable = false
            it["summary"]?.let { summaryText ->
                findViewById<DynamicTextView>(R.id.summary).setContent(summaryText)
                isSummaryAvailable = true
            }

            it["collapseButtonText"]?.let { buttonText ->
                findViewById<DynamicMaterialButton>(R.id.collapseButton).setContent(
                    buttonText
                )
            }

            // A missing key or a non-Int value gives null, e.g. a Long 3L yields null rather than
            // 3.
            currentPosition = it["position"] as? Int
        }

        // Example: position 4 with expandedPositions [1, 4] gives expanded; a null position always
        // gives collapsed.
        val isExpanded = currentPosition?.let { position ->
            expandedPositions.contains(position)
        } ?: false

        if (isExpanded) {
            moveToExpandedState()
        } else {
            moveToCollapsedState()
        }

        // Listeners are reassigned on every bind, replacing those from the previous data.
        findViewById<DynamicMaterialButton>(R.id.expandButton).setOnClickListener {
            animateToExpandedState()
        }
        findViewById<DynamicMaterialButton>(R.id.collapseButton).setOnClickListener {
            animateToCollapsedState()
        }
        // Tapping anywhere on the summary area also collapses the card.
        findViewById<ConstraintLayout>(R.id.summaryContainer).setOnClickListener {
            animateToCollapsedState()
        }

        findViewById<DynamicMaterialButton>(R.id.fullStoryActionButton).setOnClickListener {
            Library.handleClickUrl(context, it, "clickUrl", data)
        }
    }

    private fun moveToExpandedState() {
        applyExpandedViewState()
    }

    /**
     * Unlike the animated path, this hides the whole summary container at once;
     * applyCollapsedViewState alone leaves the container visible.
     */
    private fun moveToCollapsedState() {
        findViewById<ConstraintLayout>(R.id.summaryContainer).visibility = View.GONE
        applyCollapsedViewState()
    }

    private fun animateToExpandedState() {
        val position = currentPosition
        // Position is captured now and added only when the transition ends, so a rebind during the
        // animation still records the position that was tapped.
        val endTransitionListener = onTransitionEnded {
            position?.let { expandedPositions.add(it) }
        }
        // The transition must begin before the view changes: it captures the current layout as the
        // start scene, and the changes made by applyExpandedViewState become the end scene.
        TransitionManager.beginDelayedTransition(
            findViewById<RenderableExpandableRSSArticleCell>(R.id.mainViewGroup),
            getExpandSceneTransition().addListener(endTransitionListener)
        )
        applyExpandedViewState()
    }

    /**
     * Both parts run at once; inside the summary part the summary bounds change first and the
     * separator and full-story button fade in afterwards.
     */
    private fun getExpandSceneTransition(): TransitionSet =
        TransitionSet()
            .setOrdering(TransitionSet.ORDERING_TOGETHER)
            .addTransition(getArticleExpandTransition())
            .addTransition(getSummarySectionExpandTransition())

    private fun getArticleExpandTransition(): TransitionSet {
        return TransitionSet()
            .setOrdering(TransitionSet.ORDERING_TOGETHER)
            .addTransition(Fade(Fade.IN).addTarget(R.id.collapseButton).addTarget(R.id.summaryContainer))
            .addTransition(Fade(Fade.OUT).addTarget(R.id.expandButton))
    }

    private fun getSummarySectionExpandTransition(): TransitionSet =
        TransitionSet()
            .setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
            .addTransition(ChangeBounds().addTarget(R.id.summary))
            .addTransition(Fade(Fade.IN).addTarget(R.id.summarySeparator).addTarget(R.id.fullStoryActionButton))

    private fun applyExpandedViewState() {
        findViewById<ConstraintLayout>(R.id.summaryContainer).visibility = View.VISIBLE
        findViewById<DynamicMaterialButton>(R.id.fullStoryActionButton).visibility = View.VISIBLE
        findViewById<View>(R.id.summarySeparator).visibility = View.VISIBLE
        findViewById<DynamicTextView>(R.id.summary).visibility = View.VISIBLE
        findViewById<DynamicMaterialButton>(R.id.collapseButton).visibility = View.VISIBLE
        findViewById<DynamicMaterialButton>(R.id.expandButton).visibility = View.GONE
        // The view with id mainViewGroup, cast to this class, is the layout whose constraints are
        // edited.
        findViewById<RenderableExpandableRSSArticleCell>(R.id.mainViewGroup).apply {
            applyExpandedStateConstraints(this)
        }
    }

    /**
     * Pins the like and share buttons vertically to the collapse button; the collapsed variant
     * pins them to the expand button instead.
     */
    private fun applyExpandedStateConstraints(layout: ConstraintLayout) {
        layout.editConstraints {
            connect(R.id.likeActionButton, ConstraintSet.TOP, R.id.collapseButton, ConstraintSet.TOP)
            connect(R.id.likeActionButton, ConstraintSet.BOTTOM, R.id.collapseButton, ConstraintSet.BOTTOM)
            connect(R.id.shareActionButton, ConstraintSet.TOP, R.id.collapseButton, ConstraintSet.TOP)
            connect(R.id.shareActionButton, ConstraintSet.BOTTOM, R.id.collapseButton, ConstraintSet.BOTTOM)
        }
    }

    /**
     * The container stays visible during the animation so the fade and bounds change can be seen,
     * and it is set GONE only in the end listener.
     */
    private fun animateToCollapsedState() {
        val position = currentPosition
        val endTransitionListener = onTransitionEnded {
            // Hide only if the cell still shows the same position; e.g. if it was rebound from 2
            // to 5 mid-animation, 5's container is left alone while 2 is still removed.
            if (currentPosition == position) {
                findViewById<ConstraintLayout>(R.id.summaryContainer).visibility = View.GONE
            }
            position?.let { expandedPositions.remove(it) }
        }
        TransitionManager.beginDelayedTransition(
            findViewById<RenderableExpandableRSSArticleCell>(R.id.mainViewGroup),
            getCollapseSceneTransition().addListener(endTransitionListener)
        )
        applyCollapsedViewState()
    }

    private fun getCollapseSceneTransition(): TransitionSet =
        TransitionSet()
            .setOrdering(TransitionSet.ORDERING_TOGETHER)
            .addTransition(getSummarySectionCollapseTransition())
            .addTransition(getArticleCollapseTransition())

    /**
     * The separator and button fade out over 100 ms first, then the summary bounds change.
     */
    private fun getSummarySectionCollapseTransition(): TransitionSet =
        TransitionSet()
            .setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
            .addTransition(
                Fade(Fade.OUT).addTarget(R.id.summarySeparator).addTarget(R.id.fullStoryActionButton)
                    .setDuration(100)
            )
            .addTransition(ChangeBounds().addTarget(R.id.summary))

    private fun getArticleCollapseTransition(): TransitionSet {
        return TransitionSet()
            .setOrdering(TransitionSet.ORDERING_TOGETHER)
            .addTransition(Fade(Fade.IN).addTarget(R.id.expandButton).setDuration(100))
            .addTransition(Fade(Fade.OUT).addTarget(R.id.collapseButton).setDuration(100))
    }

    private fun applyCollapsedViewState() {
        // INVISIBLE rather than GONE keeps these views in the layout, so the space they take does
        // not change here; the container itself is set GONE only by the callers.
        findViewById<DynamicMaterialButton>(R.id.fullStoryActionButton).visibility = View.INVISIBLE
        findViewById<View>(R.id.summarySeparator).visibility = View.INVISIBLE
        findViewById<DynamicTextView>(R.id.summary).visibility = View.INVISIBLE
        findViewById<DynamicMaterialButton>(R.id.collapseButton).visibility = View.GONE
        // Depends on isSummaryAvailable, so setData must set that flag before moveToCollapsedState
        // runs.
        findViewById<DynamicMaterialButton>(R.id.expandButton).visibility =
            Utils.toVisibility(isSummaryAvailable)
        findViewById<RenderableExpandableRSSArticleCell>(R.id.mainViewGroup).apply {
            applyCollapsedStateConstraints(this)
        }
    }

    private fun applyCollapsedStateConstraints(layout: ConstraintLayout) {
        layout.editConstraints {
            connect(R.id.shareActionButton, ConstraintSet.TOP, R.id.expandButton, ConstraintSet.TOP)
            connect(R.id.shareActionButton, ConstraintSet.BOTTOM, R.id.expandButton, ConstraintSet.BOTTOM)
            connect(R.id.likeActionButton, ConstraintSet.TOP, R.id.expandButton, ConstraintSet.TOP)
            connect(R.id.likeActionButton, ConstraintSet.BOTTOM, R.id.expandButton, ConstraintSet.BOTTOM)
        }
    }

    // Listener that only reacts to the end of a transition
    private fun onTransitionEnded(onTransitionEnded: () -> Unit): Transition.TransitionListener =
        object : Transition.TransitionListener {
            override fun onTransitionResume(transition: Transition) {}
            override fun onTransitionPause(transition: Transition) {}
            override fun onTransitionCancel(transition: Transition) {}
            override fun onTransitionStart(transition: Transition) {}
            override fun onTransitionEnd(transition: Transition) = onTransitionEnded()
        }

    /**
     * Copies the layout's current constraints first so the block changes only the connections it
     * names, and applyTo writes the complete set back.
     */
    private fun ConstraintLayout.editConstraints(block: ConstraintSet.() -> Unit) {
        ConstraintSet().apply {
            clone(this@editConstraints)
            block()
            applyTo(this@editConstraints)
        }
    }

    companion object {
        /**
         * Shared by every instance, keyed by list position rather than by view, so a reused view
         * can restore the state of the position it is bound to.
         */
        val expandedPositions = mutableListOf<Int>()
    }
}
