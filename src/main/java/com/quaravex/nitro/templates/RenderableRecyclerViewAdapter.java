/*
 * Turns a list of CellItem records into RecyclerView rows, using each item's layout resource id as
 * its view type. onCreateViewHolder inflates that layout into the parent, which it keeps in
 * mParent, applies the adapter-wide custom attributes and, if enabled, a hidden highlight overlay.
 * onBindViewHolder sizes the row, feeds it a JSON structure or a data map, renders lazy children,
 * and wires expand/collapse toggling animated by a ChangeBounds transition on mParent. The list
 * mValues is shared by binding, click handling and the addValues overloads, which replace or
 * splice it and notify through DiffUtil, a full refresh or a range insertion. CellHolder caches
 * the row's subviews and forwards clicks to the listener.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.text.TextUtils;
import android.graphics.Typeface;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.tools.UsedByReflection;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Rows are typed by layout resource, so only items inflated from the same layout share recycled
 * holders.
 */
public class RenderableRecyclerViewAdapter extends RecyclerView.Adapter<RenderableRecyclerViewAdapter.CellHolder> {
    /**
     * The same tag is used to add the overlay in addHighlightedBorder and to find it in
     * showHighlightedView, so the two must stay equal.
     */
    private static final String HIGHLIGHT_BOARDER_TAG = "boarder";
    /**
     * Set only by the three-argument constructor and cleared in onRvDetachedFromWindow.
     */
    protected DataToCellItemsConverter mDataToCellItemsConverter;
    /**
     * Applied to every newly inflated row in onCreateViewHolder, before any per-item properties
     * are applied at bind time.
     */
    private HashMap<String, Object> mCellCustomProperties;
    /**
     * The adapter keeps the caller's list rather than a copy, so the prepend branch of addValues
     * changes that list in place; getItemCount treats null as empty.
     */
    protected ArrayList<CellItem> mValues;
    private OnCellClickListener mListener;
    /**
     * Assigned in onCreateViewHolder; the expand transition, the post-transition scroll and
     * startCenterSmoothScroll all use it, so they need at least one holder to have been created.
     */
    private ViewGroup mParent = null;
    private boolean mResizeItemViewEnabled = false;
    private boolean mHighlightedViewEnabled = false;
    private boolean mContainsLazyItems = false;
    private boolean mRecyclingEnabled = true;
    /**
     * A value of -1 means unset; onBindViewHolder uses it only when it is greater than zero.
     */
    private double cardsPerPage = -1;
    /**
     * Created on first need and then shared by the nested RecyclerViews of every item that opts
     * into a common pool.
     */
    private RecyclerView.RecycledViewPool viewPool;
    /**
     * Cached after the first successful lookup, so later rows reuse it without walking the view
     * hierarchy again.
     */
    private String rootStructureName;

    /**
     * Stores the given list directly as mValues.
     */
    public RenderableRecyclerViewAdapter(ArrayList<CellItem> items, OnCellClickListener listener) {
        mValues = items;
        mListener = listener;
    }

    public RenderableRecyclerViewAdapter(ArrayList<CellItem> items,
                                         OnCellClickListener listener,
                                         DataToCellItemsConverter dataToCellItemsConverter) {
        this(items, listener);
        mDataToCellItemsConverter = dataToCellItemsConverter;
    }

    @Override
    public int getItemViewType(int position) {
        // The returned id goes straight into LayoutInflater.inflate in onCreateViewHolder, so it
        // must be a valid layout resource.
        return mValues.get(position).resourceId;
    }

    @Override
    public long getItemId(int position) {
        // CellItem does not override hashCode, so the id follows object identity: the same item
        // keeps its id across rebinds, but a new CellItem with equal data gets a new one.
        return hasStableIds() ? mValues.get(position).hashCode() : super.getItemId(position);
    }

    /**
     * Renders a view only if it is Renderable, opts into lazy rendering, and is not set to wait
     * for an event; any other view is left alone.
     */
    private static Void renderLazyChild(View v) {
        if (v instanceof Renderable) {
            Renderable child = (Renderable) v;
            if (child.isLazyRenderingEnabled() && !child.isLazyRenderOnEvent()) {
                child.lazyRender();
            }
        }

        return null;
    }

    /**
     * The overlay is added as the last child, matching the parent, so it draws above the other
     * children; it starts GONE until showHighlightedView shows it. The row root must be a
     * ViewGroup.
     */
    private void addHighlightedBorder(View view, Context context) {
        if (mHighlightedViewEnabled) {
            View v = new View(context);
            v.setBackground(context.getResources().getDrawable(R.drawable.article_grid_cell_highlight));
            v.setVisibility(View.GONE);
            v.setTag(HIGHLIGHT_BOARDER_TAG);
            ((ViewGroup) view).addView(v, ((ViewGroup) view).getChildCount(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The name is looked up only while it is still empty and then pushed into every Renderable in
     * the row.
     */
    private void ensureRootStructureNameIsSetForChildren(View view) {
        if (TextUtils.isEmpty(rootStructureName)) {
            extractRootStructureNameFromParent();
        }

        setRootStructureNameForChildren(view);
    }

    /**
     * Checks the parent itself first and then its ancestors, stopping at the first non-empty name
     * or at the top of the hierarchy.
     */
    private void extractRootStructureNameFromParent() {
        if (mParent instanceof Renderable) {
            rootStructureName = ((Renderable) mParent).getRootStructureName();
        }

        // walk up the parent hierarchy until a root structure name is found
        for (ViewParent parent = mParent.getParent();
             TextUtils.isEmpty(rootStructureName) && parent != null;
             parent = parent.getParent()) {
            if (parent instanceof Renderable) {
                rootStructureName = ((Renderable) parent).getRootStructureName();
            }
        }
    }

    /**
     * Copies the cached name into a Renderable view, even if that name is still empty.
     */
    private Void applyRootStructureNameToChild(View v) {
        if (v instanceof Renderable) {
            Renderable renderable = (Renderable) v;
            renderable.setRootStructureName(rootStructureName);
        }

        return null;
    }

    /**
     * Expanding always shows this row's bottom separator. Collapsing hides it only on the last row
     * or when the next row is collapsed too, so an expanded row below keeps the line. For example,
     * with rows 3 and 4 both expanded, collapsing row 3 leaves its separator visible because row 4
     * still has mExpanded 1.
     */
    private void manageBottomSeparatorVisibility(CellHolder holder, ChangeBounds transitions,
                                                 int position) {
        if (holder.getItem().mExpanded == 0) {
            holder.getItem().mExpanded = 1;
            holder.getItem().mBottomSeparatorVisible = true;
        } else if (holder.getItem().mExpanded == 1) {
            holder.getItem().mExpanded = 0;

            if (position == mValues.size() - 1) { // last position
                holder.getItem().mBottomSeparatorVisible = false;
            } else if (mValues.get(position + 1).mExpanded == 0) {
                holder.getItem().mBottomSeparatorVisible = false;
            }
        }

        // The previous row's separator depends on this row's new state, so it is recomputed only
        // after the animation ends.
        transitions.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // Row 0 has no row above it. For any other row, the row above shows its separator
                // if either it or this row is expanded.
                if (position > 0) {
                    mValues.get(position - 1).mBottomSeparatorVisible = mValues.get(position - 1).mExpanded == 1 | mValues.get(position).mExpanded == 1;
                }
                notifyItemChanged(position - 1);

                // Posting moves the scroll to a later message on the UI thread, after the change
                // notification above has been queued.
                mParent.post(() -> ((RecyclerView) mParent).smoothScrollToPosition(position));

                // The same ChangeBounds is reused by every click on this bound row, so the
                // listener removes itself to keep earlier clicks' positions from running again.
                transition.removeListener(this);
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    /**
     * Walks the whole view tree of the row, not just its direct children.
     */
    private void renderLazyChildren(View view) {
        Utils.applyToViewTree(v -> renderLazyChild(v), view);
    }

    /**
     * Lazy work happens only after setContainsLazyItems(true). The root name is pushed down first
     * so that lazily rendered children already know it.
     */
    private void renderLazyChildrenIfNeeded(View view) {
        if (mContainsLazyItems) {
            ensureRootStructureNameIsSetForChildren(view);
            renderLazyChildren(view);
        }
    }

    /**
     * The font path comes from the item's "defaultTypeface" entry, cast to String, or else from
     * the bold font string resource. If loading that asset throws, it tries again with the path
     * passed through Utils.getStringResourceOrDefault.
     */
    private void setDefaultTypeface(CellHolder holder) {
        String fontPath;
        if (holder.mItem.mData.containsKey("defaultTypeface")) {
            fontPath = (String) holder.mItem.mData.get("defaultTypeface");
        } else {
            fontPath = NitroApplication.instance.getString(R.string.CUSTOM_FONT_BOLD);
        }
        try {
            holder.getTitle().setTypeface(Typeface.createFromAsset(NitroApplication.instance.getAssets(), fontPath));
        } catch (Exception exception) {
            holder.getTitle().setTypeface(Typeface.createFromAsset(NitroApplication.instance.getAssets(),
                    Utils.getStringResourceOrDefault(fontPath, null)));
        }
    }

    private void setExpandableProperties(CellHolder holder, int position) {
        // mExpanded is 0 or 1, so the icon turns 0 or 180 degrees.
        holder.getExpandIcon().setRotation(holder.getItem().mExpanded * 180);
        holder.getContentView().setVisibility(holder.getItem().mExpanded == 1 ? View.VISIBLE : View.GONE);

        holder.itemView.setSelected(holder.getItem().mExpanded == 1);
        holder.getTopSeparator().setVisibility(View.GONE);
        // The default typeface is applied on every call, before the optional expand-dependent
        // typeface below can override it.
        setDefaultTypeface(holder);
        // When "changeTypefaceOnExpand" is set, the title switches between the bold and regular
        // fonts. Its line spacing gets 1dp of extra space, converted to pixels, plus a multiplier
        // from the expanded or collapsed dimen.
        if (Utils.parseBooleanValue(holder.mItem.mData.get("changeTypefaceOnExpand"), false)) {
            holder.getTitle().setTypeface(holder.getItem().mExpanded == 1
                    ? Typeface.createFromAsset(NitroApplication.instance.getAssets(), NitroApplication.instance.getString(R.string.CUSTOM_FONT_BOLD))
                    : Typeface.createFromAsset(NitroApplication.instance.getAssets(), NitroApplication.instance.getString(R.string.CUSTOM_FONT)));
            holder.getTitle().setLineSpacing(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, NitroApplication.instance.getResources().getDisplayMetrics()),
                    holder.getItem().mExpanded == 1
                            ? Utils.getFloatResource(R.dimen.expanded_cell_line_spacing_multiplier, NitroApplication.instance)
                            : Utils.getFloatResource(R.dimen.collapsed_cell_line_spacing_multiplier, NitroApplication.instance));
        }

        // The last row never shows a bottom separator, whatever its mBottomSeparatorVisible flag
        // says.
        if (position != getItemCount() - 1) {
            holder.getBottomSeparator().setVisibility(holder.getItem().mBottomSeparatorVisible
                    ? View.VISIBLE : View.GONE);
        } else {
            holder.getBottomSeparator().setVisibility(View.GONE);
        }
    }

    private void setRootStructureNameForChildren(View view) {
        Utils.applyToViewTree(v -> applyRootStructureNameToChild(v), view);
    }

    /**
     * Replaces the list and dispatches DiffUtil updates.
     */
    public void addValues(ArrayList<CellItem> cellItems) {
        addValues(cellItems, false, true);
    }

    @SuppressWarnings("unused")
    public Integer getArticlePositionById(String id) {
        for (int i = 0; i < mValues.size(); i++) {
            if (id.equals(mValues.get(i).getData().get("id"))) {
                return i;
            }
        }
        return null;
    }

    public HashMap<String, Object> getCellCustomProperties() {
        return mCellCustomProperties;
    }

    @SuppressWarnings("unused")
    public CellItem getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public int getItemCount() {
        return mValues != null ? mValues.size() : 0;
    }

    @SuppressWarnings("unused")
    public void onRvAttachedToWindow(RecyclerView rv) {
    }

    /**
     * Drops the converter reference once the RecyclerView detaches.
     */
    public void onRvDetachedFromWindow(RecyclerView rv) {
        mDataToCellItemsConverter = null;
    }

    public void setCardsPerPage(double cardsPerPage) {
        this.cardsPerPage = cardsPerPage;
    }

    @SuppressWarnings("unused")
    public void setCellCustomProperties(HashMap<String, Object> cellCustomProperties) {
        mCellCustomProperties = cellCustomProperties;
    }

    @SuppressWarnings("unused")
    public void setContainsLazyItems(boolean containsLazyItems) {
        mContainsLazyItems = containsLazyItems;
    }

    @SuppressWarnings("unused")
    public void setHighlightedViewEnabled(boolean highlightedView) {
        mHighlightedViewEnabled = highlightedView;
    }

    public void setOnClickListener(OnCellClickListener listener) {
        mListener = listener;
    }

    @SuppressWarnings("unused")
    public void setRecyclingEnabled(boolean enabled) {
        mRecyclingEnabled = enabled;
    }

    @SuppressWarnings("unused")
    public void setResizeItemViewEnabled(boolean resizingEnabled) {
        mResizeItemViewEnabled = resizingEnabled;
    }

    /**
     * Nested lists are found under R.id.recycleView. The shared pool is assigned only when the
     * nested view is not already using it.
     */
    public void setupCommonRecyclerPool(CellHolder holder) {
        RecyclerView nestedRecyclerView = holder.getNestedRecyclerView();
        if (nestedRecyclerView != null) {
            if (viewPool == null) {
                viewPool = new RecyclerView.RecycledViewPool();
            }

            if (!viewPool.equals(nestedRecyclerView.getRecycledViewPool())) {
                nestedRecyclerView.setRecycledViewPool(viewPool);
            }
        }
    }

    /**
     * Works only for holders created while highlighting was enabled, because only those got the
     * tagged overlay in onCreateViewHolder.
     */
    @SuppressWarnings("unused")
    public void showHighlightedView(CellHolder holder) {
        if (!mHighlightedViewEnabled) {
            return;
        }
        if (holder.getItem().isHighlighted()) {
            holder.itemView.findViewWithTag(HIGHLIGHT_BOARDER_TAG).setVisibility(View.VISIBLE);
        } else {
            holder.itemView.findViewWithTag(HIGHLIGHT_BOARDER_TAG).setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unused")
    public void startCenterSmoothScroll(int position) {
        // Uses the context of mParent, which must already be a RecyclerView with a layout manager.
        CenterSmoothScroller smoothScroller = new CenterSmoothScroller(mParent.getContext());
        smoothScroller.setTargetPosition(position);
        ((RecyclerView) mParent).getLayoutManager().startSmoothScroll(smoothScroller);
    }

    /**
     * Leaves at most one item highlighted, the one at adapterPosition; an out-of-range position
     * clears all of them. A full refresh follows because any row may have changed.
     */
    @SuppressWarnings("unused")
    public void updateArticlesHighlightedState(int adapterPosition) {
        for (int i = 0; i < mValues.size(); i++) {
            if (i == adapterPosition) {
                mValues.get(i).setHighlighted(true);
            } else {
                mValues.get(i).setHighlighted(false);
            }
        }
        notifyDataSetChanged();
    }

    public void addValues(ArrayList<CellItem> cellItems, boolean diffUtill) {
        addValues(cellItems, false, diffUtill);
    }

    @Override
    public void onBindViewHolder(final CellHolder holder, int position) {
        // The item is attached first because every helper below reads it through holder.getItem().
        holder.setItem(mValues.get(position));
        View itemView = holder.itemView;

        boolean expandable = true;
        // Resizing runs before the null-data check, so even rows without data get their width. An
        // explicit cardsPerPage wins; otherwise the width is computed from the screen size.
        if (mResizeItemViewEnabled) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (cardsPerPage > 0) {
                layoutParams.width = Utils.calculateItemWidth(cardsPerPage);
            } else {
                float defaultPadding = NitroApplication.instance.getResources()
                        .getDimension(R.dimen.recyclerView_paddingHorizontal);
                float padding = NitroApplication.instance.getResources()
                        .getDimension(R.dimen.material_defaultSpacing_half);
                // When Utils.getScreenOrientation() returns 1, 2.5 cards are visible, otherwise
                // 4.5. For example, a 1080px screen with 32px padding and 8px spacing gives (1080
                // - 32 - 8 × 2.5) / 2.5 = 411px.
                double visibleCards = Utils.getScreenOrientation() == 1 ? 2.5 : 4.5;
                layoutParams.width = (int) ((Utils.getScreenDimension() - defaultPadding - padding * visibleCards) / visibleCards);
            }
            itemView.setLayoutParams(layoutParams);
        }

        // Rows without data stop here and keep the click listener set in the CellHolder
        // constructor.
        if (holder.getItem().mData == null) {
            return;
        }

        Utils.applyAttributes(itemView, holder.getItem().mCustomProperties);
        // On the JSON path the row root must implement Renderable. render gets the "structureRoot"
        // value as a string, or null when it is absent.
        if (holder.getItem().mData.containsKey("json")) {
            Renderable renderable = (Renderable) itemView;
            renderable.setJson(holder.getItem().mData.get("json"));
            renderable.render(holder.getItem().mData.containsKey("structureRoot")
                    ? String.valueOf(holder.getItem().mData.get("structureRoot"))
                    : null, null);
        } else {
            // On the map path the data goes to a DynamicViewContainer root, and expand widgets are
            // set up only when the layout has an expand icon.
            if (itemView instanceof DynamicViewContainer) {
                ((DynamicViewContainer) itemView).setData(holder.getItem().mData);
            }

            if (holder.getExpandIcon() != null) {
                if (holder.getItem().mExpandIcon != null) {
                    holder.getExpandIcon().setImageResource(Utils.getDrawableResourceId(holder.getItem().mExpandIcon));
                }
                if (holder.getContentView() != null) {
                    holder.getContentView().setVisibility(Utils.toVisibility(holder.getItem().mExpanded == 1));
                }
                // A missing "expandable" key means expandable. The result is written back so the
                // click handler reads the same value.
                expandable = holder.getItem().mData.containsKey("expandable") ? Utils.toBoolean(holder.getItem().mData.get("expandable")) : true;
                holder.getItem().mExpandable = expandable;

                if (holder.getItem().mExpandable) {
                    // The icon shows only when the data carries a "subTitle" entry.
                    holder.getExpandIcon().setVisibility(holder.getItem().mData.containsKey("subTitle") ? View.VISIBLE : View.GONE);
                    holder.getExpandIcon().setRotation(holder.getItem().mExpanded * 180);
                }
            }
        }

        renderLazyChildrenIfNeeded(itemView);

        // A new 125 ms transition is made on each bind and captured by this row's click handler.
        ChangeBounds transitionSet = new ChangeBounds();
        transitionSet.setDuration(125);
        // This replaces the constructor's listener, so expandable rows toggle their expansion on
        // click instead of reporting the click to mListener.
        if (holder.getExpandIcon() != null && holder.getItem().mExpandable) {

            setExpandableProperties(holder, position);

            itemView.setOnClickListener(v -> {
                // The holder may have been rebound to a non-expandable item since this listener
                // was set.
                if (holder.getItem() == null || !holder.getItem().mExpandable) {
                    return;
                }

                // The live adapter position is used because rows can move after binding;
                // NO_POSITION means the row is being removed or the layout is pending.
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                // The client config flag chooses the separator logic that looks at neighbouring
                // rows; otherwise the separator simply follows this row's own state.
                if (Boolean.parseBoolean(Utils.getClientConfigValue("showTopSeparatorInExpandedState", "false"))) {
                    manageBottomSeparatorVisibility(holder, transitionSet, currentPosition);
                } else {
                    holder.getItem().mExpanded = holder.getItem().mExpanded == 0 ? 1 : 0;
                    holder.getItem().mBottomSeparatorVisible = holder.getItem().mExpanded == 1;
                }

                // The transition must start before the views change so that ChangeBounds can
                // capture and animate the new bounds under mParent.
                TransitionManager.beginDelayedTransition(mParent, transitionSet);

                itemView.setActivated(holder.getItem().mExpanded == 1);

                setExpandableProperties(holder, currentPosition);
            });
        }

        // The value is applied only when the key is present; anything other than Boolean.TRUE
        // turns compat padding off.
        if (itemView instanceof CardView) {
            Object cardUseCompatPadding = holder.getItem().mData.get("cardUseCompatPadding");
            if (cardUseCompatPadding != null) {
                ((CardView) itemView).setUseCompatPadding(Boolean.TRUE.equals(cardUseCompatPadding));
            }
        }

        showHighlightedView(holder);

        if (holder.getItem().isCommonRecycledViewPool()) {
            setupCommonRecyclerPool(holder);
        }
    }

    /**
     * viewType is the layout resource id from getItemViewType. mParent is overwritten with
     * whatever parent is passed in.
     */
    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mParent = parent;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        // Applied once when the row is created; per-item properties are applied again on each
        // bind.
        Utils.applyAttributes(view, mCellCustomProperties);
        addHighlightedBorder(view, parent.getContext());
        return new CellHolder(view);
    }

    @Override
    public void onViewRecycled(CellHolder holder) {
        super.onViewRecycled(holder);
        // With recycling disabled, the recycled row is emptied so its old content is not shown
        // again.
        if (!mRecyclingEnabled) {
            ((ViewGroup) holder.itemView).removeAllViews();
        }
    }

    /**
     * Treats the whole current list as the processed range.
     */
    public void addValues(@NonNull ArrayList<CellItem> cellItems, boolean prepend, boolean useDiffUtil) {
        addValues(cellItems, prepend, 0, useDiffUtil);
    }

    public void addValues(@NonNull ArrayList<CellItem> cellItems, boolean prepend, int itemsToProcessOffset, boolean useDiffUtil) {
        // The snapshot is copied before any change because the prepend branch edits mValues in
        // place, and DiffUtil needs the old contents.
        List<RenderableRecyclerViewAdapter.CellItem> previousItems =
                mValues != null ? new ArrayList<>(mValues) : Collections.emptyList();

        // Replacing keeps the caller's list as mValues.
        if (!prepend || mValues == null) {
            mValues = cellItems;
        } else {
            // Inserts before the last itemsToProcessOffset items. For example, with 10 items and
            // an offset of 2 the new items go in at index 8.
            mValues.addAll(mValues.size() - itemsToProcessOffset, cellItems);
        }

        if (useDiffUtil) {
            // Rows are matched by their "id" and "contentType" entries and compared by their data
            // and custom properties, giving fine-grained notifications.
            DiffUtil.calculateDiff(new CellItemDiffUtilCallback(
                    previousItems, mValues))
                    .dispatchUpdatesTo(new AdapterListUpdateCallback(this));
        } else if (!prepend && !previousItems.isEmpty()) {
            notifyDataSetChanged();
        } else {
            // Otherwise an insertion starting at the previous size is reported. For
            // example, 5 old items and 3 new ones are reported as positions 5 to 7.
            notifyItemRangeInserted(previousItems.size(), cellItems.size());
        }
    }

    /**
     * Model for one row: its data map, its layout id, its expansion state as 0 or 1, and flags
     * derived from custom properties and from the JSON in its data.
     */
    public static class CellItem {
        private HashMap<String, Object> mData;
        private HashMap<String, Object> mCustomProperties;
        @SuppressWarnings("unused")
        private String mExpandIcon;
        /**
         * Resolved once from a template or resource name and used as the view type.
         */
        private int resourceId;
        @SuppressWarnings("unused")
        private int mExpanded = 0;
        private boolean mExpandable = true;
        /**
         * Stays true unless setData() finds an empty first substructure.
         */
        private boolean mHasData = true;
        private boolean mIsHighlighted = false;
        @SuppressWarnings("unused")
        private boolean mBottomSeparatorVisible = false;
        /**
         * Read only by setData(). The constructors call setData() while this flag is still false,
         * so the flag takes effect only if setData() runs again after it is set.
         */
        private boolean checkForExistenceOfData;
        private boolean skipSpacing = false;
        private boolean commonRecycledViewPool = false;

        /**
         * Takes the layout name from the container's template name and evaluates the data once.
         */
        public CellItem(HashMap<String, Object> data, DynamicViewContainer element) {
            mData = data;
            resourceId = Utils.getLayoutResourceId(element.getTemplateName());
            setData();
        }

        public CellItem(HashMap<String, Object> data, String resourceName) {
            mData = data;
            resourceId = Utils.getLayoutResourceId(resourceName);
            setData();
        }

        @SuppressWarnings("unused")
        public HashMap<String, Object> getCustomProperties() {
            return mCustomProperties;
        }

        public HashMap<String, Object> getData() {
            return mData;
        }

        public void setData(HashMap<String, Object> data) {
            mData = data;
        }

        public String getExpandIcon() {
            return mExpandIcon;
        }

        public int getExpanded() {
            return mExpanded;
        }

        public boolean hasData() {
            return mHasData;
        }

        public boolean isCommonRecycledViewPool() {
            return commonRecycledViewPool;
        }

        public boolean isExpandable() {
            return mExpandable;
        }

        public boolean isHighlighted() {
            return mIsHighlighted;
        }

        public boolean isSkipSpacing() {
            return skipSpacing;
        }

        @SuppressWarnings("unused")
        public void setBottomSeparatorVisible(boolean mBottomSeparatorVisible) {
            this.mBottomSeparatorVisible = mBottomSeparatorVisible;
        }

        /**
         * A string form for reflection; anything that does not parse falls back to false.
         */
        @SuppressWarnings("unused")
        @UsedByReflection
        public void setCheckForExistenceOfData(String checkForExistenceOfData) {
            this.setCheckForExistenceOfData(Utils.parseBooleanString(checkForExistenceOfData, false));
        }

        @UsedByReflection
        public void setCommonRecycledViewPool(String commonRecycledViewPool) {
            setCommonRecycledViewPool(Utils.parseBooleanString(commonRecycledViewPool, false));

        }

        /**
         * Also copies the map into the data under "customProperties" and derives skipSpacing and
         * commonRecycledViewPool from it. Passing null leaves both flags unchanged.
         */
        public void setCustomProperties(HashMap<String, Object> customProperties) {
            mCustomProperties = customProperties;

            if (mCustomProperties != null) {
                if (mData != null) {
                    mData.put("customProperties", customProperties);
                }

                skipSpacing = Utils.toBoolean(mCustomProperties.get("skipSpacing"));
                commonRecycledViewPool = Utils.toBoolean(mCustomProperties.get("commonRecycledViewPool"));
            }
        }

        /**
         * Returns early when there is no JSON or the substructure is empty, and counts separator
         * cells as having data. Otherwise the cell is marked empty only if checking is on, removal
         * is not disabled, and the first child has an empty substructure.
         */
        public void setData() {
            if (mData == null || !mData.containsKey("json")) {
                return;
            }

            JsonObject json = (JsonObject) mData.get("json");
            JsonElement substructure = Utils.getJsonElementByPath(json, "substructure");

            if (substructure == null || substructure.getAsJsonArray().size() <= 0) {
                return;
            }

            if (isSeparatorCell(json)) {
                mHasData = true;
                return;
            }

            JsonElement subSubstructure = Utils.getJsonElementByPath(json, String.format("%s.0.%s", "substructure", "substructure"));
            JsonElement property = Utils.getJsonElementByPath(json, String.format(
                    "%s.0.%s.%s.%s", "substructure",
                    "data", "customProperties",
                    "disableRemovingEmptyCells"));
            // A missing property counts as disabled, so an empty cell is removed only when the
            // property is present and "false". For example, with "false" and
            // substructure.0.substructure equal to [], mHasData becomes false.
            boolean disableRemovingEmptyCells = property == null || Boolean.valueOf(property.getAsString());

            if (checkForExistenceOfData && !disableRemovingEmptyCells
                    && (subSubstructure == null || subSubstructure.getAsJsonArray().size() == 0)) {
                mHasData = false;
            }
        }

        public void setExpandIcon(String expandIcon) {
            mExpandIcon = expandIcon;
        }

        @SuppressWarnings("unused")
        public void setExpandable(boolean expandable) {
            mExpandable = expandable;
        }

        public void setExpandable(String expandable) {
            mExpandable = Boolean.valueOf(expandable);
        }

        public void setExpanded(int expanded) {
            mExpanded = expanded;
        }

        public void setHighlighted(boolean highlighted) {
            mIsHighlighted = highlighted;
        }

        @NonNull
        @Override
        public String toString() {
            return mData.toString();
        }

        /**
         * A cell is a separator when the template of its first substructure element is exactly
         * "android.separator".
         */
        private boolean isSeparatorCell(JsonObject json) {
            JsonElement typeElement =
                    Utils.getJsonElementByPath(json,
                            String.format("%s.0.%s", "substructure", "template"));

            return typeElement != null && typeElement.getAsString().equals("android.separator");
        }

        public void setCheckForExistenceOfData(boolean checkForExistenceOfData) {
            this.checkForExistenceOfData = checkForExistenceOfData;
        }

        public void setCommonRecycledViewPool(boolean commonRecycledViewPool) {
            this.commonRecycledViewPool = commonRecycledViewPool;
        }
    }

    /**
     * Looks up the row's subviews by id once; each may be null when the layout lacks that view. As
     * an inner class it can reach the adapter's listener.
     */
    @SuppressWarnings("WeakerAccess")
    public class CellHolder extends RecyclerView.ViewHolder {
        RenderableCell renderableCell;
        private CellItem mItem = null;
        private ImageView mExpandIcon;
        private View mContentView;
        private View mTopSeparator;
        private View mBottomSeparator;
        private DynamicTextView mTitle;
        private RecyclerView nestedRecyclerView;

        public CellHolder(View view) {
            super(view);
            mExpandIcon = view.findViewById(R.id.expand_image);
            renderableCell = view.findViewById(R.id.rootElement);
            mContentView = view.findViewById(R.id.content);
            mTopSeparator = view.findViewById(R.id.top_separator);
            mBottomSeparator = view.findViewById(R.id.bottom_separator);
            mTitle = view.findViewById(R.id.text_view_title);

            // By default a click reports the row view and its current item; onBindViewHolder
            // replaces this for expandable rows.
            itemView.setOnClickListener(this::onItemClick);
        }

        @Override
        public String toString() {
            return super.toString() + "'" + mItem.mData.toString() + "'";
        }

        /**
         * The click listener of the item view (OverlayClickListener forwards to it).
         */
        public static void dispatchItemClick(CellHolder holder, View view) {
            holder.onItemClick(view);
        }

        private void onItemClick(View view) {
            if (null != mListener) {
                mListener.onClick(itemView, mItem);
            }
        }


        public View getBottomSeparator() {
            return mBottomSeparator;
        }

        public void setBottomSeparator(View bottomSeparator) {
            mBottomSeparator = bottomSeparator;
        }

        public DynamicTextView getTitle() {
            return mTitle;
        }

        public View getContentView() {
            return mContentView;
        }

        public void setContentView(View contentView) {
            mContentView = contentView;
        }

        public ImageView getExpandIcon() {
            return mExpandIcon;
        }

        public void setExpandIcon(ImageView expandIcon) {
            mExpandIcon = expandIcon;
        }

        public CellItem getItem() {
            return mItem;
        }

        public void setItem(CellItem item) {
            mItem = item;
        }

        /**
         * Looked up on first request and cached once found; a missing view is searched for again
         * on the next call.
         */
        public RecyclerView getNestedRecyclerView() {
            if (nestedRecyclerView == null) {
                nestedRecyclerView = itemView.findViewById(R.id.recycleView);
            }

            return nestedRecyclerView;
        }

        public View getTopSeparator() {
            return mTopSeparator;
        }

        public void setTopSeparator(View topSeparator) {
            mTopSeparator = topSeparator;
        }

    }

    /**
     * Two rows count as the same row when their "id" and "contentType" entries match, and as
     * unchanged when their data and custom property maps are equal; a null list reports size 0.
     */
    public class CellItemDiffUtilCallback extends DiffUtil.Callback {

        private final List<RenderableRecyclerViewAdapter.CellItem> oldItems;
        private final List<RenderableRecyclerViewAdapter.CellItem> newItems;

        public CellItemDiffUtilCallback(List<CellItem> oldItems, List<CellItem> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }


        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldItems == null || newItems == null) {
                return false;
            }

            CellItem oldItem = oldItems.get(oldItemPosition);
            CellItem newItem = newItems.get(newItemPosition);

            return Objects.equals(oldItem.getData(), newItem.getData()) && Objects.equals(oldItem.getCustomProperties(), newItem.getCustomProperties());
        }


        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldItems == null || newItems == null) {
                return false;
            }

            HashMap<String, Object> oldItemData = oldItems.get(oldItemPosition).getData();
            HashMap<String, Object> newItemData = newItems.get(newItemPosition).getData();

            return Objects.equals(oldItemData.get("id"), newItemData.get("id"))
                    && Objects.equals(oldItemData.get("contentType"), newItemData.get("contentType"));
        }

        @Override
        public int getNewListSize() {
            return newItems != null ? newItems.size() : 0;
        }

        @Override
        public int getOldListSize() {
            return oldItems != null ? oldItems.size() : 0;
        }
    }

    /**
     * Converts raw data maps into CellItems for the adapter.
     */
    @SuppressWarnings("unused")
    public interface DataToCellItemsConverter {
        ArrayList<CellItem> convert(ArrayList<HashMap<String, Object>> data);
    }
}
