/*
 * Builds a screen from a JSON structure description by driving a DynamicRenderer that fills one
 * reusable RenderableFrameLayout. The newInstance factories write the structure JSON to a cache
 * file and put only its path in the arguments Bundle, together with the root name, structure name
 * and id, and two query-parameter maps. onCreate reads that file back into mJson. onViewCreated
 * then builds the renderer and either renders the stored JSON directly or fetches the structure
 * from a URL built from the root and structure names. Finished render results reach
 * notifyFragmentRendered, which applies custom properties and fires the FragmentRenderedCallback.
 * EventBus events can force a reload or, in offline mode, trigger a refetch when connectivity
 * returns.
 */
package com.quaravex.nitro.templates;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;


import com.google.common.base.Preconditions;

import app.codec.CodecHelper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaravex.gamesshop.activities.RenderCallbackDispatcher;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.interfaces.Focusable;
import com.quaravex.nitro.tools.LoadingIndicator;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.render.helpers.FocusHelper;

import app.render.helpers.EmptyViewHelper;
import app.render.helpers.RenderableHelpers;
import app.render.helpers.ViewAttributeApplier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.ThreadMode;

/**
 * The Renderable and Refreshable methods declared final below pass this fragment to static helper
 * classes, so subclasses cannot override them. The lifecycle, rendering and event methods hold the
 * fragment's own logic.
 */
public class RenderableFragment extends Fragment implements Renderable, Refreshable {


    /**
     * Bundle keys written in newInstance and read in onCreate. The JSON key holds the absolute
     * path of a cache file, not the JSON text itself.
     */
    protected static final String JSON = "json";
    protected static final String ROOT_NAME = "root_name";
    protected static final String STRUCTURE_ID = "structure_id";
    protected static final String STRUCTURE_NAME = "structure_name";
    protected static final String RENDER_REQUEST_QUERY_PARAM = "renderRequestQueryParam";
    protected static final String PROPERTY_QUERY_PARAM = "propertyQueryParams";
    /**
     * The root view for every view creation. It is inflated once, in onCreateView or
     * getPersistentView, and the same instance is returned after that.
     */
    private RenderableFrameLayout mRenderableFrameLayout;
    @Nullable
    private String mJson;
    private OnFragmentInteractionListener mListener;
    private String mStructureName;
    private String mJsonFilePath;
    private String mRootName;
    private String mStructureId;
    /**
     * Caller-supplied render request parameters. onReloadEvent adds omitCache and
     * refreshCurrentTab adds includeTabData directly into this map, so those entries stay for
     * every later request.
     */
    private HashMap<String, String> mRenderRequestQueryParam;
    /**
     * Maps a settings field name to the query parameter name that should carry that field's value.
     * getPropertyQueryParams resolves it on each refresh.
     */
    private HashMap<String, String> mPropertyQueryParam;
    TextView mTextView;
    @Nullable
    protected DynamicRenderer mRenderDelegate = null;
    /**
     * Set from the layout's always-reload flag in onCreateView, or by a matching reload event.
     * onViewCreated clears it after it has rendered.
     */
    protected boolean mForceRender;

    /**
     * This class only ever adds to this map. Parameters from an earlier refresh, such as
     * omitCache, are therefore still present in later structure requests from this fragment.
     */
    private HashMap<String, String> mQueryParams = new HashMap<>();
    protected boolean isRootViewInitialized = false;
    private FragmentRenderedCallback fragmentRenderedCallback;

    // Maps each configured property to its settings value, keyed by the query parameter name
    private HashMap<String, String> getPropertyQueryParams() {
        // Returns an empty map rather than null when no property parameters were configured, so
        // callers can call putAll without checking.
        HashMap<String, String> map = new HashMap<>();
        if (mPropertyQueryParam == null) {
            return map;
        }

        // Each settings field is read by reflection from the settings manager and cast to String.
        // The field must hold a String, because only the two reflection exceptions are caught.
        // Null or empty values are left out. For example, {"userId" -> "uid"} with userId set to
        // "42" yields {"uid" -> "42"}.
        for (String key : mPropertyQueryParam.keySet()) {
            String property;
            try {
                property = (String) Utils.getSettingsField(NitroApplication.instance.getSettingsManager(), key).getValue();
            } catch (NoSuchFieldException | IllegalAccessException e) {
                CodecHelper.logDebugFormatted("property with name %s not found", key);
                continue;
            }
            if (!TextUtils.isEmpty(property)) {
                map.put(mPropertyQueryParam.get(key), property);
            }
        }
        return map;
    }

    /**
     * Called from onFinishFragmentRendering after custom properties have been applied. It fires
     * only for render results whose "name" equals mStructureName.
     */
    public interface FragmentRenderedCallback {
        void onRenderingFinished(RenderableFragment fragment);
    }

    /**
     * The framework recreates fragments through this no-argument constructor. All per-instance
     * data therefore has to come from the Bundle that newInstance sets.
     */
    public RenderableFragment() {
    }

    /**
     * The structure name comes from the JSON's "name" member, or null if that member is missing.
     * Here jsonObject must be a non-null JSON object, because getAsJsonObject is called on it
     * without a null check.
     */
    public static RenderableFragment newInstance(String rootName, JsonElement jsonObject) {
        return newInstance(rootName,
                jsonObject.getAsJsonObject().get("name") != null ? jsonObject.getAsJsonObject().get("name").getAsString() : null,
                jsonObject);
    }

    public static RenderableFragment newInstance(String rootName, String structureName, @Nullable JsonElement jsonObject) {
        // Delegates with no render request query parameters.
        return newInstance(rootName, structureName, jsonObject, null);
    }

    public static RenderableFragment newInstance(String rootName, String structureName, @Nullable JsonElement jsonObject,
                                                 HashMap<String, String> renderRequestQueryParams) {
        // The structure id is the JSON's "id" member as a string. It is an empty string when the
        // JSON is null or has no id. For example, {"name":"home","id":"7"} gives the id "7".
        return newInstance(rootName, structureName,
                jsonObject != null && jsonObject.getAsJsonObject().has("id") && jsonObject.getAsJsonObject().get("id") != null
                        ? jsonObject.getAsJsonObject().get("id").getAsString() : "",
                jsonObject, renderRequestQueryParams, null);
    }

    public static RenderableFragment newInstance(String rootName, String structureName, String structureId,
                                                 @Nullable JsonElement jsonObject,
                                                 HashMap<String, String> renderRequestQueryParams,
                                                 HashMap<String, String> propertyQueryParams) {
        // Only non-null values are stored. onCreate then reads null from getString for any key
        // that was left out.
        RenderableFragment fragment = new RenderableFragment();
        // Bundle that already holds the root name
        Bundle args = new Bundle();
        args.putString(ROOT_NAME, rootName);
        if (jsonObject != null) {
            // saveJsonToFile returns null if writing fails, and that null is stored as the path.
            // In onCreate, new File(null) then throws NullPointerException, which its generic
            // catch absorbs, so mJson ends up empty.
            args.putString(JSON, saveJsonToFile(jsonObject));
        }
        if (structureName != null) {
            args.putString(STRUCTURE_NAME, structureName);
        }
        if (structureId != null) {
            args.putString(STRUCTURE_ID, structureId);
        }
        if (renderRequestQueryParams != null) {
            // HashMap is Serializable, so the maps go in with putSerializable. onCreate casts them
            // back to HashMap<String, String>.
            args.putSerializable(RENDER_REQUEST_QUERY_PARAM, renderRequestQueryParams);
        }
        if (propertyQueryParams != null) {
            args.putSerializable(PROPERTY_QUERY_PARAM, propertyQueryParams);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Render results arrive here from the URL refresh and the static callback entry points. A
     * JsonObject with no "name" member returns early and skips the focus step. A JsonObject whose
     * name does not match mStructureName, or a non-JSON result, still falls through to focus
     * delivery.
     */
    private void notifyFragmentRendered(Object rendered) {

        if (rendered instanceof JsonObject) {
            //Event for rendering of some structure was finished
            JsonObject json = (JsonObject) rendered;
            JsonElement nameElement = Utils.getJsonElementByPath(json, "name");
            if (nameElement == null) {
                return;
            }
            //Event for our rendered structure
            if (Objects.equals(nameElement.getAsString(), this.mStructureName)) {
                onFinishFragmentRendering(json);
            }
        }
        // This runs for any result type once the fragment is in focus. It hands focus to the first
        // focusable child of the layout.
        if (isInFocus()) {
            deliverFocusToChildren(mRenderableFrameLayout);
        }
    }

    // =========================================
    // Fragment Rendering
    // =========================================

    private void onFinishFragmentRendering(JsonObject json) {

        // The path "data.customProperties" is resolved inside the rendered JSON. The same object
        // is applied to this fragment and then to the layout, so matching setters on both receive
        // the values.
        JsonElement customPropertiesElement = Utils.getJsonElementByPath(json,
                String.format("%s.%s", "data", "customProperties"));
        if (customPropertiesElement != null) {
            // Gson's getAsJsonObject throws IllegalStateException if customProperties is present
            // but is not a JSON object.
            JsonObject customProperties = customPropertiesElement.getAsJsonObject();
            Utils.applyJsonToObject(this, customProperties);
            Utils.applyJsonToObject(mRenderableFrameLayout, customProperties);
        }



        // The callback runs after the custom properties are applied, so it sees the fragment and
        // layout already configured.
        if (fragmentRenderedCallback != null) {
            fragmentRenderedCallback.onRenderingFinished(RenderableFragment.this);
        }
    }


    /**
     * Must run after onCreateView has returned the layout. Preconditions.checkState throws
     * IllegalStateException if getView() is not a Refreshable. Any existing renderer is replaced
     * by one bound to the current view. Its JSON, structure name and id carry over, and the name
     * and id also overwrite the fields here.
     */
    public void initDynamicRenderer() {
        Preconditions.checkState(getView() instanceof Refreshable, "Content view of RenderableFragment needs to be a Refreshable");
        JsonObject prevJson = null;
        if (mRenderDelegate != null) {
            prevJson = mRenderDelegate.getJson();
            mStructureName = mRenderDelegate.getStructureName();
            mStructureId = mRenderDelegate.getStructureId();
        }
        mRenderDelegate = new DynamicRenderer(((Refreshable) getView()), getActivity());
        // Null values are not pushed, so a fresh renderer keeps its own defaults for anything the
        // fragment does not know yet.
        if (prevJson != null) {
            mRenderDelegate.setJson(prevJson);
        }
        if (mStructureName != null) {
            mRenderDelegate.setStructureName(mStructureName);
        }
        if (mStructureId != null) {
            mRenderDelegate.setStructureId(mStructureId);
        }
    }

    // =========================================
    // Lifecycle Methods
    // =========================================

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mRenderableFrameLayout != null) {
            // When the view is recreated around the retained layout, the layout's always-reload
            // flag decides whether onViewCreated renders again.
            mForceRender = mRenderableFrameLayout.isAlwaysReload();
        }
        // The layout is inflated only once, with attachToRoot false. Later calls return the same
        // instance along with the children already rendered into it.
        if (mRenderableFrameLayout == null) {
            mRenderableFrameLayout = (RenderableFrameLayout) inflater.inflate(R.layout.renderable_fragment, container, false);
        }
        return mRenderableFrameLayout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is stored only when the host implements OnFragmentInteractionListener.
        // Otherwise it stays null, and onDetach resets it either way.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // This is null when newInstance received no JSON. The read below then fails and is
            // caught.
            mJsonFilePath = getArguments().getString(JSON);
            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader reader = null;
            StringBuilder builder = new StringBuilder();

            // The file is read line by line, with the platform line separator appended after each
            // line. Any exception, including a missing file or a null path, stops the read and
            // keeps whatever text was collected before it.
            try {
                inputStream = new FileInputStream(new File(mJsonFilePath));
                inputStreamReader = new InputStreamReader(inputStream);
                reader = new BufferedReader(inputStreamReader);
                String line = "";

                while ((line = reader.readLine()) != null) {
                    builder.append(line).append(System.lineSeparator());
                }

            } catch (Exception exception) {
                exception.getMessage();
            } finally {
                // A failure while closing is logged and not rethrown, so onCreate still goes on to
                // restore the other arguments.
                try {
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception exception) {
                    CodecHelper.logError(exception.getMessage());
                }
            }
            // builder.toString() is never null, so mJson is at worst an empty string once
            // arguments exist.
            mJson = builder.toString();

            mRootName = getArguments().getString(ROOT_NAME);
            mStructureName = getArguments().getString(STRUCTURE_NAME);
            mStructureId = getArguments().getString(STRUCTURE_ID);

            // containsKey guards the unchecked casts. A key that is absent leaves the field null,
            // which getPropertyQueryParams and refreshWithURL both handle.
            if (getArguments().containsKey(RENDER_REQUEST_QUERY_PARAM)) {
                mRenderRequestQueryParam = (HashMap<String, String>) getArguments().get(RENDER_REQUEST_QUERY_PARAM);
            }
            if (getArguments().containsKey(PROPERTY_QUERY_PARAM)) {
                mPropertyQueryParam = (HashMap<String, String>) getArguments().get(PROPERTY_QUERY_PARAM);
            }
        }
        // Pairs with the EventBus unregister in onDestroy. While registered, onNitroEventReceived
        // receives events, even before the view exists.
        Utils.registerSubscriber(this);


    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A renderer left over from an earlier view means the retained layout was already
        // rendered. In that case only a forced render proceeds.
        if ((mRenderDelegate != null) && !mForceRender) {
            return;
        }

        initDynamicRenderer();


        // The root name is set on the new renderer before either branch below renders or fetches.
        mRenderDelegate.setRootStructureName(mRootName);
        boolean refreshWithUrl = true;

        // The local JSON is used only when it has a non-empty "substructure" array. For example,
        // {"substructure":[]} or a JSON with no substructure leads to a URL fetch, while
        // {"substructure":[{...}]} renders locally.
        JsonObject json = Utils.parseJsonObject(mJson);
        JsonElement jsonElement = Utils.getJsonElementByPath(json, "substructure");
        // getAsJsonArray throws if "substructure" exists but is not an array.
        if (jsonElement != null && jsonElement.getAsJsonArray().size() != 0) {
            refreshWithUrl = false;
        }

        // refreshWithUrl is true whenever substructure is absent or empty, and that covers an
        // empty mJson. So the else branch runs only when the render is not forced and the stored
        // JSON has a non-empty substructure.
        if (mForceRender || (TextUtils.isEmpty(mJson) && (mRenderDelegate.getJson() == null)) || refreshWithUrl) {
            // The name and id come from the arguments. refreshWithURL returns without fetching if
            // the structure name is empty.
            mRenderDelegate.setStructureName(mStructureName);
            mRenderDelegate.setStructureId(mStructureId);
            refreshWithURL();
        } else {
            if (mJson != null && !TextUtils.isEmpty(mJson)) {
                mRenderDelegate.setJson(json);
                // In the local branch, the name and id are taken from the JSON itself, so they
                // override the values passed as arguments.
                mRenderDelegate.setStructureName(mRenderDelegate.getJson().has("name") ? mRenderDelegate.getJson().get("name").getAsString() : null);
                mRenderDelegate.setStructureId(mRenderDelegate.getJson().has("id") ? mRenderDelegate.getJson().get("id").getAsString() : null);
            }
            mRenderDelegate.render(mRootName, new RenderCallbackDispatcher(this, 1));
        }

        // The layout copies the renderer's final root, name and id. These may be the JSON-derived
        // values from the local branch, not the arguments.
        mRenderableFrameLayout.setRootStructureName(mRootName);
        mRenderableFrameLayout.setStructureName(mRenderDelegate.getStructureName());
        mRenderableFrameLayout.setStructureId(mRenderDelegate.getStructureId());
        // The flag is cleared so the next view recreation without a new reload event reuses the
        // existing content.
        mForceRender = false;
        mRenderableFrameLayout.setUseReloadDelegate(false);//Make sure it won't start reloading again itself

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lifecycle calls go only to direct children of the layout that implement Renderable.
        // Deeper descendants depend on those children forwarding the call onward.
        ViewGroup contentView = getContentView();
        for (int i = 0; i < contentView.getChildCount(); i++) {
            View view = contentView.getChildAt(i);
            if (view instanceof Renderable) {
                ((Renderable) view).onPauseActivity();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewGroup tabBody = getContentView();
        for (int i = 0; i < tabBody.getChildCount(); i++) {
            View contentView = tabBody.getChildAt(i);
            if (contentView instanceof Renderable) {
                ((Renderable) contentView).onResumeActivity();
            }
        }

        // An always-reload layout fetches again on every resume, using the same accumulated query
        // parameters as refreshWithURL.
        if (mRenderableFrameLayout != null && mRenderableFrameLayout.isAlwaysReload())
            refreshWithURL();
    }

    @Override
    public void onStart() {
        super.onStart();
        ViewGroup contentView = getContentView();
        for (int i = 0; i < contentView.getChildCount(); i++) {
            View view = contentView.getChildAt(i);
            if (view instanceof Renderable) {
                ((Renderable) view).onStartActivity();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ViewGroup contentView = getContentView();
        for (int i = 0; i < contentView.getChildCount(); i++) {
            View view = contentView.getChildAt(i);
            if (view instanceof Renderable) {
                ((Renderable) view).onStopActivity();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment is unregistered first, so no EventBus event reaches it while its children
        // are being destroyed.
        EventBus.getDefault().unregister(this);
        ViewGroup contentView = getContentView();
        // The layout can be null when the fragment was created but never got a view. The child
        // loop is then skipped.
        if (contentView == null) {
            return;
        }
        for (int i = 0; i < contentView.getChildCount(); i++) {
            View view = contentView.getChildAt(i);
            if (view instanceof Renderable) {
                ((Renderable) view).onDestroyActivity();
            }
        }
    }

    // ========================================
    // Notifications
    // ========================================

    private static void lambdaReloadEvent(Object result) {
    }

    /**
     * The result passed in is handed to lambdaReloadEvent, whose body is empty, so nothing is done
     * with it.
     */
    public static void reloadEventCallback(Object result) {
        lambdaReloadEvent(result);
    }

    private void lambdaViewCreated(Object rendered) {
        notifyFragmentRendered(rendered);
    }

    /**
     * These static entry points take the fragment explicitly. Both viewCreatedCallback and
     * refreshUrlCallback end in notifyFragmentRendered.
     */
    public static void viewCreatedCallback(RenderableFragment renderableFragment, Object rendered) {
        renderableFragment.lambdaViewCreated(rendered);
    }

    private void lambdaRefreshWithUrl(Object rendered) {
        notifyFragmentRendered(rendered);
    }

    public static void refreshUrlCallback(RenderableFragment renderableFragment, Object json) {
        renderableFragment.lambdaRefreshWithUrl(json);
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so the handlers can touch views. Each
     * event goes to both handlers, and each one filters on the event type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNitroEventReceived(NitroEvent event) {
        onReloadEvent(event);
        onConnectivityChanged(event);
    }

    /**
     * Only "reload_fragment" events are handled, and only those carrying a DynamicRenderer whose
     * structure name equals this fragment's renderer's name. Fragments with no renderer, or with a
     * renderer that has no name, ignore the event.
     */
    private void onReloadEvent(NitroEvent event) {
        if (!event.getEventType().equals("reload_fragment")) {
            return;
        }

        if (event.getExtraData() == null) {
            return;
        }

        if (!(event.getExtraData() instanceof DynamicRenderer)) {
            return;
        }

        DynamicRenderer dynamicRenderer = (DynamicRenderer) event.getExtraData();
        if (mRenderDelegate == null || mRenderDelegate.getStructureName() == null) {
            return;
        }

        if (!mRenderDelegate.getStructureName().equals(dynamicRenderer.getStructureName())) {
            // Event is not for the current instance
            return;
        }

        mStructureName = mRenderDelegate.getStructureName();

        // Forcing means the next onViewCreated renders again even though a renderer already
        // exists.
        mForceRender = true;
        if (mRenderRequestQueryParam == null) {
            mRenderRequestQueryParam = new HashMap<>();
        }
        // This is added to the caller's map itself, not a copy. Every later refresh from this
        // fragment also bypasses the cache.
        mRenderRequestQueryParam.put("omitCache", "true");
        mQueryParams.putAll(mRenderRequestQueryParam);
        mQueryParams.putAll(getPropertyQueryParams());
        // Only a host that is a RenderableActivity receives the merged parameters.
        if (getActivity() instanceof RenderableActivity) {
            ((Renderable) getActivity()).setQueryParameters((HashMap) mQueryParams);
        }
        // The callback here is empty. A reload event therefore never reaches
        // notifyFragmentRendered or the FragmentRenderedCallback.
        mRenderDelegate.refreshWithURL(Utils.buildFragmentUri(mRootName, mStructureName), true, true,
                result -> { },
                APIManager.getCustomParamsForService("structure", mQueryParams));

    }

    /**
     * Does nothing when the structure name is empty. Otherwise it merges the request parameters
     * and the current settings-based parameters into mQueryParams and fetches from the URI built
     * from the root and structure names, passing the result to notifyFragmentRendered.
     * mRenderDelegate must already exist, which holds once onViewCreated has run.
     */
    public void refreshWithURL() {
        if (TextUtils.isEmpty(mStructureName)) {
            return;
        }
        if (mRenderRequestQueryParam != null) {
            mQueryParams.putAll(mRenderRequestQueryParam);
        }
        mQueryParams.putAll(getPropertyQueryParams());
        mRenderDelegate.refreshWithURL(Utils.buildFragmentUri(mRootName, mStructureName), true, true,
                this::lambdaRefreshWithUrl, APIManager.getCustomParamsForService("structure", mQueryParams));
    }

    @Override
    public void showRefreshView(boolean show) {
    }

    @Override
    public View getRefreshView() {
        // Each call inflates a new LoadingIndicator with the application context and no parent.
        return (LoadingIndicator) LayoutInflater.from(NitroApplication.instance).inflate(R.layout.loading_indicator, null, false);
    }

    /**
     * Reacts only when the flavor has offline mode enabled and the event type is
     * "connectivity_change". The extra data is parsed as a boolean with false as the fallback, and
     * a refetch happens only for true.
     */
    public void onConnectivityChanged(NitroEvent event) {
        if (!NitroApplication.instance.getFlavorDelegate().isOfflineModeEnabled()) {
            return;
        }

        if (!"connectivity_change".equals(event.getEventType())) {
            return;
        }

        boolean connectivityState = Utils.parseBooleanValue(event.getExtraData(), false);
        if (connectivityState) {
            refreshWithURL();
        }
    }

    @Override
    public final String getReloadProperty() {
        return RenderableHelpers.getReloadProperty2(this);
    }

    @Override
    public final void setReloadProperty(String reloadProperty) {
        RenderableHelpers.setReloadProperty2(this, reloadProperty);
    }

    /**
     * From here on, each final interface method passes this fragment as the first argument to
     * RenderableHelpers, ViewAttributeApplier, EmptyViewHelper or FocusHelper, and returns their
     * result unchanged.
     */
    @Override
    public final void onDestroyActivity() {
        RenderableHelpers.onDestroyChildren(this);
    }

    @Override
    public final void onFinishRender() {
        RenderableHelpers.doNothing(this);
    }

    @Override
    public final boolean isActivityFinished() {
        return RenderableHelpers.isHostFinished(this);
    }

    @Override
    public final void onPauseActivity() {
        RenderableHelpers.pauseChildren(this);
    }

    @Override
    public final String getViewTag() {
        return RenderableHelpers.getViewTag(this);
    }

    @Override
    public final void setViewTag(String value) {
        RenderableHelpers.setViewTag(this, value);
    }

    @Override
    public final View getViewByViewTagPath(String fullPath) {
        return RenderableHelpers.findViewByTagPath(this, fullPath);
    }

    @Override
    public final String[] getViewTagPath(String tag) {
        return RenderableHelpers.splitPath(this, tag);
    }

    @Override
    public final APIManager getAPIManager() {
        return RenderableHelpers.getApiManager(this);
    }

    @Override
    public final Activity getActivity(View v) {
        return RenderableHelpers.findActivity(this, v);
    }

    @Override
    public final boolean canViewSetNavigation() {
        return RenderableHelpers.isNotRenderableCell(this);
    }

    @Override
    public final void setNavigation(String navigation) {
        RenderableHelpers.setNavigation2(this, navigation);
    }

    @Override
    public final void setCollapseMode(String collapseMode) {
        ViewAttributeApplier.setCollapseMode(this, collapseMode);
    }

    @Override
    public final void setBackgroundResourceName(String backgroundColor) {
        ViewAttributeApplier.setBackgroundDrawable(this, backgroundColor);
    }

    @Override
    public final void setBackgroundColor(String backgroundColor) {
        ViewAttributeApplier.setBackgroundColor2(this, backgroundColor);
    }

    @Override
    public final void setMarginLeft(String marginLeftDp) {
        ViewAttributeApplier.setMarginStart2(this, marginLeftDp);
    }

    @Override
    public final void setMarginRight(String marginRightDp) {
        ViewAttributeApplier.setMarginEnd2(this, marginRightDp);
    }

    @Override
    public final void setMarginTop(String marginTopDp) {
        ViewAttributeApplier.setMarginTop(this, marginTopDp);
    }

    @Override
    public final void setMarginBottom(String marginBottomDp) {
        ViewAttributeApplier.setMarginBottom(this, marginBottomDp);
    }

    @Override
    public final void setDimenWidth(String width) {
        ViewAttributeApplier.setWidthDimen(this, width);
    }

    @Override
    public final void setDimenHeight(String height) {
        ViewAttributeApplier.setHeightDimen(this, height);
    }

    @Override
    public final void setDimenPaddingStart(String padding) {
        ViewAttributeApplier.setPaddingStartDimen(this, padding);
    }

    @Override
    public final void setDimenPaddingEnd(String padding) {
        ViewAttributeApplier.setPaddingEndDimen(this, padding);
    }

    /**
     * Not final, unlike its neighbours. It returns the field directly, so the value is null before
     * initDynamicRenderer has run.
     */
    @Override
    public DynamicRenderer getRenderDelegate() {
        return mRenderDelegate;
    }

    @Override
    public final void setScrollFlags(String scrollFlags) {
        ViewAttributeApplier.setAppBarScrollFlags(this, scrollFlags);
    }

    @Override
    public final void setCoordinatorBehavior(String scrollBehavior) {
        ViewAttributeApplier.setBehavior(this, scrollBehavior);
    }

    @Override
    public final void setElevation(String elevation) {
        ViewAttributeApplier.setElevation(this, elevation);
    }

    @Override
    public final void setPadding(String paddingWithUnits) {
        ViewAttributeApplier.setPadding(this, paddingWithUnits);
    }

    @Override
    public final void setPaddingLeft(String paddingWithUnits) {
        ViewAttributeApplier.setPaddingLeft(this, paddingWithUnits);
    }

    @Override
    public final void setPaddingTop(String paddingWithUnits) {
        ViewAttributeApplier.setPaddingTop(this, paddingWithUnits);
    }

    @Override
    public final void setPaddingRight(String paddingWithUnits) {
        ViewAttributeApplier.setPaddingRight(this, paddingWithUnits);
    }

    @Override
    public final void setPaddingBottom(String paddingWithUnits) {
        ViewAttributeApplier.setPaddingBottom(this, paddingWithUnits);
    }

    @Override
    public final void setAnimateLayoutChanges(String animateLayoutChanges) {
        ViewAttributeApplier.setLayoutAnimate(this, animateLayoutChanges);

    }

    @Override
    public final void setHeight(String height) {
        ViewAttributeApplier.setHeight(this, height);
    }

    @Override
    public final void setWidth(String width) {
        ViewAttributeApplier.setWidth(this, width);
    }

    @Override
    public final void setGradientBackground(String gradientJson) {
        ViewAttributeApplier.setGradientBackground(this, gradientJson);
    }

    @Override
    public final void setPadding(int padding) {
        ViewAttributeApplier.setPaddingAll(this, padding);
    }

    @Override
    public final void setPaddingLeft(int paddingWithUnits) {
        ViewAttributeApplier.setPaddingLeftRtlHandled(this, paddingWithUnits);
    }

    @Override
    public final void setPaddingTop(int paddingWithUnits) {
        ViewAttributeApplier.setPaddingTopDp(this, paddingWithUnits);
    }

    @Override
    public final void setPaddingRight(int paddingWithUnits) {
        ViewAttributeApplier.setPaddingRightRtlHandled(this, paddingWithUnits);
    }

    @Override
    public final void setPaddingBottom(int paddingWithUnits) {
        ViewAttributeApplier.setPaddingBottomDp(this, paddingWithUnits);
    }

    @Override
    public final void rerender(final Object json) {
        RenderableHelpers.doNothingWithObject(this, json);
    }

    @Override
    public final DynamicRenderer.RenderState getRenderState() {
        return RenderableHelpers.getRenderState2(this);
    }

    @Override
    public final void setClickUrl(String clickUrl) {
        RenderableHelpers.setClickUrl2(this, clickUrl);
    }

    @Override
    public final void refreshWithURL(String URL, Boolean cache, Renderable.RenderCallback callback, Object... extraData) {
        RenderableHelpers.refreshWithUrl(this, URL, cache, callback, extraData);
    }

    @Override
    public final void render(String name, boolean persist, JsonObject json, Renderable.RenderCallback callback) {
        RenderableHelpers.renderWithJsonAndFinish(this, name, persist, json, callback);
    }

    @Override
    public final void render(String name, Renderable.RenderCallback callback) {
        RenderableHelpers.renderWithCallback(this, name, callback);
    }

    @Override
    public final void render(String name, boolean persist, Renderable.RenderCallback callback) {
        RenderableHelpers.renderWithFlagAndFinish(this, name, persist, callback);
    }

    @Override
    public final void refreshWithURL(String URL, Boolean cache, boolean updateHeaderIfNeeded, Renderable.RenderCallback callback, Object... extraData) {
        RenderableHelpers.refreshWithUrlAndFlag(this, URL, cache, updateHeaderIfNeeded, callback, extraData);
    }

    @Override
    public final void refreshWithURL(String URL, Boolean cache, boolean updateHeaderIfNeeded, boolean persist, boolean reattach, Renderable.RenderCallback callback, Object... extraData) {
        RenderableHelpers.refreshWithUrlFlags(this, URL, cache, updateHeaderIfNeeded, persist, reattach, callback, extraData);
    }

    @Override
    public final void refreshWithURL(String URL, Boolean cache, boolean updateHeaderIfNeeded, boolean persist, boolean reattach, JsonObject json, Renderable.RenderCallback callback, Object... extraData) {
        RenderableHelpers.refreshWithUrlAndJson(this, URL, cache, updateHeaderIfNeeded, persist, reattach, json, callback, extraData);
    }

    @Override
    public final JsonObject getJson() {
        return RenderableHelpers.getJson2(this);
    }

    @Override
    public final void setJson(Object json) {
        RenderableHelpers.setJson2(this, json);
    }

    @Override
    public final String getRootStructureName() {
        return RenderableHelpers.getRootStructureName2(this);
    }

    @Override
    public final void setRootStructureName(String rootStructureName) {
        RenderableHelpers.setRootStructureName2(this, rootStructureName);
    }

    @Override
    public final String getStructureName() {
        return RenderableHelpers.getStructureName2(this);
    }

    @Override
    public final void setStructureName(String structureName) {
        RenderableHelpers.setStructureName2(this, structureName);
    }

    @Override
    public final String getStructureId() {
        return RenderableHelpers.getStructureId2(this);
    }

    @Override
    public final void setStructureId(String structureId) {
        RenderableHelpers.setStructureId2(this, structureId);
    }

    @Override
    public final String getClickUrl() {
        return RenderableHelpers.getClickUrl2(this);
    }

    @Override
    public View getEmptyView() {
        // Looks up android.R.id.empty in the fragment's view, so the view must already have been
        // created.
        return getView().findViewById(android.R.id.empty);
    }

    @Override
    public final void showEmptyView(boolean visible) {
        EmptyViewHelper.showEmpty(this, visible);
    }

    @Override
    public final String getEmptyViewText() {
        return EmptyViewHelper.getEmptyText(this);
    }

    @Override
    public final boolean isInFocus() {
        return RenderableHelpers.isInFocus2(this);
    }

    @Override
    public final boolean isFocusHandlingEnabled() {
        return RenderableHelpers.isFocusHandlingActive(this);
    }

    @Override
    public final Focusable getCurrentViewInFocus() {
        return RenderableHelpers.getCurrentViewInFocus2(this);
    }

    @Override
    public final void setCurrentViewInFocus(Focusable focusable) {
        RenderableHelpers.setCurrentViewInFocus2(this, focusable);
    }

    @Override
    public final void setStructureCustomScheme(String structureCustomScheme) {
        RenderableHelpers.setStructureCustomScheme2(this, structureCustomScheme);
    }

    @Override
    public final void setVisibilityPercentageThreshold(String percentage) {
        RenderableHelpers.setVisibilityPercentageThreshold2(this, percentage);
    }

    @Override
    public final int getVisibilityPercentageThreshold() {
        return RenderableHelpers.getVisibilityPercentageThreshold2(this);
    }

    @Override
    public final String getStructureCustomScheme() {
        return RenderableHelpers.getStructureCustomScheme2(this);
    }

    @Override
    public final void onResumeActivity() {
        RenderableHelpers.resumeChildren(this);
    }

    @Override
    public final void onStartActivity() {
        RenderableHelpers.startChildren(this);
    }

    @Override
    public final void onStopActivity() {
        RenderableHelpers.stopChildren(this);
    }

    @Override
    public final void setInFocus(boolean inFocus) {
        RenderableHelpers.setInFocus2(this, inFocus);
    }

    @Override
    public final void setFocusHandlingEnabled(boolean enabled) {
        RenderableHelpers.setFocusHandlingEnabled2(this, enabled);
    }

    @Override
    public final void setFocusHandlingEnabled(String enabled) {
        RenderableHelpers.setFocusHandlingEnabledFromString(this, enabled);
    }

    @Override
    public final void onNewFocusCaptured(Focusable focusable) {
        FocusHelper.onNewFocus(this, focusable);
    }

    @Override
    public final void deliverFocusToChildren(Renderable renderable) {
        RenderableHelpers.captureFirstFocusableChild(this, renderable);
    }

    /**
     * Marks the fragment as in focus. Then, only if the layout exists and has focus handling
     * enabled, it reports the layout as the newly focused element.
     */
    @Override
    public void onCapturedFocus() {
        setInFocus(true);
        if ((mRenderableFrameLayout != null) && mRenderableFrameLayout.isFocusHandlingEnabled()) {
            onNewFocusCaptured(mRenderableFrameLayout);
        }
    }

    @Override
    public final void onLostFocus() {
        RenderableHelpers.loseFocus(this);
    }

    @Override
    public final void onRenderLazyViewsEvent(RenderLazyViewsEvent event) {
        RenderableHelpers.onRenderLazyViewsEvent(this, event);
    }

    @Override
    public final void setLazyRenderingEnabled(boolean lazyRenderingEnabled) {
        RenderableHelpers.setLazyRenderingEnabled2(this, lazyRenderingEnabled);
    }

    @Override
    public final void setLazyRenderingEnabled(String stringValue) {
        RenderableHelpers.setLazyRenderingEnabledFromString(this, stringValue);
    }

    @Override
    public final boolean isLazyRenderingEnabled() {
        return RenderableHelpers.isLazyRenderingEnabled2(this);
    }

    @Override
    public final void setLazyRenderOnEvent(boolean lazyRenderOnEvent) {
        RenderableHelpers.setLazyRenderOnEvent2(this, lazyRenderOnEvent);
    }

    @Override
    public final boolean isLazyRenderOnEvent() {
        return RenderableHelpers.isLazyRenderOnEvent2(this);
    }

    @Override
    public final void setLazyRenderOnEvent(String stringValue) {
        RenderableHelpers.setLazyRenderOnEventFromString(this, stringValue);
    }

    @Override
    public final void lazyRender() {
        RenderableHelpers.refreshStructure(this);
    }

    @Override
    public final HashMap getQueryParameters() {
        return RenderableHelpers.getQueryParameters2(this);
    }

    @Override
    public final void setQueryParameters(HashMap queryParameters) {
        RenderableHelpers.setQueryParameters2(this, queryParameters);
    }

    @Override
    public final String getQueryValue() {
        return RenderableHelpers.getQueryValue2(this);
    }

    @Override
    public final void setQueryValue(String queryValue) {
        RenderableHelpers.setQueryValue2(this, queryValue);
    }

    @Override
    public final String getHasBack() {
        return RenderableHelpers.getHasBack2(this);
    }

    @Override
    public final void setHasBack(String hasBack) {
        RenderableHelpers.setHasBack2(this, hasBack);
    }

    @Override
    public final HashMap getTrackingConfig() {
        return RenderableHelpers.getTrackingConfig2(this);
    }

    @Override
    public final void setTrackingConfig(String trackingConfig) {
        RenderableHelpers.applyTrackingConfig(this, trackingConfig);
    }

    @Override
    public final String getLocalProvider() {
        return RenderableHelpers.getLocalProvider2(this);
    }

    @Override
    public final void setLocalProvider(String localProvider) {
        RenderableHelpers.setLocalProvider2(this, localProvider);
    }

    @Override
    public final String getClickUrlParams() {
        return RenderableHelpers.getClickUrlParams2(this);
    }

    @Override
    public final void setClickUrlParams(String clickUrlParams) {
        RenderableHelpers.setClickUrlParams2(this, clickUrlParams);
    }

    @Override
    public final HashMap getStructureQueryParams() {
        return RenderableHelpers.getStructureQueryParams2(this);
    }

    @Override
    public final void setStructureQueryParams(String structureQueryParams) {
        RenderableHelpers.setStructureQueryParams2(this, structureQueryParams);
    }

    @Override
    public final void setStructureQueryParams(Object structureQueryParamsJsonObject) {
        RenderableHelpers.setStructureQueryParamsFromObject(this, structureQueryParamsJsonObject);
    }

    /**
     * Only one callback is held, and setting a new one replaces the previous one. It must be set
     * before a matching render result arrives to be notified.
     */
    public void setFragmentRenderedCallback(FragmentRenderedCallback fragmentRenderedCallback) {
        this.fragmentRenderedCallback = fragmentRenderedCallback;
    }

    public View getContainer() {
        return mRenderableFrameLayout;
    }

    /**
     * Returns the same layout as getContainer, typed as a ViewGroup for the lifecycle loops. It is
     * null before inflation.
     */
    public ViewGroup getContentView() {
        return mRenderableFrameLayout;
    }

    /**
     * Reuses the layout across containers. It removes the layout from its old parent first,
     * because ViewGroup.addView throws IllegalStateException for a child that already has a
     * parent.
     */
    public View getPersistentView(LayoutInflater inflater, ViewGroup container) {
        if (mRenderableFrameLayout == null) {
            mRenderableFrameLayout = (RenderableFrameLayout) inflater.inflate(R.layout.renderable_fragment, container, false);
        } else {
            ViewGroup parent = (ViewGroup) mRenderableFrameLayout.getParent();
            if (parent != null) {
                parent.removeView(mRenderableFrameLayout);
            }
        }
        return mRenderableFrameLayout;
    }

    public TextView titleTextView()
    {
        return mTextView;
    }

    /**
     * Returns false before the layout has been inflated, instead of failing.
     */
    public boolean isAlwaysReload() {
        if (mRenderableFrameLayout == null) {
            return false;
        }
        return mRenderableFrameLayout.isAlwaysReload();
    }

    /**
     * Fetches again only when mJson parses to an object whose "substructure" array is empty. A
     * missing substructure, a non-empty one, or a null parse result does nothing. Unlike
     * refreshWithURL, the URI is built from the root name and the structure id, and only
     * mRenderRequestQueryParam is sent.
     */
    public void refreshCurrentTab() {
        JsonObject jsonObject = new Gson().fromJson(mJson, JsonObject.class);
        boolean refreshWithUrl = false;

        if (jsonObject != null && jsonObject.has("substructure")) {
            JsonArray substructure = jsonObject.getAsJsonArray("substructure");
            if (substructure.size() == 0) {
                refreshWithUrl = true;
            } else {
                refreshWithUrl = false;
            }
        }

        if (refreshWithUrl) {
            if (mRenderRequestQueryParam == null) {
                mRenderRequestQueryParam = new HashMap<>();
            }
            // Stored in the shared request map, so refreshWithURL and reload requests also carry
            // includeTabData from then on.
            mRenderRequestQueryParam.put("includeTabData", "true");
            // The three booleans after the URI are cache, updateHeaderIfNeeded and persist, and
            // the fourth is reattach, matching the seven-argument refreshWithURL overload. The
            // fetched JSON replaces mJson, so the next call sees the new substructure.
            mRenderDelegate.refreshWithURL(Utils.buildFragmentUri(getRootStructureName(), getStructureId()), true, true, false, true, json -> {
                mJson = json.toString();
                notifyFragmentRendered(json);
            }, APIManager.getCustomParamsForService("structure", mRenderRequestQueryParam));
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The element must be a JsonObject, otherwise the cast throws ClassCastException. The file is
     * named after the "id" member, or after a random UUID when there is no id. It returns the
     * absolute path, or null when writing fails.
     */
    public static String saveJsonToFile(JsonElement jsonObject) {
        String id;
        final JsonObject jsonMapper = (JsonObject) jsonObject;
        if (jsonMapper.has("id")) {
            id = jsonMapper.get("id").getAsString();
        } else {
            id = UUID.randomUUID().toString();
        }
        String json = Utils.gson.toJson(jsonObject);
        String filePath = null;
        File folder = NitroApplication.instance.getCacheDir();
        try {

            File file = new File(folder, "fragment_bundles");

            if (!file.exists()) {
                // The result of mkdir is not checked. If the folder cannot be created, the stream
                // below throws FileNotFoundException, which is logged, and null is returned.
                file.mkdir();
            }
            File jsonFile = new File(file, id);
            // Structures with the same id share one file. The old copy is deleted so the stream
            // opened in append mode starts empty and holds only the latest JSON.
            if (jsonFile.exists())
                jsonFile.delete();
            try (FileOutputStream fileOutputStream = new FileOutputStream(jsonFile, true)) {
                // getBytes uses the platform default charset, the same one the InputStreamReader
                // in onCreate uses when it reads the file back. The try-with-resources block
                // closes the stream even if the write fails.
                fileOutputStream.write(json.getBytes());
            }
            filePath = jsonFile.getAbsolutePath();

        } catch (FileNotFoundException e) {
            CodecHelper.logError("Saving file to cache failed with: " + e.getMessage());
        } catch (IOException e) {
            CodecHelper.logError("Saving file to cache failed with: " + e.getMessage());
        }
        return filePath;
    }
}
