/*
 * Shows a paged carousel of JSON items with a title, an optional action button and a page
 * indicator, and acts as its own adapter's data source through getItemAt and getItemCount. render
 * loads items from the structure's substructure into mData, builds the pager and adapter, and then
 * sets the total count. In finite mode the pager starts at position 500, and the page listener
 * jumps back into range at positions 0 and 999. In infinite mode, selecting the last loaded item
 * fetches more from the structure service, and mIsFetching blocks overlapping requests. Setters
 * that touch child views need onFinishInflate to have run first.
 */
package com.quaravex.nitro.templates.carousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatus;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.DynamicImageButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableConstraintLayout;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.HashMap;

import app.codec.CodecHelper;
import app.render.helpers.RenderableHelpers;
import retrofit2.Call;

public class RenderableCarousel extends RenderableConstraintLayout implements ViewPagerDataSource {
    private DynamicImageButton mButtonAction;
    private RenderableCarouselViewPager mViewPager;
    private DynamicTextView mTextViewTitle;
    /**
     * Items in pager order: every entry of list substructures, plus single data objects as static
     * items.
     */
    private JsonArray mData = new JsonArray();
    /**
     * Count reported to the adapter. In finite mode it equals the loaded size. In infinite mode it
     * is the pagination total, which can exceed mData.size().
     */
    private Integer mFetchedDataTotalCount = 0;
    /**
     * Auto-rotation delay in milliseconds, as passed to postDelayed; 0 disables it.
     */
    private long mAutorotateInterval = 0;
    private boolean mIsFetching = false;
    /**
     * Advances one page through the indicator. The runnable does not repost itself;
     * startAutoRotation posts it again whenever the pager returns to idle.
     */
    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            pageIndicator.setCurrentItem(mViewPager.getCurrentItem() + 1);
        }
    };
    /**
     * -1 means no back buffer has been set yet.
     */
    private int mBackBufferCount = -1;
    private boolean mIsInfinite = false;
    private String mActionUrl = null;
    private String mActionButtonUrl = null;
    private PageIndicator pageIndicator;
    private PageIndicator.IndicatorType indicatorType;
    private String carouselRatio;
    private boolean useCustomImages;
    private boolean showShadow = true;
    private CarouselPagerAdapter adapter;
    /**
     * Pixel sizes kept so that initViewPager can hand them to an adapter created after the setters
     * ran.
     */
    private Integer imageHeight;
    private Integer imageWidth;

    private void _init() {
        // A real id is needed so setRatio can find this view's constraint in the parent's
        // ConstraintSet.
        this.setId(ViewCompat.generateViewId());
    }

    public RenderableCarousel(Context context, AttributeSet attrs) {
        super(context);
        _init();

        // Styled attribute indicatorType is the indicator type, defaulting to LINE; carouselRatio is
        // the ratio string. The array is recycled even if reading fails.
        TypedArray customAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RenderableCarousel, 0, 0);
        try {
            indicatorType = PageIndicator.IndicatorType.fromId(customAttrs.getInt(R.styleable.RenderableCarousel_indicatorType, PageIndicator.IndicatorType.LINE.id));
            carouselRatio = customAttrs.getString(R.styleable.RenderableCarousel_carouselRatio);
        } finally {
            customAttrs.recycle();
        }
    }

    /**
     * Without attributes, indicatorType and carouselRatio stay null until their setters are
     * called.
     */
    public RenderableCarousel(Context context) {
        super(context);
        _init();
    }

    /**
     * A substructure element with data.entries contributes all of its entries. Otherwise its data
     * object, if present, gets id and title lifted from customProperties and counts as one static
     * item. Example: [{data:{entries:[a,b,c]}}, {data:{...}}] appends a, b, c and the object, and
     * raises staticItemsCount by 1.
     */
    private void addData(JsonObject jo) {
        if (jo == null)
            return;

        JsonArray substructure = (JsonArray) Utils.getJsonElementByPath(jo, String.format("%s", "substructure"));
        for (JsonElement je : substructure) {
            JsonArray entries = (JsonArray) Utils.getJsonElementByPath(je.getAsJsonObject(), String.format("%s.%s", "data", "entries"));
            if (entries != null) {
                for (int i = 0; i < entries.size(); i++)
                    mData.add(entries.get(i));
            } else {
                JsonObject data = (JsonObject) Utils.getJsonElementByPath(je.getAsJsonObject(), String.format("%s", "data"));
                if (data != null) {
                    appendCustomPropertiesToData(data);
                    mData.add(data);
                    staticItemsCount++;
                }
            }
        }
    }

    /**
     * The indicator is bound to mViewPager, so this runs only after initViewPager has created the
     * pager's adapter.
     */
    private void addPageIndicator() {
        pageIndicator = PageIndicatorFactory.createPageIndicator(indicatorType, getContext());
        pageIndicator.setViewPager(mViewPager);
        addView((View) pageIndicator);
    }

    /**
     * Copies customProperties.id and title onto the object's top level as strings, overwriting any
     * existing values, with every double quote removed. For example, a title of Say "hi" becomes
     * Say hi.
     */
    private void appendCustomPropertiesToData(JsonObject jo) {
        JsonElement je = Utils.getJsonElementByPath(jo, "customProperties");
        if (je == null)
            return;

        JsonElement jeIdElement = Utils.getJsonElementByPath(je.getAsJsonObject(), "id");
        if (jeIdElement != null) {
            String value = jeIdElement.getAsString().replaceAll("\"", "");
            jo.add("id", new JsonPrimitive(value));
        }

        JsonElement jeTitleElement = Utils.getJsonElementByPath(je.getAsJsonObject(), "title");
        if (jeTitleElement != null) {
            String value = jeTitleElement.getAsString().replaceAll("\"", "");
            jo.add("title", new JsonPrimitive(value));
        }
    }

    /**
     * The extra map runs in the anonymous HashMap's initializer and calls the enclosing view's
     * getJson. id comes from data.id of the first substructure element, title is converted to
     * plain text, and buttonClickUrl and clickUrlParams are passed through as strings.
     */
    public void handleButtonClick(View v) {
        Library.handleClickUrl(getContext(), this, "buttonClickUrl", new HashMap<String, Object>() {{
            JsonObject json = getJson().getAsJsonObject();

            if (json.has("substructure") && json.get("substructure").getAsJsonArray().size() > 0)
                put("id", Utils.getValueByPath("data.id", Utils.toHashMap(json.get("substructure").getAsJsonArray().get(0).getAsJsonObject(), true)));

            JsonObject je = (JsonObject) Utils.getJsonElementByPath(json, String.format("%s.%s", "data", "customProperties"));
            if (je != null && je.has("title"))
                put("title", Utils.toPlainText(je.get("title").getAsString()));

            if (je != null && je.has("buttonClickUrl"))
                put("buttonClickUrl", je.get("buttonClickUrl").getAsString());

            if (je != null && je.has("clickUrlParams"))
                put("clickUrlParams", je.get("clickUrlParams").getAsString());
        }});
    }

    /**
     * Requests the next page from the structure service at the given offset, and the response
     * arrives in handleFetchedData.
     */
    private void fetchDataAt(final Integer offset) {
        HashMap<String, String> customParams = APIManager.getCustomParamsForService("structure", new HashMap<String, String>() {{
            put("offset", String.valueOf(offset));
        }});

        // The hosting activity must implement Renderable, or this cast throws ClassCastException.
        String fragment = Utils.buildFragmentPath(((Renderable) getActivity(this)).getRootStructureName(), getStructureId());
        APIManager.getInstance().performCall("structure", "structure",
                (call, headerFields, responseBody, content, code) -> handleFetchedData(call, headerFields, responseBody, content, code),
                new Object[]{fragment, true, customParams});
    }

    private void initViewPager() {
        // setPageMargin takes pixels, so this is 20 px.
        mViewPager.setPageMargin(20);
        mViewPager.setBackgroundColor(getResources().getColor(R.color.carousel_background_color));
        // The adapter reads items back through this view as its ViewPagerDataSource and receives
        // image settings stored earlier by the setters.
        adapter = new CarouselPagerAdapter(getContext(), this, mIsInfinite);
        adapter.setImageHeight(imageHeight);
        adapter.setImageWidth(imageWidth);
        adapter.setUseCustomImages(useCustomImages);
        mViewPager.setAdapter(adapter);

        if (!showShadow) {
            mTextViewTitle.setBackgroundResource(0);
        }

        // Starts in the middle of the position range; the listener below treats 0 and 999 as its
        // edges.
        if (!mIsInfinite)
            mViewPager.setCurrentItem(500);

        addPageIndicator();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (mIsInfinite) {
                    // Fetches only when no request is pending, the selected position is at or past
                    // the last loaded index, and the total is not yet reached. Example: with 10
                    // loaded of 25 and no static items, selecting position 9 fetches at offset 10.
                    if (!mIsFetching && mData.size() - 1 <= position && mData.size() < mFetchedDataTotalCount) {
                        mIsFetching = true;
                        // Subtracting static items makes the offset count only list entries
                        // already loaded.
                        fetchDataAt(mData.size() - staticItemsCount);
                    }

                    if (mIsInfinite) {
                        int currentPosition = mViewPager.getCurrentItem();
                        // The minimum position only ever rises. Example: with a back buffer of 5,
                        // current position 12 and indicator minimum 3, both the pager and the
                        // indicator get minimum 7, so at most 5 pages can be swiped back.
                        if (currentPosition - mBackBufferCount > pageIndicator.getMinimumPosition()) {
                            int minimalViewPagerPosition = currentPosition - mBackBufferCount;
                            mViewPager.setMinimumPosition(minimalViewPagerPosition);
                            pageIndicator.setMinimumPosition(minimalViewPagerPosition);
                        }
                    }
                } else {
                    // Reaching an edge jumps back into the block that starts at 500. Example: with
                    // 4 real items, position 999 jumps to 503, the last real item.
                    if (position == 0) {
                        pageIndicator.setCurrentItem(500);
                    }
                    if (position == 999) {
                        pageIndicator.setCurrentItem(adapter.getRealCount() + 500 - 1);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any drag or settle cancels the pending rotation, and idle schedules a new one.
                // Rotation therefore fires only after the pager has rested for the full interval.
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                    case ViewPager.SCROLL_STATE_SETTLING:
                        stopAutoRotation();
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        startAutoRotation();
                        break;
                }
            }
        });
    }

    /**
     * The fetch flag is cleared even on failure, so a later page selection can retry. New items
     * are appended only when the status is a success.
     */
    public void handleFetchedData(Call<?> call, HashMap headerFields, Object responseBody, Object content, int code) {
        mIsFetching = false;
        if (HttpStatus.isSuccess(code)) {
            addData((JsonObject) responseBody);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Items added from a single data object rather than from entries; fetch offsets exclude them.
     */
    private int staticItemsCount = 0;

    private void setPageIndicatorCount(int count) {

    }

    /**
     * Applies carouselRatio, a ConstraintLayout dimension ratio string, to this view's constraint
     * in the parent. A parent that is not a ConstraintLayout, or any other exception, is logged
     * and leaves the layout unchanged.
     */
    private void setRatio() {
        if (carouselRatio == null)
            return;

        try {
            ConstraintLayout constraintLayout = (ConstraintLayout) getParent();
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            constraintSet.getConstraint(getId()).layout.dimensionRatio = carouselRatio;
            constraintSet.applyTo(constraintLayout);
        } catch (Exception e) {
            CodecHelper.logError("Invalid carouselRatio: " + carouselRatio + ", e: " + e.getMessage());
        }
    }

    private void startAutoRotation() {
        // An interval of 0 disables posting.
        if (mAutorotateInterval == 0)
            return;
        postDelayed(rotateRunnable, mAutorotateInterval);
    }

    private void stopAutoRotation() {
        removeCallbacks(rotateRunnable);
    }

    public int getBackBufferCount() {
        return mBackBufferCount;
    }

    public String getButtonClickUrl() {
        return mActionButtonUrl;
    }

    @Override
    public String getClickUrl() {
        return mActionUrl;
    }

    @Override
    public View getEmptyView() {
        return findViewById(android.R.id.empty);
    }

    @Override
    public JsonObject getItemAt(int position) {
        if (position >= 0 && position < mData.size()) {
            JsonElement item = mData.get(position);
            return item.isJsonNull() ? null : item.getAsJsonObject();
        } else {
            return null;
        }
    }

    @Override
    public String getItemClickUrl() {
        return getClickUrl();
    }

    @Override
    public int getItemCount() {
        return mFetchedDataTotalCount;
    }

    @Override
    public View getRefreshView() {
        return this;
    }

    @Override
    public DynamicRenderer getRenderDelegate() {
        return mRenderDelegate;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mViewPager = findViewById(R.id.view_pager);
        mButtonAction = findViewById(R.id.button_action);
        // The button stays hidden until setButtonClickUrl receives a non-null URL.
        mButtonAction.setVisibility(View.GONE);
        mButtonAction.setOnClickListener(v -> handleButtonClick(v));
        mTextViewTitle = findViewById(R.id.text_view_title);
    }

    @Override
    public void onPauseActivity() {
        stopAutoRotation();
    }

    @Override
    public void onResumeActivity() {
        startAutoRotation();
    }

    @Override
    public void render(String rootStructureName, Renderable.RenderCallback preRender) {
        RenderableHelpers.renderWithCallback(this, rootStructureName, preRender);

        setRatio();

        initViewPager();
        // Earlier calls to setIsInfinite found no adapter and stored only the flag, so the
        // infinite setup is applied here now that the adapter exists.
        if (mIsInfinite) setIsInfinite(true);

        if (getJson() != null) {
            addData(getJson());
            HashMap<String, Object> pagination = Utils.parsePagination(getRenderDelegate().getJson());
            if (!mIsInfinite) {
                // Finite mode takes the total from the loaded items, and only if any were loaded.
                if (mData.size() > 0) {
                    mFetchedDataTotalCount = mData.size();
                    mViewPager.getAdapter().notifyDataSetChanged();
                }
            } else {
                // Because setIsInfinite ran before addData, the back buffer is reset here to the
                // number of items actually loaded.
                setBackBufferCount(mData.size());
                mFetchedDataTotalCount = (Integer) pagination.get("total");
                mViewPager.getAdapter().notifyDataSetChanged();
            }
        }

        // The empty view and the pager with its title are shown in turn: only one of them is
        // visible.
        boolean emptyViewVisible = mData == null || mData.size() <= 0;
        showEmptyView(emptyViewVisible);
        showRefreshView(!emptyViewVisible);
    }

    public void setAutoRotating(long value) {
        mAutorotateInterval = value;
        // Only a positive value starts rotation at once; otherwise the value is just stored.
        if (value > 0)
            startAutoRotation();
    }

    public void setAutoRotating(String value) {
        // A non-numeric string throws NumberFormatException.
        setAutoRotating(Long.valueOf(value));
    }

    /**
     * Puts the indicator into infinity mode with two more pages than the buffer (3 gives 5) and
     * resets it to item 0. pageIndicator must already exist.
     */
    public void setBackBufferCount(int value) {
        mBackBufferCount = value;
        pageIndicator.setInfinity(true);
        pageIndicator.setInfinityPagesAmount(value + 2);
        pageIndicator.setCurrentItem(0);
    }

    public void setBackBufferCount(String value) {
        setBackBufferCount(Integer.valueOf(value));
    }

    public void setButtonClickUrl(String value) {
        mActionButtonUrl = value;
        // Null hides the button and centers the title; any other value shows the button and aligns
        // the title to the start.
        mButtonAction.setVisibility(value == null ? View.GONE : View.VISIBLE);
        if(value != null) {
            mTextViewTitle.setGravity(Gravity.START);
        } else {
            mTextViewTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    public void setCarouselRatio(String carouselRatio) {
        this.carouselRatio = carouselRatio;
    }

    @Override
    public void setClickUrl(String value) {
        mActionUrl = value;
    }

    public void setIcon(String value) {
        int res = Utils.getDrawableResourceId(value);
        mButtonAction.setImageResource(res);
    }

    public void setImageHeight(String value) {
        // The value is in dp and is converted to pixels; a non-integer string is ignored. The size
        // goes to the adapter if one exists and is always kept for initViewPager.
        if (Utils.isIntegerString(value)) {
            int val = Utils.dpToPx(Integer.parseInt(value));
            if (adapter != null)
                adapter.setImageHeight(val);
            imageHeight = val;
        }
    }

    public void setImageWidth(String value) {
        if (Utils.isIntegerString(value)) {
            int val = Utils.dpToPx(Integer.parseInt(value));
            if (adapter != null)
                adapter.setImageWidth(val);
            imageWidth = val;
        }
    }

    public void setIndicatorType(String indicatorType) {
        try {
            // The name is case-insensitive, so "circle" selects CIRCLE. An unknown name is logged
            // and keeps the previous type. The type only affects indicators created later in
            // addPageIndicator.
            this.indicatorType = PageIndicator.IndicatorType.valueOf(indicatorType.toUpperCase());
        } catch (IllegalArgumentException e) {
            CodecHelper.logError("Invalid indicator type: " + indicatorType + ", e: " + e.getMessage());
        }
    }

    /**
     * Before initViewPager has set the adapter only the flag is kept, and render applies the rest.
     * In infinite mode, the total comes from pagination and the back buffer is the loaded item
     * count.
     */
    public void setIsInfinite(boolean value) {
        mIsInfinite = value;
        // The pager receives the flag even while the adapter is missing.
        mViewPager.setIsInfinite(value);
        if (mViewPager.getAdapter() == null) return;
        if (mIsInfinite) {
            HashMap<String, Object> pagination = Utils.parsePagination(getRenderDelegate().getJson());
            mFetchedDataTotalCount = (Integer) pagination.get("total");
            final CarouselPagerAdapter cpa = (CarouselPagerAdapter) mViewPager.getAdapter();
            cpa.notifyDataSetChanged();
            cpa.setIsInfinite(mIsInfinite);
            setBackBufferCount(mData.size());
            setViewTag("infiniteViewCarousel");
        }

        if (mBackBufferCount == -1 && mIsInfinite)
            setBackBufferCount(mData.size() > 0 ? mData.size() : 5);
    }

    public void setIsInfinite(String value) {
        setIsInfinite(Utils.toBoolean(value));
    }

    @Override
    public void setJson(Object jo) {
        getRenderDelegate().setJson(jo);
    }

    public void setScrollDuration(String value){
        // A non-numeric string throws NumberFormatException.
        int duration = Integer.valueOf(value);
        mViewPager.setScrollDuration(duration);
    }

    public void setShowShadow(String value) {
        // Boolean.valueOf gives true only for "true", ignoring case. This is read once in
        // initViewPager, so it must be set before render.
        showShadow = Boolean.valueOf(value);
    }

    public void setTitle(String value) {
        mTextViewTitle.setText(Utils.toPlainText(value));
    }

    public void setUseCustomImages(String value) {
        // Like showShadow, this is read only when initViewPager creates the adapter.
        this.useCustomImages = Utils.toBoolean(value);
    }

    @Override
    public void showRefreshView(boolean visible) {
        int vis = Utils.toVisibility(visible);
        mViewPager.setVisibility(vis);
        mTextViewTitle.setVisibility(vis);
    }
}
