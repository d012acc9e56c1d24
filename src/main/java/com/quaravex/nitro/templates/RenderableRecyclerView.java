package com.quaravex.nitro.templates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatus;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.interfaces.FocusableContainer;
import com.quaravex.nitro.templates.interfaces.NotClickable;
import com.quaravex.nitro.templates.recyclerview.BackgroundItemDecoration;
import com.quaravex.nitro.templates.recyclerview.EdgeItemsDecoration;
import com.quaravex.nitro.templates.recyclerview.ExtraSpacedLayoutManager;
import com.quaravex.nitro.templates.recyclerview.FocusAwareRecyclerView;
import com.quaravex.nitro.templates.recyclerview.GridSpacingItemDecoration;
import com.quaravex.nitro.templates.recyclerview.LastItemDecoration;
import com.quaravex.nitro.templates.recyclerview.NitroGridLayoutManager;
import com.quaravex.nitro.templates.recyclerview.NitroLinearLayoutManager;
import com.quaravex.nitro.tools.PageSnapHelper;
import com.quaravex.nitro.tools.Predicate;
import com.quaravex.nitro.tools.UsedByReflection;
import com.quaravex.nitro.tools.Utils;
import com.quaravex.nitro.tutorial.EnableTutorialEvent;
import com.quaravex.nitro.tutorial.RecyclerViewIdleEvent;

import app.codec.CodecHelper;

import de.o2.android.app.games.R;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements DataToCellItemsConverter through convert, so the adapter can turn raw maps into cells
 * with this view's fixed cell type and container keys. As OnCellClickListener it is also its own
 * default click handler, held in mListener until setOnClickListener replaces it.
 */
public class RenderableRecyclerView extends RelativeLayout implements Renderable, Refreshable, OnCellClickListener, RenderableRecyclerViewAdapter.DataToCellItemsConverter {

    /**
     * Orientation values are compared after applyOrientation lowercases the configured string and
     * inserts underscores at camelCase boundaries, so "Horizontal" matches but "sensorMode"
     * becomes "sensor_mode" and falls back to vertical.
     */
    public static final String ORIENTATION_HORIZONTAL = "horizontal";
    public static final String ORIENTATION_VERTICAL = "vertical";
    public static final String ORIENTATION_SENSOR = "sensor";
    /**
     * Prefix that marks customProperties keys as per-cell settings in appendExtraData; the
     * startsWith test lowercases the key first, but the replace that strips the prefix is
     * case-sensitive, so only a lowercase "cell" is removed from the key.
     */
    private static final String CELL = "cell";

    /**
     * Keys read by setPreFilteringCriteria from its map: pathToArray names a nested list,
     * attrKeyPath the compared value, attrValue a literal expected value, attrValueKey a path into
     * the hosting RenderableActivity's data, and predicate one of ==, !=, <, >, <=, >=.
     */
    private static final String PRE_FILTERING_PATH_TO_ARRAY = "pathToArray";
    private static final String PRE_FILTERING_ATTR_KEY_PATH = "attrKeyPath";
    private static final String PRE_FILTERING_ATTR_VALUE = "attrValue";
    private static final String PRE_FILTERING_ATTR_VALUE_KEY = "attrValueKey";
    private static final String PRE_FILTERING_PREDICATE = "predicate";

    /**
     * Fixed cell template for every item when non-empty; getCellTemplateName prefers it over the
     * application manager's per-item lookup, and setData refuses data while it is empty.
     */
    private String mCellTypeName;

    private String placeholderLayoutName;
    /**
     * Filter state consulted by getDefaultCellItems; filtering is active only while
     * preFilteringAttrKeyPath is non-empty, and the array path, when set, makes an entry pass if
     * an element of that nested list passes.
     */
    private String preFilteringPathToArray;
    private String preFilteringAttrKeyPath;
    private Object preFilteringAttrExpectedValue;
    private Predicate<HashMap> preFilteringPredicate;
    /**
     * Number of placeholder cells shown while empty; getPlaceholders loops while i < cardsPerPage,
     * so 2.5 yields three placeholders and 0 yields none.
     */
    private double cardsPerPage;
    private boolean disableScrollingOnPagination;
    private ProgressBar mProgressBar;
    private int initialPrefetchItemCount;
    /**
     * One-shot flag: the next setValues call starts fetching the following page immediately and
     * then clears it.
     */
    private boolean runPaginationAfterValuesSet;

    private boolean shouldRenderDefaultCellItemsIfEmptySubstructures = true;
    private boolean shouldConvertRawResponseOfPages = true;
    private boolean showPaginationIndicator = true;

    private LastItemDecoration lastItemDecoration;
    private Drawable mFirstItemBackground;
    private int mFirstItemPaddingTop;
    private Drawable mLastItemBackground;
    private int mLastItemPaddingBottom;
    /**
     * Passed to the adapter with every appended page in appendItems; set from a template attribute
     * and 0 by default.
     */
    private int nextPageInsertionOffset;
    /**
     * Extra layout space in pixels, converted from dp in setExtraLayoutSpace and applied only when
     * the layout manager is an ExtraSpacedLayoutManager.
     */
    private int extraLayoutSpace;

    /**
     * JSON keys read by setSeparatorEnabled(String), as in
     * {"enable":"true","color":"someColorName"}, where the color is looked up as a color resource
     * name.
     */
    String SEPARATOR_ENABLE_KEY= "enable";
    String SEPARATOR_COLOR_KEY= "color";

    /**
     * Copied into each cell's data under "sections" when non-empty.
     */
    private String sections = "";

    private boolean hasHighlightedItem;

    private boolean mUseDefaultImageSize = true;
    private boolean mSupportDifferentSpanSize = false;

    private DynamicRenderer mRenderDelegate;

    protected FocusAwareRecyclerView mRecyclerView = null;
    protected BackgroundItemDecoration mBackgroundItemDecoration;
    private RecyclerView.LayoutManager mLayoutManager;
    protected OnCellClickListener mListener = this;
    protected RenderableRecyclerViewAdapter mAdapter = null;
    /**
     * Chooses the hasNextPage rule: with it on, the total from setNumberOfAllItems or the local
     * provider bounds paging; with it off, a page counts as the last when it returns fewer than
     * getPageSize items.
     */
    private boolean mUseNumberOfAllItems = true;
    /**
     * Set before fetchItems and cleared in the API callback, so shouldFetchNextPage does not issue
     * a second request while one is marked in flight.
     */
    protected boolean mPaginationInProgress;
    /**
     * Path under the structure's data object where getDefaultCellItems looks for entries,
     * data.entries by default; the paging callback also passes it to convertItemsToEntries.
     */
    protected String mPathToEntries = "entries";
    /**
     * Size of the last page after building cells; mLastOffset is the running count of items and
     * doubles as the offset of the next request.
     */
    protected int mLastFetchResultSize;
    /**
     * Padding values in pixels; a side left at 0 falls back to mPadding in initSpacing.
     */
    private int mPadding = 0;
    private int mPaddingLeft = 0;
    private int mPaddingRight = 0;
    private int mPaddingTop = 0;
    private int mPaddingBottom = 0;
    /**
     * Null means unset, in which case cells get no cardUseCompatPadding key at all.
     */
    private Boolean mCardUseCompatPadding = null;
    private boolean mClipToPadding = true;
    /**
     * Total item count reported by the server or local provider; 0 makes hasNextPage false
     * whenever mUseNumberOfAllItems is on, because any item count is at least 0.
     */
    private int mNumberOfAllItems;
    protected int mLastOffset;
    private String imageFileFormat = null;
    /**
     * True by default, so even a single-row horizontal list uses a horizontal GridLayoutManager;
     * only when cleared and the column count is 1 does initHorizontalLayoutManager use a
     * LinearLayoutManager.
     */
    private boolean useLegacyHorizontalLayoutManager = true;

    private boolean mPaginationEnabled = true;
    /**
     * Pixel offsets that the custom snap helpers add to each snap distance, except when snapping
     * to the first or last item.
     */
    private int horizontalSnapDistanceOffset = 0;
    private int verticalSnapDistanceOffset = 0;
    private boolean mIncludeEdge = true;

    /**
     * Guards against adding lastItemDecoration twice; addLastItemDecoration and
     * removeLastItemDecoration keep it in step with the RecyclerView.
     */
    private boolean decorationIsAdded = false;
    private boolean mRefreshFromParent = true;
    private OnScrolledListener onScrolledListener;

    private String mSyncWithLocalData = null;

    /**
     * Elapsed-realtime timestamp of the last accepted click, used by onClick for a one-second
     * debounce.
     */
    private long mLastClickTime;

    /**
     * Columns used on normal screens; on large screens initVerticalLayoutManager overwrites it
     * with mTabletSpanCount, which then also drives getPageSize and the spacing decoration.
     */
    private int mColumnCount = 1;
    private int mTabletSpanCount = 1;
    private String mOrientation = null;
    private int mSkipSpacingEnd = 0;
    /**
     * Items at the head of the first page, such as a header, that buildAndShowContent subtracts
     * from the counts used by the visibility checks in removeItemsIfNeeded.
     */
    private int ignoredByPagingItemsCount = 0;

    private int mSpacing = 0;
    private int mHorizontalSpacing = 0;
    private int mVerticalSpacing = 0;
    /**
     * Reentrancy guard while visible Renderables are collected after scrolling goes idle.
     */
    private boolean mGetVisibleViewsInProgress;
    /**
     * Created lazily by disableHandlingUserInteractions and reused, so enabling and disabling add
     * and remove the same listener instance.
     */
    private RecyclerView.OnItemTouchListener disabler;
    private int mSkipSpacingStart = 0;

    //region Pagination

    private boolean evaluateVisibilityConditions(boolean hasResults, boolean showOnLastPage, String visibility) {
        // Decides whether an item with a visibility property stays. For single tokens the checks
        // reduce to: "ifSinglePage" returns the negation of showOnLastPage, "!ifSinglePage"
        // returns it unchanged, "ifEmptyResults" returns !hasResults and "!ifEmptyResults" returns
        // hasResults. Because the plain tokens are substrings of the negated ones, the negated
        // forms are detected first and then excluded from the plain tests. Example:
        // "ifEmptyResults" with hasResults false keeps the item, and "ifSinglePage" with
        // showOnLastPage true drops it.
        boolean inverseSection = visibility.contains("!ifSinglePage");
        boolean inverseHidden = visibility.contains("!ifEmptyResults");
        boolean expectedSection = visibility.contains("ifEmptyResults") && !inverseHidden;
        boolean expectedHidden = visibility.contains("ifSinglePage") && !inverseSection;

        // Without the negated single-page token the second argument is replaced: inverted for
        // "ifSinglePage", forced to true otherwise, so only "!ifSinglePage" passes it through
        // unchanged.
        if (!inverseSection) {
            if (expectedHidden) showOnLastPage = !showOnLastPage;
            else showOnLastPage = true;
        }

        // The results tokens then narrow the outcome: "!ifEmptyResults" requires results,
        // "ifEmptyResults" requires none, and with neither the value from the first step is
        // returned as it stands.
        if (inverseHidden) {
            showOnLastPage = showOnLastPage && hasResults;
        } else {
            if (!expectedSection) return showOnLastPage;
            showOnLastPage = showOnLastPage && !hasResults;
        }

        return showOnLastPage;
    }

    /**
     * Each add helper copies one container-level setting into a cell's data map and skips empty or
     * unset values so the key stays absent; getCellItems checks containsKey before calling most of
     * them so that values supplied by a substructure are kept.
     */
    private void addStructureCustomScheme(HashMap<String, Object> data) {
        if (!TextUtils.isEmpty(getStructureCustomScheme())) {
            data.put("structureref", getStructureCustomScheme());
        }
    }

    private void addClickUrl(HashMap<String, Object> data) {
        if (!TextUtils.isEmpty(getClickUrl())) {
            data.put("clickUrl", getClickUrl());
        }
    }

    private void addHasBack(HashMap<String, Object> data) {
        if (!TextUtils.isEmpty(getHasBack())) {
            data.put("hasBack", getHasBack());
        }
    }

    private void addNavArgs(HashMap<String, Object> data) {
        // Reads navArgs from this view's own structure JSON; the value is a JSON string that is
        // parsed into a map, whereas addContainerBundle takes the JSON text of the element itself.
        JsonElement jsonElement = Utils.getJsonElementByPath(getRenderDelegate().getJson(), "data.customProperties.navArgs");
        if (jsonElement == null) return;

        String navArgs = jsonElement.getAsString();
        data.put("navArgs", Utils.parseJsonToMap(navArgs));
    }

    private void addSectionsVisibility(HashMap<String, Object> data){
        if (!TextUtils.isEmpty(sections)) {
            data.put("sections", sections);
        }
    }

    private void addStructureQueryParams(HashMap<String, Object> data) {
        if (getStructureQueryParams() != null && !getStructureQueryParams().isEmpty()) {
            data.put("structureQueryParams", getStructureQueryParams());
        }
    }

    private void addRootStructureName(HashMap<String, Object> data) {
        if (getRootStructureName() != null && !getRootStructureName().isEmpty()) {
            data.put("structureRoot", getRootStructureName());
        }
    }

    private void addCardUseCompatPadding(HashMap<String, Object> data) {
        if (mCardUseCompatPadding != null) {
            data.put("cardUseCompatPadding", mCardUseCompatPadding);
        }
    }

    private void addSearchQuery(RenderableActivity renderableActivity, HashMap<String, String> params) {
        String query = renderableActivity.getQueryValue();
        if (query != null) {
            params.put("query", query);
        }
    }

    /**
     * Hook for subclasses to add request parameters; fetchItems calls it after offset, limit,
     * search query and custom service parameters are in place. The base version adds nothing.
     */
    public void addCustomQueryParams(HashMap<String, String> params) {

    }

    public boolean hasNextPage() {
        // Example with the total in use: 50 items reported, 20 in the layout manager and
        // mLastOffset 20 gives true; once the manager holds 50, false. Without the total, a last
        // page of 20 with a page size of 20 gives true, and a page of 12 gives false.
        if (mUseNumberOfAllItems) {
            return mLayoutManager.getItemCount() >= mNumberOfAllItems ? false : mLastOffset < mNumberOfAllItems;
        }
        return mLastFetchResultSize >= getPageSize();
    }

    public int getPageSize() {
        // The size depends only on the column count, so a tablet span count that replaced
        // mColumnCount also changes it; fetchItems sends it as limit.
        return Utils.getPaginationSize(mColumnCount);
    }

    public boolean shouldFetchNextPage(int totalItemCount, int visibleItemCount) {
        // Callers pass the index after the last visible item as visibleItemCount, so equality with
        // totalItemCount means the last item is on screen; for example first visible 15, 5 visible
        // and 20 total triggers a fetch.
        return !mPaginationInProgress && visibleItemCount == (totalItemCount) && hasNextPage();
    }

    public APIManager.ApiManagerCallback getPaginationApiCallback() {
        // Builds the callback for a page request. Touch is re-enabled and lazy views are asked to
        // render before anything else, so this happens for canceled and failed calls as well; a
        // canceled call then stops without touching the items.
        return (call, params, response, error, statusCode) -> {
            enableHandlingUserInteractions();
            EventBus.getDefault().post(new RenderLazyViewsEvent());
            if (call != null && call.isCanceled()) return;

            if (response != null && error == null && HttpStatus.isSuccess(statusCode)) {
                JsonObject json = Utils.toJsonObject(response);
                ArrayList<RenderableRecyclerViewAdapter.CellItem> cellItems;
                // Without conversion the response is read as a structure with its own substructure
                // array; with conversion only the first substructure's data is used, after
                // convertItemsToEntries rewrites its items under mPathToEntries so
                // getDefaultCellItems can find them there.
                if (!shouldConvertRawResponseOfPages) {
                    cellItems = getCellItems(json);
                } else {
                    JsonElement firstSubstructure = Utils.getJsonElementByPath(json, String.format("%s.0", "substructure"));
                    getRenderDelegate().convertItemsToEntries(firstSubstructure.getAsJsonObject().get("data").getAsJsonObject(), mPathToEntries);
                    cellItems = getCellItems(firstSubstructure.getAsJsonObject());
                }
                // The header cell is skipped for later pages by passing false, while zebra styling
                // and cell-prefixed custom properties are still applied to the new cells.
                appendExtraData(json, cellItems, false);
                mLastFetchResultSize = cellItems.size();
                // The offset advances by the cells actually built, so offset 20 plus a page of 18
                // gives 38 for the next request.
                mLastOffset += mLastFetchResultSize;
                appendItems(cellItems, false);
            }
            hideProgressIndicator();
            mPaginationInProgress = false;
            // A failed or empty page stops here, so no further page is requested automatically
            // after it.
            if (response == null || error != null || !HttpStatus.isSuccess(statusCode) || mLastFetchResultSize == 0) return;
            // Once the appended items are laid out, paging is checked again, because a short page
            // can leave the end of the list visible without any scroll event to trigger the next
            // fetch; the listener removes itself so it runs once per page.
            mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onScrollPaging(getFirstVisibleItemPosition(), getVisibleItemCount(), mLayoutManager.getItemCount());
                }
            });
        };
    }

    public void fetchItems(int offset) {
        // Requests the page that starts at offset. The structure path is this view's root
        // structure name or, if empty, the activity's, joined with this structure's id whenever
        // the two differ.
        removeItemDecoration(mBackgroundItemDecoration);

        String rootStructureName = getRootStructureName();
        String id = "";
        Activity containerActivity;

        if (getJson().has("id")) {
            id = getJson().get("id").getAsString();
        }

        containerActivity = getActivity(this);

        if (TextUtils.isEmpty(rootStructureName) && containerActivity instanceof RenderableActivity) {
            rootStructureName = ((RenderableActivity) containerActivity).getRootStructureName();
        }
        if (rootStructureName != null && !TextUtils.isEmpty(rootStructureName)
                && !TextUtils.isEmpty(id) && !rootStructureName.equals(id)) {
            rootStructureName = Utils.buildFragmentPath(rootStructureName, id);
        }

        String apiPath = null;
        // Parameters fall back from this view's query parameters to the activity's, then to the
        // service defaults; offset and limit are written into whichever map is used, and the
        // search query is added when the host is a RenderableActivity.
        HashMap<String, String> params = getQueryParameters();
        if (params == null && containerActivity instanceof RenderableActivity) {
            params = ((RenderableActivity) containerActivity).getQueryParameters();
        }

        String serviceName = "structure";
        if (params == null) {
            params = APIManager.getDefaultParamsForService(serviceName);
        }
        if (params != null) {
            params.put("offset", String.valueOf(offset));
            params.put("limit", String.valueOf(getPageSize()));
            if (containerActivity instanceof RenderableActivity) {
                addSearchQuery((RenderableActivity) containerActivity, params);
            }
            params = APIManager.getCustomParamsForService(serviceName, params);
        }
        addCustomQueryParams(params);

        // Check whether the url is Nitro api or third party
        URL url = DynamicRenderer.validateUrl(String.format("structureref://%s", rootStructureName));
        // Only URLs that DynamicRenderer.validateUrl returns are fetched. A structureref URL is
        // served by the structure service with host plus path as the API path; any other scheme
        // makes the host the vendor and leaves the service name and API path null.
        if (url == null) return;
        CodecHelper.logDebugFormatted("protocol %s", url.getProtocol());
        String vendorName = "structure";
        if (url.getProtocol().equals("structureref")) {
            apiPath = url.getHost() + url.getPath();
        } else {
            vendorName = url.getHost();
            serviceName = null;
        }
        // The indicator appears only while a paging request is flagged in flight, so other callers
        // of fetchItems load without it.
        if (showPaginationIndicator && mPaginationInProgress) {
            showProgressIndicator();
        }
        // Touch on the list stays blocked until the paging callback or appendItems re-enables it.
        if (disableScrollingOnPagination) {
            disableHandlingUserInteractions();
        }

        // getCallParams merges this view's query parameters into the map again, after defaults and
        // custom service values, so they win on equal keys.
        Object[] callParams = getCallParams(params, apiPath);
        // remove background item decoration if exists
        mRecyclerView.removeItemDecoration(mBackgroundItemDecoration);
        getAPIManager().performCall(vendorName, serviceName, getPaginationApiCallback(), callParams);
    }

    /**
     * performCall receives the API path, a true flag and the parameter map, in this order.
     */
    private Object[] getCallParams(HashMap<String, String> params, String apiPath) {
        if (getQueryParameters() != null && getQueryParameters().size() != 0) {
            params.putAll(getQueryParameters());
        }
        Object[] callParams = new Object[]{apiPath, true, params};
        return callParams;
    }

    public void appendItems(ArrayList<RenderableRecyclerViewAdapter.CellItem> values, boolean useAnimation) {
        // New pages are added only on top of existing content; when the adapter holds no items the
        // page is not added, but focus and touch handling are still refreshed.
        if (values == null || values.isEmpty()) return;

        if (mAdapter.getItemCount() > 0) {
            mAdapter.addValues(values, true, nextPageInsertionOffset, useAnimation);
        }

        updateFocus();
        enableHandlingUserInteractions();
    }

    private void enableHandlingUserInteractions() {
        mRecyclerView.removeOnItemTouchListener(disabler);
    }

    /**
     * Removing before adding keeps at most one registration of the disabler on the list.
     */
    private void disableHandlingUserInteractions() {
        if (disabler == null) {
            disabler = new RecyclerViewDisabler();
        }
        mRecyclerView.removeOnItemTouchListener(disabler);
        mRecyclerView.addOnItemTouchListener(disabler);
    }

    public void setExpandedItem(ArrayList<RenderableRecyclerViewAdapter.CellItem> values) {
        // Expands the item whose index arrives as the string expandItemPosition inside the
        // activity intent's "data" extra map. For position 2 in five items, item 2 is expanded and
        // items 1 and 2 get bottom separators; the last item gets no separator of its own, and
        // position 0 none above it.
        HashMap<String, Object> upperDataArgs = null;
        Activity containerActivity = getActivity(this);
        Intent intent = containerActivity.getIntent();
        if (intent.getExtras() != null) {
            upperDataArgs = (HashMap<String, Object>) intent.getExtras().get("data");
        }
        String expandItemPosition = (String) Utils.getValueOrDefault(upperDataArgs, "expandItemPosition", null);

        // Without a position in the extras the values are left untouched.
        if (TextUtils.isEmpty(expandItemPosition)) return;

        int position = Integer.parseInt(expandItemPosition);
        values.get(position).setExpanded(1);
        if(position < values.size() - 1){
            values.get(Integer.parseInt(expandItemPosition)).setBottomSeparatorVisible(true);
        }
        if(position > 0) {
            values.get(Integer.parseInt(expandItemPosition) - 1).setBottomSeparatorVisible(true);
        }
    }

    //endregion


    public RenderableRecyclerView(Context context) {
        super(context);
    }

    public RenderableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        // The render delegate comes first because later steps read its JSON; the adapter must
        // exist before it is attached and before initVerticalLayoutManager. The inflated layout
        // needs views with ids recycleView and progress_bar, where the progress bar may be absent.
        super.onFinishInflate();
        initDynamicRenderer();
        mRecyclerView = (FocusAwareRecyclerView) findViewById(R.id.recycleView);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        createAdapter();
        mAdapter.setHighlightedViewEnabled(hasHighlightedItem && getLocalProvider() == null);
        mRecyclerView.setAdapter(mAdapter);
        initVerticalLayoutManager();
        resetPaginationState();
    }

    public void resetPaginationState() {
        // Returns paging to the first-page state; mLastFetchResultSize keeps its previous value.
        mPaginationInProgress = false;
        mLastOffset = 0;
        mNumberOfAllItems = 0;
    }

    @Override
    public void onFinishRender() {
        // Runs after template attributes are applied, so spacing, padding, clipping and the first
        // and last item backgrounds set through the setters take effect here and not when they are
        // set.
        initSpacing();

        mBackgroundItemDecoration = new BackgroundItemDecoration(
                mFirstItemBackground,
                mFirstItemPaddingTop,
                mLastItemBackground,
                mLastItemPaddingBottom
        );
        mRecyclerView.addItemDecoration(mBackgroundItemDecoration);
    }

    public void initDynamicRenderer() {
        mRenderDelegate = new DynamicRenderer(this, getContext());
    }

    @Override
    public DynamicRenderer getRenderDelegate() {
        return mRenderDelegate;
    }

    public void createAdapter() {
        // The adapter starts with no values and uses whatever mListener holds at this moment;
        // later listener changes go through setOnClickListener.
        mAdapter = new RenderableRecyclerViewAdapter(null, mListener);
    }

    public void onScrollPaging(int startPosition, int visibleItemCount, int totalItemCount) {
        // Entry point for paging from the scroll listener and from the check after each page. The
        // in-progress flag is set before fetchItems so the progress indicator check there sees it.
        if (!mPaginationEnabled) return;

        if (totalItemCount == 0) return;

        if (shouldFetchNextPage(totalItemCount, startPosition + visibleItemCount)) {
            mPaginationInProgress = true;
            fetchItems(mLastOffset);
        }
    }

    public ArrayList<RenderableRecyclerViewAdapter.CellItem> convertToCellItems(ArrayList<HashMap<String, Object>> data) {
        // Wraps plain maps with the fixed cell type, for setData and the adapter's converter;
        // unlike the JSON paths it always adds root name, sections and compat padding, and it does
        // not skip items with empty data.
        ArrayList<RenderableRecyclerViewAdapter.CellItem> result = new ArrayList<>();

        for (HashMap<String, Object> itemValues : data) {
            RenderableRecyclerViewAdapter.CellItem cellItem = new RenderableRecyclerViewAdapter.CellItem(itemValues, mCellTypeName);
            addStructureCustomScheme(cellItem.getData());
            addClickUrl(cellItem.getData());
            addHasBack(cellItem.getData());
            addStructureQueryParams(cellItem.getData());
            addRootStructureName(cellItem.getData());
            addSectionsVisibility(cellItem.getData());
            addCardUseCompatPadding(cellItem.getData());
            result.add(cellItem);
        }
        return result;
    }

    @Override
    public ArrayList<RenderableRecyclerViewAdapter.CellItem> convert(ArrayList<HashMap<String, Object>> data) {
        return convertToCellItems(data);
    }

    public ArrayList<RenderableRecyclerViewAdapter.CellItem> getLocalValues(String localProvider) {
        // Local data is complete, so its size becomes the total and hasNextPage turns false once
        // all items are in the layout manager.
        ArrayList<RenderableRecyclerViewAdapter.CellItem> values = getCellItems(NitroApplication.instance.getApplicationManager().fetchLocalData(localProvider));
        mNumberOfAllItems = values.size();
        return values;
    }

    private ArrayList<RenderableRecyclerViewAdapter.CellItem> getCellItems(List<HashMap<String, Object>> data) {
        // Used for local provider data: items are skipped when no template name resolves or
        // hasData is false, and only scheme, click URL, back flag and query parameters are added.
        ArrayList<RenderableRecyclerViewAdapter.CellItem> result = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (HashMap<String, Object> itemValues : data) {
                String cellTemplateName = getCellTemplateName(itemValues);
                if (TextUtils.isEmpty(cellTemplateName)) continue;

                RenderableRecyclerViewAdapter.CellItem cellItem = new RenderableRecyclerViewAdapter.CellItem(itemValues, cellTemplateName);
                if (!cellItem.hasData()) continue;

                addStructureCustomScheme(cellItem.getData());
                addClickUrl(cellItem.getData());
                addHasBack(cellItem.getData());
                addStructureQueryParams(cellItem.getData());
                result.add(cellItem);
            }
        }
        return result;
    }

    private String getCellTemplateName(HashMap<String, Object> data) {
        // The application manager is asked even when a fixed type is set, but its answer is used
        // only when mCellTypeName is empty.
        String listCellTypeName = NitroApplication.instance.getApplicationManager().getListCellTypeName(data, mCellTypeName);
        return !TextUtils.isEmpty(mCellTypeName) ? mCellTypeName : listCellTypeName;
    }

    public String getCellTypeName() {
        return mCellTypeName;
    }

    @Override
    public void onAttachedToWindow() {
        // Event subscription happens only for views that render lazily on an event, so only those
        // receive RenderLazyViewsEvent.
        super.onAttachedToWindow();
        mAdapter.onRvAttachedToWindow(mRecyclerView);
        if (isLazyRenderOnEvent()) {
            Utils.registerSubscriber(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAdapter.onRvDetachedFromWindow(mRecyclerView);
        Utils.unregisterSubscriber(this);
    }

    /**
     * Bound to the main thread by the Subscribe annotation and forwarded to the Renderable
     * default, so the event posted by the paging callback reaches it there.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRenderLazyViewsEvent(RenderLazyViewsEvent event) {
        Renderable.super.onRenderLazyViewsEvent(event);
    }

    public ArrayList<RenderableRecyclerViewAdapter.CellItem> buildItems(JsonObject json) {
        // A local provider replaces the JSON as the source of cells; otherwise the total is read
        // from the JSON before its substructures are turned into cells. Syncing and extra data,
        // including the header cell, apply in both cases.
        ArrayList<RenderableRecyclerViewAdapter.CellItem> values;

        String localProvider = getLocalProvider();
        if (localProvider != null) {
            values = getLocalValues(localProvider);
        } else {
            setNumberOfAllItems(json);
            values = getCellItems(json);
        }

        if (mSyncWithLocalData != null) {
            syncWithLocalData(values, mSyncWithLocalData);
        }
        appendExtraData(json, values, true);
        return values;
    }

    public void setNumberOfAllItems(JsonObject json) {
        // Example: customProperties.numberOfAllItems 120 sets 120; without it the pagination map's
        // "total" is used, and a missing or non-integer total ends in the catch with 0, which
        // stops total-based paging.
        JsonElement numberOfItemsElement = Utils.getJsonElementByPath(json, "data.customProperties.numberOfAllItems");
        if (numberOfItemsElement != null) {
            mNumberOfAllItems = numberOfItemsElement.getAsInt();
        } else {
            try {
                Map<String, Object> pagination = Utils.parsePagination(json);
                mNumberOfAllItems = (int) pagination.get("total");
            } catch (Exception e) {
                mNumberOfAllItems = 0;
            }
        }
    }

    /**
     * Hook called from buildItems when setSyncWithLocalData gave a path; the base version leaves
     * the values as they are.
     */
    public void syncWithLocalData(ArrayList<RenderableRecyclerViewAdapter.CellItem> values, String syncWithLocalData) {
        // Override to implement own syncing
    }

    public void appendExtraData(JsonObject json, ArrayList<RenderableRecyclerViewAdapter.CellItem> values, boolean useHeader) {
        // A header cell goes first only when useHeader is set, at least one item exists and
        // cellHeader names the template; its data comes from headerData, parsed from a JSON
        // string.
        if (useHeader) {
            JsonElement headerTemplateElement = Utils.getJsonElementByPath(json, "data.customProperties.cellHeader");
            if (values.size() > 0 && headerTemplateElement != null) {
                JsonElement headerDataElement = Utils.getJsonElementByPath(json, "data.customProperties.headerData");
                HashMap<String, Object> headerDataMap = Utils.parseJsonToMap(headerDataElement.getAsString());
                values.add(0, new RenderableRecyclerViewAdapter.CellItem(headerDataMap, headerTemplateElement.getAsString()));
            }
        }
        // The key's presence alone, whatever its value, marks every cell with data for zebra
        // styling.
        if (Utils.getJsonElementByPath(json, "data.customProperties.zebraStyle") != null) {
            for (RenderableRecyclerViewAdapter.CellItem cellItem : values) {
                if (cellItem.getData() != null) {
                    cellItem.getData().put("zebraStyle", true);
                }
            }
        }
        JsonElement customPropertiesElement = Utils.getJsonElementByPath(json, "data.customProperties");
        if (customPropertiesElement != null) {
            HashMap<String, Object> customProperties = Utils.toHashMap((JsonObject) customPropertiesElement, true);
            // Reflection is on unless cellPropertyReflectionEnabled parses to false.
            boolean cellPropertyReflectionEnabled = Utils.parseBooleanString((String) customProperties.get("cellPropertyReflectionEnabled"), true);
            HashMap<String, Object> typedCustomProperties = null;
            for (RenderableRecyclerViewAdapter.CellItem cellItem : values) {
                if (cellItem.getData() == null) continue;

                for (Map.Entry<String, Object> entry : customProperties.entrySet()) {
                    if (!entry.getKey().toLowerCase().startsWith(CELL)) continue;
                    // Example: key "cellTitleColor" becomes "TitleColor" for invokeSetter and the
                    // adapter's property map, then "titleColor" in the cell data, where a value
                    // already present is kept.
                    String camelKey = entry.getKey().replace(CELL, "");
                    String stringValue = (String) entry.getValue();
                    if (cellPropertyReflectionEnabled) {
                        if (typedCustomProperties == null) {
                            typedCustomProperties = new HashMap<>();
                        }
                        typedCustomProperties.put(camelKey, stringValue);
                    }
                    Utils.invokeSetter(String.class, camelKey, cellItem, stringValue);
                    // Also store the value in the cell data under the key with a lower-case first letter
                    camelKey = camelKey.substring(0, 1).toLowerCase() + camelKey.substring(1);
                    if (!cellItem.getData().containsKey(camelKey)) {
                        cellItem.getData().put(camelKey, stringValue);
                    }
                }
            }
            // The adapter keeps the first property map it receives, so later pages do not replace
            // it; with no items the loop never builds one and null is passed.
            if (cellPropertyReflectionEnabled && mAdapter.getCellCustomProperties() == null) {
                mAdapter.setCellCustomProperties(typedCustomProperties);
            }
        }
    }

    public ArrayList<RenderableRecyclerViewAdapter.CellItem> getCellItems(JsonObject json) {
        // Turns each substructure of a structure into cells. A template with no internal name is
        // logged and the substructure dropped; a substructure without a template key is expanded
        // through getDefaultCellItems instead.
        ArrayList<RenderableRecyclerViewAdapter.CellItem> result = new ArrayList<>();

        JsonElement substructureElement = json.get("substructure");

        JsonArray substructures = substructureElement.getAsJsonArray();
        if (substructures.size() > 0) {
            for (JsonElement substructure : substructures) {
                JsonObject substructureJson = (JsonObject) substructure;
                JsonElement customPropertiesElement = Utils.getJsonElementByPath(substructureJson, "data.customProperties");
                JsonObject customProperties = (JsonObject) customPropertiesElement;

                if (substructureJson.has("template")) {
                    String internalTemplateName = getRenderDelegate().getInternalTemplateName(substructureJson.get("template").getAsString());
                    if (internalTemplateName == null) {
                        CodecHelper.logWarning("Template for cell '" + substructureJson.get("template").getAsString() + " not found");
                    }
                    else {
                        HashMap<String, Object> data;
                        // Substructures with children of their own are passed whole under "json"
                        // for the cell to render; leaf ones get their customProperties flattened
                        // to strings, plus "json" when lazyRenderingEnabled is true.
                        if(substructureJson.get("substructure") != null && substructureJson.get("substructure").getAsJsonArray().size() > 0){
                            data = new HashMap<String, Object>() {{
                                put("json", substructure);
                            }};
                        }else {
                            data = new HashMap<>();

                            if (customProperties != null) {
                                Set<Map.Entry<String, JsonElement>> entrySet = customProperties.entrySet();

                                for (Map.Entry<String, JsonElement> entry : entrySet) {
                                    data.put(entry.getKey(), entry.getValue().getAsString());
                                }

                                JsonElement lazyEnabled = Utils.getJsonElementByPath(customProperties, "lazyRenderingEnabled");

                                if (lazyEnabled != null && lazyEnabled.getAsBoolean()) {
                                    data.put("json", substructure);
                                }
                            }
                        }
                        RenderableRecyclerViewAdapter.CellItem cellItem = new RenderableRecyclerViewAdapter.CellItem(data, internalTemplateName);
                        cellItem.setCustomProperties(Utils.toHashMap(customProperties, false));

                        // Container keys are added only when the substructure did not supply them,
                        // so per-cell values win; compat padding is the exception and is always
                        // written when set.
                        if (cellItem.hasData()) {
                            if (!cellItem.getData().containsKey("clickUrl")) {
                                addClickUrl(cellItem.getData());
                            }
                            if (!cellItem.getData().containsKey("hasBack")) {
                                addHasBack(cellItem.getData());
                            }
                            if (!cellItem.getData().containsKey("structureQueryParams")) {
                                addStructureQueryParams(cellItem.getData());
                            }
                            if (!cellItem.getData().containsKey("structureRoot")) {
                                addRootStructureName(cellItem.getData());
                            }
                            if (!cellItem.getData().containsKey("structureref")) {
                                addStructureCustomScheme(cellItem.getData());
                            }
                            if (!cellItem.getData().containsKey("navArgs")) {
                                addNavArgs(cellItem.getData());
                            }
                            if (!cellItem.getData().containsKey("containerBundle")) {
                                addContainerBundle(cellItem.getData());
                            }
                            addCardUseCompatPadding(cellItem.getData());
                            result.add(cellItem);
                        }
                    }
                } else {
                    result.addAll(getDefaultCellItems(substructureJson, Utils.toHashMap(customProperties, false)));
                }
            }
        }
        else if (shouldRenderDefaultCellItemsIfEmptySubstructures) {
            // An empty substructure array falls back to reading entries from the structure itself,
            // unless that fallback was switched off through
            // setShouldRenderDefaultCellItemsIfEmptySubstructures.
            JsonElement customPropertiesElement = Utils.getJsonElementByPath(json, "data.customProperties");
            result.addAll(getDefaultCellItems(json, Utils.toHashMap((JsonObject) customPropertiesElement, false)));
        }

        return result;
    }

    private ArrayList<RenderableRecyclerViewAdapter.CellItem> getDefaultCellItems(JsonObject json, HashMap<String, Object> customProperties) {
        // Builds one cell per entry in the structure's entries array, or one cell for the whole
        // data object when there is no such array.
        ArrayList<RenderableRecyclerViewAdapter.CellItem> result = new ArrayList<>();

        String imageWidth = null, imageHeight = null;

        // Image size comes from customProperties only while default image sizing is on.
        if (customProperties != null && mUseDefaultImageSize) {
            imageWidth = (String) customProperties.get("imageWidth");
            imageHeight = (String) customProperties.get("imageHeight");
        }

        // Entries live at data.<mPathToEntries>; when absent, the whole data object becomes a
        // single cell in the else branch.
        JsonElement substructureElement = Utils.getJsonElementByPath(json, String.format("%s.%s", "data", mPathToEntries));

        JsonArray substructures = null;
        if (substructureElement != null) {
            substructures = substructureElement.getAsJsonArray();
        }

        int position = 0;
        boolean fetchFiltered = !TextUtils.isEmpty(preFilteringAttrKeyPath);

        if (substructures != null) {
            for (JsonElement element : substructures) {
                JsonObject substructure = (JsonObject) element;
                HashMap<String, Object> data = Utils.toHashMap(substructure, true);

                // Empty entries and entries that fail pre-filtering never become cells and do not
                // advance the position counter.
                if (data.isEmpty()) continue;

                if (fetchFiltered && !fitsPreFilteringCriteria(data)) continue;

                // Example: imageUrl "{width}x{height}.{suffix}" with width 120, height 80 and
                // format jpeg becomes the default scheme plus ":" followed by "120x80.jpeg",
                // stored as "image" while "imageUrl" is removed. A missing size falls back to
                // default_icon_size and keeps that value for later entries.
                if (data.containsKey("imageUrl") && mUseDefaultImageSize) {
                    String prefix = data.get("imageUrl").toString().startsWith("http") ? "" : NitroApplication.instance.getSettingsManager().getDefaultHttpScheme() + ":";
                    int defaultIconSize = getResources().getDimensionPixelSize(R.dimen.default_icon_size);
                    if (imageWidth == null) {
                        imageWidth = defaultIconSize + "";
                    }
                    if (imageHeight == null) {
                        imageHeight = defaultIconSize + "";
                    }

                    StringBuilder imageUrl = new StringBuilder(prefix)
                            .append(String.valueOf(data.get("imageUrl")).replace("{width}", imageWidth).replace("{height}", imageHeight)
                            .replace("{suffix}", getImageFileFormat()));

                    data.put("image", imageUrl.toString());
                    data.remove("imageUrl");
                }
                // The position counts entries that passed the empty and filter checks, even ones
                // later dropped for lacking a template name.
                data.put("position", position++);
                addStructureCustomScheme(data);
                addClickUrl(data);
                addHasBack(data);
                addStructureQueryParams(data);
                addSectionsVisibility(data);
                addCardUseCompatPadding(data);
                addNavArgs(data);
                addContainerBundle(data);
                String cellTemplateName = getCellTemplateName(data);

                // Entries with no resolvable template name are dropped.
                if (!TextUtils.isEmpty(cellTemplateName)) {
                    RenderableRecyclerViewAdapter.CellItem cellItem = new RenderableRecyclerViewAdapter.CellItem(data, cellTemplateName);
                    cellItem.setCustomProperties(customProperties);
                    result.add(cellItem);
                }
            }
        } else {
            // The single-cell fallback is added even when no template name resolves for it.
            HashMap<String, Object> data = Utils.toHashMap((JsonObject) Utils.getJsonElementByPath(json, "data"), true);
            addStructureCustomScheme(data);
            addClickUrl(data);
            addHasBack(data);
            addStructureQueryParams(data);
            addSectionsVisibility(data);
            addCardUseCompatPadding(data);
            addNavArgs(data);
            addContainerBundle(data);
            RenderableRecyclerViewAdapter.CellItem cellItem = new RenderableRecyclerViewAdapter.CellItem(data, getCellTemplateName(data));
            cellItem.setCustomProperties(customProperties);
            result.add(cellItem);
        }
        return result;
    }

    public void addContainerBundle(HashMap<String, Object> data) {
        // Unlike navArgs, containerBundle is taken as the JSON text of the element itself and then
        // parsed into a map.
        JsonElement jsonElement = Utils.getJsonElementByPath(getRenderDelegate().getJson(), String.format("%s.%s.%s", "data", "customProperties", "containerBundle"));
        if (jsonElement == null) return;
        String containerBundle = jsonElement.toString();
        data.put("containerBundle", Utils.parseJsonToMap(containerBundle));

    }

    private boolean fitsPreFilteringCriteria(HashMap data) {
        // Without an array path the entry itself is tested. With one, the value at that path must
        // be a List, and the first element that validates decides: true unless that element is
        // null; no match gives false.
        if (TextUtils.isEmpty(preFilteringPathToArray)) {
            return validateEntry(data);
        } else {
            Object substructures = Utils.getValueByPath(preFilteringPathToArray, data);
            if (!(substructures instanceof List)) return false;
            for (HashMap entry : (List<HashMap>) substructures) {
                if (validateEntry(entry)) return entry != null;
            }
            return false;
        }
    }

    private boolean validateEntry(HashMap item) {
        // An operator predicate takes precedence; otherwise the value at attrKeyPath must equal
        // the expected value, with two nulls counting as equal.
        if (preFilteringPredicate != null) {
            return preFilteringPredicate.test(item);
        } else {
            return Objects.equals(Utils.getValueByPath(preFilteringAttrKeyPath, item), preFilteringAttrExpectedValue);
        }
    }

    private void initVerticalLayoutManager() {
        // Large and extra-large screen layouts replace mColumnCount with the tablet span count
        // before choosing between a linear list and a grid.
        if ((NitroApplication.instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            mColumnCount = mTabletSpanCount;
        }

        // The scroll listener that drives paging and idle events is attached here; removing it
        // first keeps it from being added twice when the manager is rebuilt.
        if (mColumnCount <= 1) {
            mLayoutManager = new NitroLinearLayoutManager(getContext());
            mRecyclerView.removeOnScrollListener(mRecyclerViewOnScrollListener);
            mRecyclerView.addOnScrollListener(mRecyclerViewOnScrollListener);
        } else {
            mLayoutManager = new NitroGridLayoutManager(getContext(), mColumnCount);
            setupSpanSizeLookup();
        }

        // Extra space and prefetch count are applied again because every rebuild creates a fresh
        // layout manager.
        setupExtraLayoutSpace();
        setupInitialPrefetchItemCount();

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Without a progress bar the list keeps its layout params; otherwise the list sits above
        // the bar, which is pinned bottom-center.
        if (mProgressBar == null) return;
        // Setup progress view
        LayoutParams mRecyclerViewLayoutParams = new LayoutParams(mRecyclerView.getLayoutParams());
        LayoutParams mProgressBarLayoutParams = new LayoutParams(mProgressBar.getLayoutParams());

        mProgressBarLayoutParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);

        mRecyclerViewLayoutParams.addRule(ABOVE, R.id.progress_bar);
        mProgressBarLayoutParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        mRecyclerView.setLayoutParams(mRecyclerViewLayoutParams);
        mProgressBar.setLayoutParams(mProgressBarLayoutParams);
    }

    private void applyOrientation() {
        // Every setter that affects layout calls this, so the layout manager is rebuilt from
        // scratch each time; an empty orientation means vertical.
        if (TextUtils.isEmpty(mOrientation)) {
            initVerticalLayoutManager();
            return;
        }

        // Example: "sensor" stays "sensor" and "Horizontal" becomes "horizontal", while
        // "verticalList" becomes "vertical_list" and falls to the vertical default.
        switch (mOrientation.replaceAll("([a-z])([A-Z]+)", "$1_$2").toLowerCase()) {
            case ORIENTATION_VERTICAL:
                initVerticalLayoutManager();
                break;
            case ORIENTATION_HORIZONTAL:
                initHorizontalLayoutManager();
                break;
            case ORIENTATION_SENSOR:
                initSensorOrientation();
                break;
            default:
                initVerticalLayoutManager();
        }
    }

    private void initSensorOrientation() {
        // Uses the current RenderableActivity's orientation at call time; portrait gives vertical,
        // anything else, including -1 when there is no current activity, gives horizontal.
        if ((NitroApplication.getCurrentRenderableActivity() == null ? -1
                : NitroApplication.getCurrentRenderableActivity().getResources().getConfiguration().orientation)
                == Configuration.ORIENTATION_PORTRAIT) {
            initVerticalLayoutManager();
        } else {
            initHorizontalLayoutManager();
        }
    }

    private void initHorizontalLayoutManager() {
        // Unlike the vertical setup, the tablet span count goes into a local variable, so
        // mColumnCount keeps its configured value.
        int columnCount = mColumnCount;

        if ((NitroApplication.instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            columnCount = mTabletSpanCount;
        }

        // Columns become rows of a horizontal grid, so two columns give two rows that scroll
        // sideways.
        if (columnCount != 1 || useLegacyHorizontalLayoutManager) {
            mLayoutManager = new GridLayoutManager(getContext(), columnCount,
                    GridLayoutManager.HORIZONTAL, false);
        } else {
            mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        }

        setupExtraLayoutSpace();
        setupInitialPrefetchItemCount();

        mRecyclerView.setLayoutManager(mLayoutManager);

        // The list ends where the progress bar starts, and the bar is pinned at the end edge,
        // vertically centered, with no margins.
        if (mProgressBar == null) return;
        // Setup progress view
        LayoutParams mRecyclerViewLayoutParams = new LayoutParams(mRecyclerView.getLayoutParams());
        LayoutParams mProgressBarLayoutParams = new LayoutParams(mProgressBar.getLayoutParams());

        mRecyclerViewLayoutParams.addRule(START_OF, R.id.progress_bar);
        mRecyclerViewLayoutParams.addRule(CENTER_VERTICAL);
        mProgressBarLayoutParams.addRule(ALIGN_PARENT_END);
        mProgressBarLayoutParams.addRule(CENTER_VERTICAL);
        mProgressBarLayoutParams.setMargins(0, 0, 0, 0);

        mRecyclerView.setLayoutParams(mRecyclerViewLayoutParams);
        mProgressBar.setLayoutParams(mProgressBarLayoutParams);
    }

    private void initSpacing() {
        // The spacing decoration is added only when some spacing is set. For padding, mPadding
        // 16px and mPaddingTop 8px give 8 at the top and 16 on the other sides; left and right map
        // to start and end.
        if (hasSpacing()) {
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(mColumnCount, getVerticalSpacing(),
                    getHorizontalSpacing(), mIncludeEdge, mSkipSpacingStart, mSkipSpacingEnd));
        }
        int paddingStart = getPadding(mPaddingLeft, mPadding);
        int paddingEnd = getPadding(mPaddingRight, mPadding);
        int paddingTop = getPadding(mPaddingTop, mPadding);
        int paddingBottom = getPadding(mPaddingBottom, mPadding);

        mRecyclerView.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
        mRecyclerView.setClipToPadding(mClipToPadding);
    }

    private int getPadding(int paddingDirection, int padding) {
        return paddingDirection == 0 ? padding : paddingDirection;
    }

    private GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        // Lets cells span several columns when their customProperties hold an integer spanSize
        // string such as "2"; missing values, non-integers and an adapter without values give 1.
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mAdapter.mValues == null) return 1;

                HashMap<String, Object> customProperties = mAdapter.mValues.get(position).getCustomProperties();
                if (customProperties == null) return 1;

                Object spanSizeValue = customProperties.get("spanSize");
                if (Utils.isIntegerString(spanSizeValue)) {
                    return Integer.parseInt(spanSizeValue.toString());
                } else {
                    return 1;
                }
            }
        };
    }

    private int getHorizontalSpacing() {
        // Horizontal spacing defaults to twice the base spacing: setSpacing("8") gives 8dp in
        // pixels vertically and 16dp in pixels horizontally unless the specific setters override
        // them.
        return mHorizontalSpacing > 0 ? mHorizontalSpacing : mSpacing * 2;
    }

    private int getVerticalSpacing() {
        return mVerticalSpacing > 0 ? mVerticalSpacing : mSpacing;
    }

    private boolean hasSpacing() {
        return mSpacing > 0 || mHorizontalSpacing > 0 || mVerticalSpacing > 0;
    }

    private void setupExtraLayoutSpace() {
        if (mLayoutManager instanceof ExtraSpacedLayoutManager) {
            ((ExtraSpacedLayoutManager) mLayoutManager).setExtraSpace(extraLayoutSpace);
        }
    }

    public void setupInitialPrefetchItemCount() {
        // A count of 0 means unset and leaves the manager's default; grid managers also pass the
        // LinearLayoutManager check.
        if (initialPrefetchItemCount == 0) return;

        if (mLayoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) mLayoutManager).setInitialPrefetchItemCount(initialPrefetchItemCount);
        }
    }

    private void setupSpanSizeLookup() {
        // Different span sizes apply only to a grid with more than one column and the flag on;
        // called on each vertical rebuild and when the flag changes.
        if (mLayoutManager instanceof GridLayoutManager && mColumnCount > 1 && mSupportDifferentSpanSize) {
            ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(createSpanSizeLookup());
        }
    }

    public void changeLastItemDecorationHeight(int newHeight) {
        // Works on the kept decoration object even while it is detached; without one it does
        // nothing.
        if (lastItemDecoration != null) {
            lastItemDecoration.setMarginVertical(newHeight);
        }
    }

    public void addLastItemDecoration(int normalMargin) {
        // Created once with the given margin; later calls while it is attached are ignored,
        // including a different margin.
        if (!decorationIsAdded) {
            lastItemDecoration = new LastItemDecoration(normalMargin);
            mRecyclerView.addItemDecoration(lastItemDecoration);
            decorationIsAdded = true;
        }
    }

    public void removeLastItemDecoration() {
        if (decorationIsAdded && lastItemDecoration != null) {
            mRecyclerView.removeItemDecoration(lastItemDecoration);
            decorationIsAdded = false;
        }
    }

    public void removeItemDecoration(RecyclerView.ItemDecoration decoration) {
        // Both helpers check membership first, so decorations are not removed when absent or added
        // twice.
        if (decoration != null && hasDecoration(decoration)) {
            mRecyclerView.removeItemDecoration(decoration);
        }
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        if(decoration != null && !hasDecoration(decoration)){
            mRecyclerView.addItemDecoration(decoration);
        }
    }

    /**
     * Linear scan comparing each attached decoration with equals.
     */
    private boolean hasDecoration(RecyclerView.ItemDecoration decoration) {
        boolean hasDecor = false;

        for (int i = 0; i < mRecyclerView.getItemDecorationCount(); i++) {
            if (decoration.equals(mRecyclerView.getItemDecorationAt(i))) {
                hasDecor = true;
                break;
            }
        }

        return hasDecor;
    }

    public void initListMargins(int margin) {
        // The margin is passed as given, with 0 as the second value; no dp conversion happens
        // here.
        mRecyclerView.addItemDecoration(new EdgeItemsDecoration(margin, 0));
    }

    public void buildAndShowContent(Object json, boolean showOnTop) {
        // The json argument is only checked for null; cells are built from the render delegate's
        // stored JSON, which setJson and rerender fill first. showOnTop reaches handleEmptyView as
        // its animation flag.
        if (json == null) return;
        ArrayList<RenderableRecyclerViewAdapter.CellItem> items = buildItems(getRenderDelegate().getJson());
        // The counts without ignored items feed only the checks in removeItemsIfNeeded, which then
        // replaces both with the final list size; for example 21 items with one ignored header
        // give 20 for the checks.
        mLastOffset = items.size() - ignoredByPagingItemsCount;
        mLastFetchResultSize = items.size() - ignoredByPagingItemsCount;
        removeItemsIfNeeded(items);
        handleEmptyView(items, showOnTop);
    }

    private void removeItemsIfNeeded(ArrayList<RenderableRecyclerViewAdapter.CellItem> items) {
        // Drops cells whose visibility property evaluates false. The first argument passed is
        // whether the page had results and the second whether more pages follow, so "ifSinglePage"
        // keeps an item only when there is no next page.
        Iterator<RenderableRecyclerViewAdapter.CellItem> it = items.iterator();

        int elementsNumber = mLastFetchResultSize;
        boolean showOnLastPage = elementsNumber > 0;
        boolean hasNext = hasNextPage();

        while(it.hasNext()) {
            RenderableRecyclerViewAdapter.CellItem cellItem = it.next();

            HashMap<String, Object> customProperties = cellItem.getCustomProperties();
            if (customProperties == null) continue;

            String visibility = (String)customProperties.get("visibility");
            if (!TextUtils.isEmpty(visibility)){
                if(!(evaluateVisibilityConditions(showOnLastPage, hasNext, visibility))) {
                    it.remove();
                }
            }
        }
        // After removal, offset and last-page size match the cells actually kept, so the next page
        // starts right after them.
        mLastOffset = items.size();
        mLastFetchResultSize = items.size();
    }

    public void handleEmptyView(ArrayList<RenderableRecyclerViewAdapter.CellItem> values, boolean useAnimation) {
        // Non-empty values replace the empty view with the list and re-enable touch before the
        // adapter gets them.
        if (!isCellItemsEmpty(values)) {
            showEmptyView(false);
            showRefreshView(true);
            enableHandlingUserInteractions();
            setValues(values, useAnimation);
            return;
        }

        // An empty result with an emptyStructure reloads that structure through the parent, or
        // through this view when refresh from parent is off; without a Renderable parent nothing
        // is loaded, shown or hidden.
        String emptyStructureName = getEmptyStructure();
        Renderable refreshDelegate = mRefreshFromParent && getParent() instanceof Renderable ? (Renderable) getParent() : this;

        if (!TextUtils.isEmpty(emptyStructureName)) {
            if (getParent() instanceof Renderable) {
                refreshDelegate.getRenderDelegate().refreshWithURL(emptyStructureName, true, true, result -> { });
            }
        } else {
            // Placeholder cells stand in for content and block touch until a later non-empty
            // result or page re-enables it.
            if (shouldRenderPlaceholders()) {
                values = getPlaceholders();
                showEmptyView(false);
                showRefreshView(true);
                disableHandlingUserInteractions();
                setValues(values, useAnimation);
            } else {
                showEmptyView(true);
                showRefreshView(false);
            }
        }
    }

    private boolean shouldRenderPlaceholders() {
        return !TextUtils.isEmpty(placeholderLayoutName);
    }

    private String getEmptyStructure() {
        // Reads customProperties.emptyStructure from this view's JSON; null when missing.
        JsonElement emptyStructureElement = Utils.getJsonElementByPath(getRenderDelegate().getJson(),
                String.format("%s.%s.emptyStructure", "data", "customProperties"));
        if (emptyStructureElement != null) {
            return emptyStructureElement.getAsString();
        }
        return null;
    }

    private JsonObject getEmptyPaddings() {
        // emptyPaddings holds a JSON string with optional start, end, top and bottom values,
        // parsed by Gson into an object.
        JsonElement emptyPaddingsElement = Utils.getJsonElementByPath(getRenderDelegate().getJson(),
                String.format("%s.%s.emptyPaddings", "data", "customProperties"));
        if (emptyPaddingsElement != null) {
            return new Gson().fromJson(emptyPaddingsElement.getAsString(), JsonObject.class);
        }
        return null;
    }

    @Override
    public View getEmptyView() {
        return findViewById(android.R.id.empty);
    }

    @Override
    public String getEmptyViewText() {
        // Custom empty text is looked up by name through localization; otherwise the Refreshable
        // default applies.
        JsonElement emptyViewTextElement = Utils.getJsonElementByPath(getRenderDelegate().getJson(),
                String.format("%s.%s.%s", "data", "customProperties", "emptyViewText"));
        if (emptyViewTextElement != null) {
            return LocalizationManager.getInstance().getTranslatedStringByName(emptyViewTextElement.getAsString());
        }
        return Refreshable.super.getEmptyViewText();
    }

    @Override
    public View getRefreshView() {
        return this;
    }

    @Override
    public void showEmptyView(boolean show) {
        // A ConstraintLayout empty view is shown or hidden and its tvEmpty child gets the text; a
        // DynamicTextView only gets text, with its visibility unchanged.
        View emptyView = getEmptyView();
        if (emptyView instanceof ConstraintLayout) {
            emptyView.setVisibility(Utils.toVisibility(show));
            ((DynamicTextView) emptyView.findViewById(R.id.tvEmpty)).setText(getEmptyViewText());
        } else if (emptyView instanceof DynamicTextView) {
            ((DynamicTextView) emptyView).setText(getEmptyViewText());
        }
        JsonObject emptyPaddings = getEmptyPaddings();
        // Paddings apply only under linear or grid managers. Start and end default to the empty
        // view's own paddings, top and bottom to dimens chosen by orientation; emptyPaddings
        // values are used as raw pixels.
        if (mLayoutManager instanceof LinearLayoutManager && emptyView != null) {
            boolean isHorizontal = ((LinearLayoutManager) mLayoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;
            int paddingStart = emptyPaddings != null && emptyPaddings.get("start") != null
                    ? emptyPaddings.get("start").getAsInt() : emptyView.getPaddingStart();
            int paddingEnd = emptyPaddings != null && emptyPaddings.get("end") != null
                    ? emptyPaddings.get("end").getAsInt() : emptyView.getPaddingEnd();
            int paddingTop = emptyPaddings != null && emptyPaddings.get("top") != null
                    ? emptyPaddings.get("top").getAsInt()
                    : getResources().getDimensionPixelSize(isHorizontal ? R.dimen.empty_recycler_view_padding_top_horizontal
                    : R.dimen.empty_recycler_view_padding_top_vertical);
            int paddingBottom = emptyPaddings != null && emptyPaddings.get("bottom") != null
                    ? emptyPaddings.get("bottom").getAsInt()
                    : getResources().getDimensionPixelSize(isHorizontal ? R.dimen.empty_recycler_view_padding_bottom_horizontal
                    : R.dimen.empty_recycler_view_padding_bottom_vertical);
            emptyView.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
        }
    }

    @Override
    public void showRefreshView(boolean show) {
        // Shows or hides only the RecyclerView; the progress bar and empty view keep their state.
        mRecyclerView.setVisibility(show ? VISIBLE : GONE);
    }

    private boolean isCellItemsEmpty(ArrayList<RenderableRecyclerViewAdapter.CellItem> values) {
        // A first cell carrying errorCode counts as an empty result, so error payloads take the
        // empty path.
        return values.isEmpty() || (values.get(0).getData() != null && values.get(0).getData().containsKey("errorCode"));
    }

    private ArrayList<RenderableRecyclerViewAdapter.CellItem> getPlaceholders() {
        // Example: cardsPerPage 3 inside a RenderableBlurredBackgroundHeaderList gives one
        // container cell plus up to three placeholders; placeholders are kept only when hasData
        // reports true and are marked for the common recycled view pool.
        ArrayList<RenderableRecyclerViewAdapter.CellItem> values = new ArrayList<>();
        if (getParent() instanceof RenderableBlurredBackgroundHeaderList) {
            values.add(new RenderableRecyclerViewAdapter.CellItem(new HashMap<>(), "renderable_cell_container"));
        }
        for (int i = 0; i < cardsPerPage; i++) {
            RenderableRecyclerViewAdapter.CellItem cellItem = new RenderableRecyclerViewAdapter.CellItem(new HashMap<>(), placeholderLayoutName);
            if(cellItem.hasData()) {
                cellItem.setCommonRecycledViewPool(true);
                values.add(cellItem);
            }
        }
        return values;
    }

    public void setValues(ArrayList<RenderableRecyclerViewAdapter.CellItem> newValues, boolean useAnimation) {
        // Highlighting is re-evaluated because the flag and local provider can change after
        // inflation; expansion from intent extras is applied before the values reach the adapter.
        mAdapter.setHighlightedViewEnabled(hasHighlightedItem && getLocalProvider() == null);
        setExpandedItem(newValues);
        mAdapter.addValues(newValues, useAnimation);

        // Fetches the next page right away from mLastOffset and clears the flag, so only the first
        // setValues after it is set triggers this.
        if (runPaginationAfterValuesSet) {
            disableHandlingUserInteractions();
            mPaginationInProgress = true;
            fetchItems(mLastOffset);
            runPaginationAfterValuesSet = false;
        }

        updateFocus();
    }

    @Override
    public void rerender(Object object) {
        // Stores the new JSON in the delegate and rebuilds with false as the animation flag;
        // unlike setJson it does not call setValuesFromJson.
        JsonObject json = Utils.toJsonObject(object);
        getRenderDelegate().setJson(json);
        buildAndShowContent(json, false);
    }

    private void updateFocus() {
        // Views are refocused only when focus handling is on and this list holds focus.
        if (isFocusHandlingEnabled() && isInFocus()) {
            mRecyclerView.updateViewsFocus();
        }
    }

    /**
     * This method sets RecyclerView's adapter again which leads to resetting its pool
     */
    public void resetAdapterState() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view, RenderableRecyclerViewAdapter.CellItem cellItem) {
        // Clicks within 1000 ms of the last accepted one are dropped, so clicks at 5000 and 5600
        // ms elapsed keep only the first. The timestamp updates before the other checks, so a
        // click stopped later still starts a new window.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
        mLastClickTime = SystemClock.elapsedRealtime();

        // A clickUrl in custom properties wins and is copied into data so the click handler and
        // tracking see it.
        String clickUrl = (String) Utils.getValueByPath("clickUrl", cellItem.getCustomProperties());
        if (TextUtils.isEmpty(clickUrl)) {
            clickUrl = (String) Utils.getValueByPath("clickUrl", cellItem.getData());
        } else {
            cellItem.getData().put("clickUrl", clickUrl);
        }

        if (view instanceof NotClickable) return;
        if (TextUtils.isEmpty(clickUrl)) return;
        if (!NitroApplication.instance.getApplicationManager().isItemClickable(cellItem.getData(), getContext()))
            return;
        HashMap<String, Object> args = new HashMap<>();
        HashMap<String, Object> data = cellItem.getData();
        // Custom properties join the click arguments only when data has both hideTitle and
        // hideSubtitle keys; data entries are put afterwards and override equal keys.
        boolean dataHasTitleAndSubtitleKeys = data != null && data.containsKey("hideTitle") && data.containsKey("hideSubtitle");
        if (dataHasTitleAndSubtitleKeys && cellItem.getCustomProperties() != null) {
            args.putAll(cellItem.getCustomProperties());
        }
        args.putAll(cellItem.getData());
        Library.handleClickUrl(getContext(), view, "clickUrl", args);

        // Tracking runs after navigation: a page view from trackingConfig, event tracking, click
        // tracking from custom properties (map or JSON string) when data has a customProperties
        // key, and an article event for trackingEventTitle.
        if (cellItem.getData().containsKey("trackingConfig")) {
            Renderable.publishPageViewFromMap(Utils.parseJsonToMap(String.valueOf(cellItem.getData().get("trackingConfig"))));
        }

        if (cellItem.getData().containsKey("eventTrackingConfig")) {
            Renderable.trackEventForKey(cellItem.getData(), "eventTrackingConfig");
        }

        if (cellItem.getData().containsKey("customProperties")) {
            HashMap<String, Object> customProperties = cellItem.getCustomProperties();
            if (customProperties != null && customProperties.containsKey("clickTrackingConfig")) {
                Object clickTrackingConfig = customProperties.get("clickTrackingConfig");
                if (clickTrackingConfig instanceof HashMap) {
                    Renderable.publishPageViewFromMap((HashMap) clickTrackingConfig);
                } else {
                    Renderable.publishPageViewFromMap(Utils.parseJsonToMap(String.valueOf(clickTrackingConfig)));
                }
            }
        }

        if(cellItem.getData().containsKey("trackingEventTitle")){
           Renderable.publishArticleEvent(cellItem.getData(), String.valueOf(cellItem.getData().get("trackingEventTitle")));
        }
    }

    @UsedByReflection
    public void setImageFileFormat(String format) {
        this.imageFileFormat = format;
    }

    private String getImageFileFormat() {
        // A per-view format overrides the client config value, whose fallback is "jpeg"; it fills
        // the {suffix} placeholder in image URLs.
        String globalImageFileFormat = NitroApplication.instance.getSettingsManager().getValueFromClientConfig("imageFileFormat", "jpeg");

        return this.imageFileFormat != null ? this.imageFileFormat : globalImageFileFormat;
    }

    @Override
    public void setFocusHandlingEnabled(String value) {
        // Mirrors the parsed flag into the RecyclerView so both agree.
        Renderable.super.setFocusHandlingEnabled(value);
        mRecyclerView.setFocusHandlingEnabled(isFocusHandlingEnabled());
    }

    @Override
    public void onCapturedFocus() {
        // Focus is recorded even when the list does not handle focus itself.
        setInFocus(true);
        if (!mRecyclerView.isFocusHandlingEnabled()) return;
        onNewFocusCaptured(mRecyclerView);
    }

    @Override
    public void lazyRender() {
        // Loads content only when the grandparent is not a FocusableContainer or currently holds
        // focus, requesting the URI built from root structure name and id with the structure
        // service's default parameters.
        if (!(getParent().getParent() instanceof FocusableContainer) || ((FocusableContainer) getParent().getParent()).isInFocus()) {
            HashMap<String, String> params = APIManager.getDefaultParamsForService("structure");
            String rootStructureName = getRootStructureName();
            String id = getStructureId();

            String refreshUri = Utils.buildFragmentUri(rootStructureName, id);
            refreshWithURL(refreshUri, true, false, true, !shouldRenderPlaceholders(), result -> { }, params);
        }
    }

    public void showProgressIndicator() {
        // Scrolls to the last cell before showing the bar, which the layout managers place after
        // the list.
        mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
        mProgressBar.setVisibility(VISIBLE);
    }

    public void hideProgressIndicator() {
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public void setJson(Object json) {
        // Stores the JSON and passes it to setValuesFromJson before building, then uses true as
        // the animation flag for handleEmptyView.
        getRenderDelegate().setJson(json);
        getRenderDelegate().setValuesFromJson(getRenderDelegate().getJson());
        buildAndShowContent(json, true);
    }

    @Override
    public void setVisibilityPercentageThreshold(String visibilityPercentageThreshold) {
        Renderable.super.setVisibilityPercentageThreshold(visibilityPercentageThreshold);
        this.mRecyclerView.setVisibilityPercentageThreshold(getVisibilityPercentageThreshold());
    }

    @Override
    public void render(String url, Renderable.RenderCallback callbackAfterFinishRender) {
        // Rendering here only finishes setup; the url and callback are not used.
        onFinishRender();
    }

    @UsedByReflection
    public void setDisableRecyclingOfTemplates(String cellTypes) {
        // Takes a comma list such as "cellA, cellB" with spaces removed. For each name whose
        // internal template and layout resource resolve, the pool capacity for the view type equal
        // to that layout id becomes 0; unresolved names are logged and skipped.
        if (TextUtils.isEmpty(cellTypes)) {
            return;
        }

        String[] templateNames = cellTypes.replaceAll(" ", "").split(",");

        for (String templateName : templateNames) {
            String internalTemplateName = getRenderDelegate().getInternalTemplateName(templateName);
            if (TextUtils.isEmpty(internalTemplateName)) {
                CodecHelper.logWarningFormatted("Internal template name is not found for template: %s", templateName);
                continue;
            }

            int layoutId = Utils.getLayoutResourceId(internalTemplateName);
            if (layoutId == 0) {
                CodecHelper.logWarningFormatted("Layout ID is not found for template: %s", internalTemplateName);
                continue;
            }
            mRecyclerView.getRecycledViewPool().setMaxRecycledViews(layoutId, 0);
        }
    }

    @UsedByReflection
    public void setPlaceholderLayoutName(String placeholderLayoutName) {
        this.placeholderLayoutName = placeholderLayoutName;
    }

    @UsedByReflection
    public void setPreFilteringCriteria(String criteria) {
        setPreFilteringCriteria(Utils.parseJsonToMap(criteria));
    }

    public void setPreFilteringCriteria(HashMap criteria) {
        // An empty map leaves the criteria as they were; keys missing from a later call also keep
        // their earlier values.
        if (Utils.isMapEmpty(criteria)) return;

        if (criteria.containsKey(PRE_FILTERING_PATH_TO_ARRAY)) {
            preFilteringPathToArray = String.valueOf(criteria.get(PRE_FILTERING_PATH_TO_ARRAY));
        }
        if (criteria.containsKey(PRE_FILTERING_ATTR_KEY_PATH)) {
            preFilteringAttrKeyPath = String.valueOf(criteria.get(PRE_FILTERING_ATTR_KEY_PATH));
        }
        // attrValueKey resolves against the hosting RenderableActivity's data only when the
        // context is one; a literal attrValue, checked after it, wins when both are given.
        if (criteria.containsKey(PRE_FILTERING_ATTR_VALUE_KEY)) {
            Context context = getContext();
            if (context instanceof RenderableActivity) {
                HashMap<String, Object> data = ((RenderableActivity) context).mData;
                preFilteringAttrExpectedValue = Utils.getValueByPath(String.valueOf(criteria.get(PRE_FILTERING_ATTR_VALUE_KEY)), data);
            }
        }
        if (criteria.containsKey(PRE_FILTERING_ATTR_VALUE)) {
            preFilteringAttrExpectedValue = criteria.get(PRE_FILTERING_ATTR_VALUE);
        }

        // Unknown operators leave the predicate as it was, so validateEntry falls back to plain
        // equality if none was ever set.
        if (criteria.containsKey(PRE_FILTERING_PREDICATE)) {
            switch (String.valueOf(criteria.get(PRE_FILTERING_PREDICATE))) {
                case "==":
                    preFilteringPredicate = this::attrValueEquals;
                    break;
                case "!=":
                    preFilteringPredicate = this::attrValueNotEquals;
                    break;
                case "<":
                    preFilteringPredicate = this::attrValueLessThan;
                    break;
                case ">":
                    preFilteringPredicate = this::attrValueGreaterThan;
                    break;
                case "<=":
                    preFilteringPredicate = this::attrValueLessOrEqual;
                    break;
                case ">=":
                    preFilteringPredicate = this::attrValueGreaterOrEqual;
                    break;
            }
        }
    }

    private boolean attrValueEquals(HashMap item) {
        return Objects.equals(Utils.getValueByPath(preFilteringAttrKeyPath, item), preFilteringAttrExpectedValue);
    }

    private boolean attrValueNotEquals(HashMap item) {
        return !Objects.equals(Utils.getValueByPath(preFilteringAttrKeyPath, item), preFilteringAttrExpectedValue);
    }

    private boolean attrValueLessThan(HashMap item) {
        // The ordering predicates compare the entry value with the expected one through compareTo;
        // a null value, incompatible types or any other exception make the entry fail. For example
        // value 3 against expected 5 passes < and fails >.
        boolean result = false;
        try {
            result = ((Comparable) Utils.getValueByPath(preFilteringAttrKeyPath, item)).compareTo(preFilteringAttrExpectedValue) < 0;
        } catch (Exception ignored) {
        }
        return result;
    }

    private boolean attrValueGreaterThan(HashMap item) {
        boolean result = false;
        try {
            result = ((Comparable) Utils.getValueByPath(preFilteringAttrKeyPath, item)).compareTo(preFilteringAttrExpectedValue) > 0;
        } catch (Exception ignored) {
        }
        return result;
    }

    private boolean attrValueGreaterOrEqual(HashMap item) {
        boolean result = false;
        try {
            result = ((Comparable) Utils.getValueByPath(preFilteringAttrKeyPath, item)).compareTo(preFilteringAttrExpectedValue) >= 0;
        } catch (Exception ignored) {
        }
        return result;
    }

    private boolean attrValueLessOrEqual(HashMap item) {
        boolean result = false;
        try {
            result = ((Comparable) Utils.getValueByPath(preFilteringAttrKeyPath, item)).compareTo(preFilteringAttrExpectedValue) <= 0;
        } catch (Exception ignored) {
        }
        return result;
    }

    @UsedByReflection
    public void setDisableScrollingOnPagination(String disableScrollingOnPagination) {
        // true is the fallback handed to the parser for this flag.
        setDisableScrollingOnPagination(Utils.parseBooleanString(disableScrollingOnPagination, true));
    }

    public void setDisableScrollingOnPagination(boolean disableScrollingOnPagination) {
        this.disableScrollingOnPagination = disableScrollingOnPagination;
    }

    @UsedByReflection
    public void setCardPerPage(String cardsPerPage) {
            // Parsed as a double, so fractional values are allowed, and the adapter gets the same
            // value; a non-numeric string throws NumberFormatException from Double.valueOf.
            this.cardsPerPage = Double.valueOf(cardsPerPage);
            ((RenderableRecyclerViewAdapter)mRecyclerView.getAdapter()).setCardsPerPage(this.cardsPerPage);

    }

    @UsedByReflection
    public void setHasStableIds(String hasStableIds) {
        mAdapter.setHasStableIds(Utils.parseBooleanString(hasStableIds, false));
    }

    @UsedByReflection
    public void setContainsLazyItems(String containsLazyItems) {
        ((RenderableRecyclerViewAdapter)mRecyclerView.getAdapter()).setContainsLazyItems(Boolean.valueOf(containsLazyItems));
    }

    @UsedByReflection
    public void setResizeItemViewEnabled(String resizeItemViewEnabled) {
        ((RenderableRecyclerViewAdapter)mRecyclerView.getAdapter()).setResizeItemViewEnabled(Boolean.valueOf(resizeItemViewEnabled));
    }

    @UsedByReflection
    public void setInitialPrefetchItemCount(String initialPrefetchItemCount) {
        // Applies at once to the current manager and again on each rebuild; non-integer strings
        // are ignored.
        if (Utils.isIntegerString(initialPrefetchItemCount)) {
            this.initialPrefetchItemCount = Integer.parseInt(initialPrefetchItemCount);
            setupInitialPrefetchItemCount();
        }
    }

    @UsedByReflection
    public void setUseDefaultImageSize(String useDefaultImageSize) {
        mUseDefaultImageSize = Utils.parseBooleanString(useDefaultImageSize, mUseDefaultImageSize);
    }

    @UsedByReflection
    public void setColumnCount(String columnCount) {
        // Rebuilds the layout manager at once; on large screens the tablet span count still
        // replaces it.
        setColumnCount(Integer.parseInt(columnCount));
    }

    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
        applyOrientation();
    }

    @UsedByReflection
    public void setIgnoredByPagingItemsCount(String itemsCount) {
        // Non-integer strings are logged and leave the count unchanged.
        if (Utils.isIntegerString(itemsCount)) {
            ignoredByPagingItemsCount = Integer.parseInt(itemsCount);
        } else {
            CodecHelper.logErrorFormatted("setIgnoredByPagingItemsCount is called with invalid value: %s", itemsCount);
        }
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        // Spacing setters take dp and store pixels.
        mHorizontalSpacing = Utils.dpToPx(horizontalSpacing);
    }

    @UsedByReflection
    public void setSkipSpacingEnd(String skipLastItemCountString) {
        // Non-integer strings are logged and leave the count unchanged; the value goes to the
        // spacing decoration created in onFinishRender.
        if (Utils.isIntegerString(skipLastItemCountString)) {
            mSkipSpacingEnd = Integer.parseInt(skipLastItemCountString);
        } else {
            CodecHelper.logErrorFormatted("setSkipSpacingEnd(...) is called with invalid value: %s",
                    skipLastItemCountString);
        }
    }

    @UsedByReflection
    public void setOrientation(String orientation) {
        // Stored and applied immediately; applyOrientation lists the accepted spellings.
        mOrientation = orientation;
        applyOrientation();
    }

    @UsedByReflection
    public void setSpacing(String spacing) {
        setSpacing(Integer.parseInt(spacing));
    }

    @Override
    public void setPadding(String padding) {
        // Base padding in pixels for every side not set individually.
        mPadding = Utils.dpToPx(Integer.parseInt(padding));
    }

    public void setSpacing(int spacing) {
        mSpacing = Utils.dpToPx(spacing);
    }

    public void setVerticalSpacing(int verticalSpacing) {
        mVerticalSpacing = Utils.dpToPx(verticalSpacing);
    }

    @UsedByReflection
    public void setHorizontalSpacing(String horizontalSpacing) {
        setHorizontalSpacing(Integer.parseInt(horizontalSpacing));
    }

    @UsedByReflection
    public void setVerticalSpacing(String verticalSpacing) {
        setVerticalSpacing(Integer.parseInt(verticalSpacing));
    }

    @UsedByReflection
    public void setSkipSpacingStart(String skipSpacingStartItemCount) {
        setSkipSpacingStart(Integer.parseInt(skipSpacingStartItemCount));
    }

    public void setSkipSpacingStart(int skipSpacingStartItemCount) {
        mSkipSpacingStart = skipSpacingStartItemCount;
    }

    @UsedByReflection
    public void setItemViewCacheSize(String itemViewCacheSize) {
        if (Utils.isIntegerString(itemViewCacheSize)) {
            mRecyclerView.setItemViewCacheSize(Integer.parseInt(itemViewCacheSize));
        }
    }

    public void setShowPaginationIndicator(boolean showPaginationIndicator) {
        this.showPaginationIndicator = showPaginationIndicator;
    }

    @UsedByReflection
    public void setShowPaginationIndicator(String showProgressIndicator) {
        setShowPaginationIndicator(Utils.parseBooleanString(showProgressIndicator, true));
    }

    @UsedByReflection
    public void setNestedScrollingEnabled(String enabled) {
        mRecyclerView.setNestedScrollingEnabled(Utils.parseBooleanString(enabled, mRecyclerView.isNestedScrollingEnabled()));
    }

    @Override
    @UsedByReflection
    public void setPaddingBottom(String paddingBottom) {
        mPaddingBottom = Utils.dpToPx(Integer.parseInt(paddingBottom));
    }

    @Override
    @UsedByReflection
    public void setPaddingTop(String paddingTop) {
        mPaddingTop = Utils.dpToPx(Integer.parseInt(paddingTop));
    }

    @Override
    @UsedByReflection
    public void setPaddingLeft(String paddingLeft) {
        mPaddingLeft = Utils.dpToPx(Integer.parseInt(paddingLeft));
    }

    @Override
    @UsedByReflection
    public void setPaddingRight(String paddingRight) {
        mPaddingRight = Utils.dpToPx(Integer.parseInt(paddingRight));
    }

    @UsedByReflection
    public void setHasHighlightedItem(String hasHighlightedItem) {
        setHasHighlightedItem(Utils.parseBooleanString(hasHighlightedItem, false));
    }

    public void setHasHighlightedItem(boolean hasHighlightedItem) {
        this.hasHighlightedItem = hasHighlightedItem;
    }

    @UsedByReflection
    public void setLayoutParams(String layoutParamsString) {
        // Width and height name static int constants of RelativeLayout.LayoutParams, as in
        // {"width":"MATCH_PARENT","height":"WRAP_CONTENT"}; both must resolve or the list keeps
        // its size.
        if (TextUtils.isEmpty(layoutParamsString)) return;
        HashMap layoutParamsMap = Utils.parseJsonToMap(layoutParamsString);
        Integer width = null;
        try {
            width = RelativeLayout.LayoutParams.class.getField((String) layoutParamsMap.get("width")).getInt(RelativeLayout.LayoutParams.class);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        Integer height = null;
        try {
            height = RelativeLayout.LayoutParams.class.getField((String) layoutParamsMap.get("height")).getInt(RelativeLayout.LayoutParams.class);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (width == null || height == null) return;
        ViewGroup.LayoutParams recyclerViewParams = mRecyclerView.getLayoutParams();
        recyclerViewParams.width = width;
        recyclerViewParams.height = height;
        mRecyclerView.setLayoutParams(recyclerViewParams);
    }

    @UsedByReflection
    public void setListMargin(String listMargin) {
        // Example: "12,24" gives 12 and 24 as the first and second values of EdgeItemsDecoration,
        // unconverted; an unparsable part stays 0 and is logged.
        String[] margins = listMargin.split(",");
        int[] parsedMargins = new int[2];
        for (int i = 0; i < margins.length; i++) {
            try {
                parsedMargins[i] = Integer.parseInt(margins[i]);
            } catch (NumberFormatException e) {
                CodecHelper.logWarning(e.getMessage());
            }
        }
        mRecyclerView.addItemDecoration(new EdgeItemsDecoration(parsedMargins[0], parsedMargins[1]));
    }

    public void setClipToPadding(String clipToPadding) {
        // Stored for initSpacing, so it applies at the end of rendering.
        mClipToPadding = Utils.parseBooleanString(clipToPadding, mClipToPadding);
    }

    public void setShouldRenderDefaultCellItemsIfEmptySubstructures(boolean shouldRenderDefaultCellItemsIfEmptySubstructures) {
        this.shouldRenderDefaultCellItemsIfEmptySubstructures = shouldRenderDefaultCellItemsIfEmptySubstructures;
    }

    @UsedByReflection
    public void setShouldRenderDefaultCellItemsIfEmptySubstructures(String shouldRenderDefaultCellItemsIfEmptySubstructures) {
        setShouldRenderDefaultCellItemsIfEmptySubstructures(Utils.parseBooleanString(shouldRenderDefaultCellItemsIfEmptySubstructures, false));
    }

    @UsedByReflection
    public void setShouldConvertRawResponseOfPages(String shouldConvertRawResponseOfPages) {
        setShouldConvertRawResponseOfPages(Utils.parseBooleanString(shouldConvertRawResponseOfPages, true));
    }

    public void setShouldConvertRawResponseOfPages(boolean shouldConvertRawResponseOfPages) {
        this.shouldConvertRawResponseOfPages = shouldConvertRawResponseOfPages;
    }

    @UsedByReflection
    public void setFirstItemBackgroundResource(String widgetResourceName) {
        // Drawables are looked up by resource name and used when onFinishRender builds the
        // background decoration.
        mFirstItemBackground = Utils.getDrawableByName(widgetResourceName);
    }

    @UsedByReflection
    public void setFirstItemPaddingTop(String firstItemPaddingTop) {
        mFirstItemPaddingTop = Utils.dpToPx(Integer.parseInt(firstItemPaddingTop));
    }

    @UsedByReflection
    public void setLastItemBackgroundResource(String widgetResourceName) {
        mLastItemBackground = Utils.getDrawableByName(widgetResourceName);
    }

    @UsedByReflection
    public void setLastItemPaddingBottom(String lastItemPaddingBottom) {
        mLastItemPaddingBottom = Utils.dpToPx(Integer.parseInt(lastItemPaddingBottom));
    }

    @UsedByReflection
    public void setNextPageInsertionOffset(String nextPageInsertionOffset) {
        // Non-integer strings are logged and leave the offset unchanged.
        if (Utils.isIntegerString(nextPageInsertionOffset)) {
            this.nextPageInsertionOffset = Integer.parseInt(nextPageInsertionOffset);
        } else {
            CodecHelper.logErrorFormatted("setNextPageInsertionOffset is called with invalid value: %s", nextPageInsertionOffset);
        }
    }

    @UsedByReflection
    public void setExtraLayoutSpace(String extraSpace) {
        // Converted from dp and applied to the current manager when it supports extra space;
        // non-integers are logged and ignored.
        if (Utils.isIntegerString(extraSpace)) {
            this.extraLayoutSpace = Utils.dpToPx(Integer.parseInt(extraSpace));
            setupExtraLayoutSpace();
        } else {
            CodecHelper.logErrorFormatted("setExtraLayoutSpace is called with invalid value: %s", extraSpace);
        }

    }

    @Override
    public void setAnimateLayoutChanges(String animateLayoutChanges) {
        // Only disables the item animator; a true value leaves the current animator in place.
        if (!Utils.parseBooleanString(animateLayoutChanges, true)) {
            mRecyclerView.setItemAnimator(null);
        }
    }

    @UsedByReflection
    public void setPathToEntries(String pathToEntries) {
        mPathToEntries = pathToEntries;
    }

    public void setSnapBehavior(String snapBehavior) {
        // "pager" and "linear" attach a snap helper that adds the configured offsets to each snap
        // distance; other values are logged and nothing is attached.
        if (TextUtils.isEmpty(snapBehavior)) return;
        SnapHelper snapHelper = null;
        switch (snapBehavior) {
            case "pager":
                snapHelper = new PagerSnapHelper() {
                    int targetSnapPosition;

                    @Override
                    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
                        int[] result = super.calculateDistanceToFinalSnap(layoutManager, targetView);
                        // The offset is skipped when the last fling targeted the first or last
                        // item. Example: horizontal offset 16px and a target of 3 in a 10-item
                        // list add 16 to the x distance; before any fling the stored target is 0,
                        // so no offset applies.
                        if (targetSnapPosition != 0 && targetSnapPosition != mAdapter.getItemCount() - 1) {
                            result[0] += horizontalSnapDistanceOffset;
                            result[1] += verticalSnapDistanceOffset;
                        }
                        return result;
                    }

                    @Override
                    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                        // Remembers the fling target so calculateDistanceToFinalSnap can exempt
                        // the two ends.
                        return targetSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                    }
                };
                break;
            case "linear":
                snapHelper = new LinearSnapHelper() {
                    int targetSnapPosition;

                    @Override
                    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
                        int[] result = super.calculateDistanceToFinalSnap(layoutManager, targetView);
                        if (targetSnapPosition != 0 && targetSnapPosition != mAdapter.getItemCount() - 1) {
                            result[0] += horizontalSnapDistanceOffset;
                            result[1] += verticalSnapDistanceOffset;
                        }
                        return result;
                    }

                    @Override
                    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                        return targetSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                    }
                };
                break;
            default:
                CodecHelper.logWarningFormatted("SnapHelper for specified '%s' snap behavior not found", snapBehavior);
        }
        if (snapHelper != null) snapHelper.attachToRecyclerView(mRecyclerView);
    }

    @UsedByReflection
    public void setHorizontalSnapDistanceOffset(String horizontalSnapDistanceOffset) {
        this.horizontalSnapDistanceOffset = Utils.dpToPx(Integer.parseInt(horizontalSnapDistanceOffset));
    }

    @UsedByReflection
    public void setVerticalSnapDistanceOffset(String verticalSnapDistanceOffset) {
        this.verticalSnapDistanceOffset = Utils.dpToPx(Integer.parseInt(verticalSnapDistanceOffset));
    }

    public void setPagerSnapHelperEnabled(String enabled) {
        // SnapHelper throws IllegalStateException when the RecyclerView already has an
        // OnFlingListener, so only one of the snap setters can attach per list.
        if (Utils.toBoolean(enabled)) {
            new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
        }
    }

    public void setStartSnapEnabled(String enabled) {
        if (Utils.toBoolean(enabled)) {
            new PageSnapHelper().attachToRecyclerView(mRecyclerView);
        }
    }

    public void setPaginationEnabled(boolean paginationEnabled) {
        mPaginationEnabled = paginationEnabled;
    }

    @UsedByReflection
    public void setPaginationEnabled(String enabled) {
        // Boolean.parseBoolean accepts only "true" in any letter case; anything else disables
        // paging.
        setPaginationEnabled(Boolean.parseBoolean(enabled));
    }

    public void setCardUseCompatPadding(String cardUseCompatPadding) {
        // A null string keeps the value unset; anything else is parsed with false as the fallback.
        if (cardUseCompatPadding != null) {
            mCardUseCompatPadding = Utils.parseBooleanString(cardUseCompatPadding, false);
        }
    }

    public void setSupportDifferentSpanSize(String supportDifferentSpanSize) {
        // Takes effect on the current grid immediately.
        mSupportDifferentSpanSize = Utils.toBoolean(supportDifferentSpanSize);
        setupSpanSizeLookup();
    }

    public void setOnClickListener(OnCellClickListener listener) {
        // Stored for adapters created later and pushed to the current adapter.
        mListener = listener;
        ((RenderableRecyclerViewAdapter) mRecyclerView.getAdapter()).setOnClickListener(listener);
    }

    public void setRecyclingEnabled(String isRecyclingEnabled) {
        ((RenderableRecyclerViewAdapter) mRecyclerView.getAdapter()).setRecyclingEnabled(Utils.toBoolean(isRecyclingEnabled));
    }

    public void setRefreshEmptyFromParent(String isRefreshOnEmpty) {
        mRefreshFromParent = Utils.parseBooleanString(isRefreshOnEmpty, mRefreshFromParent);
    }

    public void setSeparatorEnabled(boolean isSeparatorEnable, int color) {
        if(isSeparatorEnable){
            // The layout manager must be linear or grid for the orientation cast; color is a
            // resource id, and -1 keeps the default divider.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), ((LinearLayoutManager) mLayoutManager).getOrientation());
            if(color != -1) {
                dividerItemDecoration.setDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), color)));
            }
            mRecyclerView.addItemDecoration(dividerItemDecoration);
        }
    }

    @UsedByReflection
    public void setSeparatorEnabled(String value) {
        // Accepts a JSON object with enable and an optional color name, or a plain boolean string;
        // anything that throws on the JSON path falls back to reading the whole value as a
        // boolean.
        try {
            JsonObject separatorMap =  (new Gson().fromJson(value, JsonObject.class));
            boolean isSeparatorEnable = Boolean.parseBoolean(separatorMap.get(SEPARATOR_ENABLE_KEY).getAsString());
            String colorString = null;
            int colorRes = -1;
            if (separatorMap.has(SEPARATOR_COLOR_KEY)) {
                colorString = separatorMap.get(SEPARATOR_COLOR_KEY).getAsString();
                colorRes = getResources().getIdentifier(colorString, "color", getContext().getPackageName());
            }
            setSeparatorEnabled(isSeparatorEnable, colorRes);
        } catch (Exception e) {
            setSeparatorEnabled(Boolean.parseBoolean(value), -1);
        }
    }

    public void setRunPaginationAfterValuesSet(boolean runPaginationAfterValuesSet) {
        this.runPaginationAfterValuesSet = runPaginationAfterValuesSet;
    }

    @UsedByReflection
    public void setRunPaginationAfterValuesSet(String runPaginationAfterValuesSet) {
        setRunPaginationAfterValuesSet(Utils.parseBooleanString(runPaginationAfterValuesSet, false));
    }

    public void setSyncWithLocalData(String path) {
        mSyncWithLocalData = path;
    }

    @UsedByReflection
    public void setIncludeEdge(String includeEdge) {
        setIncludeEdge(Utils.parseBooleanString(includeEdge, mIncludeEdge));
    }

    public void setIncludeEdge(boolean includeEdge) {
        mIncludeEdge = includeEdge;
    }

    public void setCellType(String cellTypeName) {
        this.mCellTypeName = cellTypeName;
    }

    public void setData(ArrayList<HashMap<String, Object>> data) {
        // Null data is ignored; a fixed cell type is required because convertToCellItems uses it
        // for every item.
        if (data == null) return;
        if (TextUtils.isEmpty(mCellTypeName)) {
            CodecHelper.logError("Cell type must be defined on setting data only");
            return;
        }
        ArrayList<RenderableRecyclerViewAdapter.CellItem> cellItems = convertToCellItems(data);
        setValues(cellItems, true);
    }

    @UsedByReflection
    public void setSections(String sections) {
        this.sections = sections;
    }

    public void setHideKeyboardOnTouch(String hideKeyboardOnTouch) {

        if(Utils.parseBooleanString(hideKeyboardOnTouch, false)){
            // The listener posts a keyboard_dismiss event and returns false so the touch still
            // reaches the list.
            mRecyclerView.setOnTouchListener((v, event) -> {
                EventBus.getDefault().post(new NitroEvent("keyboard_dismiss"));
                return false;
            });
        }
    }

    /**
     * Reacts to scroll state changes rather than every scrolled pixel, so paging is checked when
     * dragging or settling starts and when scrolling stops.
     */
    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Activity activity = getActivity(RenderableRecyclerView.this);
            if (activity instanceof RenderableActivity) {
                ((RenderableActivity) activity).setCurrentScrollViewStatus(newState);
            }
            int startPosition = getFirstVisibleItemPosition();
            int visibleItemCount = getVisibleItemCount();
            int totalItemCount = mLayoutManager.getItemCount();

            onScrollPaging(startPosition, visibleItemCount, totalItemCount);

            switch (newState) {
                case RecyclerView.SCROLL_STATE_SETTLING:
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    EventBus.getDefault().post(new EnableTutorialEvent(true));
                    break;
            }
            // On idle, non-grid lists gather one Renderable per fully visible item, the first
            // Renderable direct child of the item view or else the item view itself, and post them
            // in a RecyclerViewIdleEvent.
            if ((newState == RecyclerView.SCROLL_STATE_IDLE) && !(mLayoutManager instanceof GridLayoutManager)) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) mLayoutManager;
                if(!mGetVisibleViewsInProgress && layoutManager.findFirstCompletelyVisibleItemPosition() != RecyclerView.NO_POSITION){
                    mGetVisibleViewsInProgress = true;
                    ArrayList<Renderable> viewArrayList = new ArrayList<>();
                    for (int i = layoutManager.findFirstCompletelyVisibleItemPosition(); i <= layoutManager.findLastCompletelyVisibleItemPosition(); i++) {
                        Renderable child = null;
                        View view = recyclerView.findViewHolderForAdapterPosition(i).itemView;
                        if (view instanceof ViewGroup) {
                            ViewGroup viewGroup = (ViewGroup) view;
                            if (viewGroup.getChildCount() > 0) {
                                for (int child_index = 0; child_index < viewGroup.getChildCount(); child_index++) {
                                    if (viewGroup.getChildAt(child_index) instanceof Renderable) {
                                        child = (Renderable) viewGroup.getChildAt(child_index);
                                        break;
                                    }
                                }
                            }
                            if (child == null) {
                                child = (Renderable) view;
                            }
                        }
                        viewArrayList.add(child);
                    }
                    RecyclerViewIdleEvent recyclerViewIdleEvent = new RecyclerViewIdleEvent(viewArrayList);
                    EventBus.getDefault().post(recyclerViewIdleEvent);
                    mGetVisibleViewsInProgress = false;
                }
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only the horizontal movement is forwarded.
            if(onScrolledListener != null){
                onScrolledListener.onScrolled(recyclerView, dx);
            }
        }
    };

    public int getFirstVisibleItemPosition(){
        int startPosition = 0;
        // Grid is tested first because it is also a LinearLayoutManager; other managers give 0.
        if (mLayoutManager instanceof GridLayoutManager) {
            startPosition = ((GridLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            startPosition = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
        }
        return startPosition;
    }

    private int getVisibleItemCount() {
        int endPosition = 0;
        if (mLayoutManager instanceof GridLayoutManager) {
            endPosition = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            endPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }
        // Example: first visible 4 and last visible 9 give 6.
        return endPosition - getFirstVisibleItemPosition() + 1;
    }

    public void setOnScrolledListener(OnScrolledListener onScrolledListener) {
        this.onScrolledListener = onScrolledListener;
    }

    public void setGravity(String param){
        if(TextUtils.isEmpty(param)){
            return;
        }
        // The name is a Gravity constant such as "CENTER", resolved by reflection and passed to
        // RelativeLayout.setGravity; unknown names are printed and ignored.
        int layoutParam = 0;
        try {
            Field field = Gravity.class.getDeclaredField(param);
            layoutParam = field.getInt(Gravity.class);
            setGravity(layoutParam);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @UsedByReflection
    public void setUseNumberOfAllItems(String useNumberOfAllItems) {
        mUseNumberOfAllItems = Utils.parseBooleanString(useNumberOfAllItems, mUseNumberOfAllItems);
    }

    @UsedByReflection
    public void setUseLegacyHorizontalLayoutManager(String useLegacyHorizontalLayoutManager) {
        boolean useLegacy = Utils.parseBooleanString(useLegacyHorizontalLayoutManager, true);
        // The layout manager is rebuilt only when the value actually changes.
        if (this.useLegacyHorizontalLayoutManager != useLegacy) {
            this.useLegacyHorizontalLayoutManager = useLegacy;
            applyOrientation();
        }
    }

    public void setTabletSpanCount(int tabletSpanCount) {
        mTabletSpanCount = tabletSpanCount;
        // Takes effect only on large screens, where it replaces the column count.
        applyOrientation();
    }

    @UsedByReflection
    public void setTabletSpanCount(String columnCount) {
        setTabletSpanCount(Integer.parseInt(columnCount));
    }

    /**
     * Returning true from onInterceptTouchEvent routes every touch on the list to the empty
     * onTouchEvent, so neither scrolling nor item clicks react while it is registered.
     */
    public class RecyclerViewDisabler implements RecyclerView.OnItemTouchListener {

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
            return true;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }

    }

}
