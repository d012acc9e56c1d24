package com.quaravex.nitro.rendering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.transition.TransitionManager;

import app.codec.CodecHelper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quaravex.gamesshop.managers.ArticleHelper;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatus;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.managers.ApplicationManager;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.interfaces.Focusable;
import com.quaravex.nitro.tools.LoadingIndicator;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import retrofit2.Call;

public class DynamicRenderer implements Renderable {

    /**
     * This is shared by all renderers. getInternalTemplateName relies on it being set by a
     * constructor first.
     */
    private static JsonObject mTemplateDefinitions;
    private final ViewGroup mContainerView;
    private final Refreshable mContainer;
    /**
     * Determines the visibility status of cell while calculating visibilityPercentage
     */
    private int visibilityPercentageThreshold;
    /**
     * Determines whether a renderable needs to receive a focus
     */
    private boolean focusHandlingEnabled;
    /**
     * Determines whether a renderable is currently holding a focus
     */
    private boolean inFocus;
    /**
     * Determines whether a renderable will not render it's contents until a view is in visibility
     */
    private boolean isLazyRenderingEnabled;
    /**
     * Determines whether a renderable will be lazy rendered based on an event
     */
    private boolean lazyRenderOnEvent;
    /**
     * Determines which kind of View is currently taking a focus
     */
    private Focusable currentViewInFocus;
    // The state of this renderer while rendering
    private RenderState mRenderState;
    // The Json model object provided to this renderer
    private JsonObject mJsonObject;
    private Context mContext;
    private HashMap<String, Object> mTrackingConfig;
    private String reloadProperty;
    private String queryValue;
    private HashMap<String, Object> mQueryParams;
    private HashMap<String, String> structureQueryParams;
    private String structureCustomScheme;
    private String clickUrl;
    private String clickUrlParams;
    private String hasBack;
    private String localProvider;
    private Call<?> mCall;
    private Gson mGson;
    private String mStructureName;
    private String mRootStructureName;
    private String mStructureId;

    public DynamicRenderer(Refreshable container, Context context) {
        mRenderState = RenderState.NONE;
        mJsonObject = null;
        mContext = null;
        reloadProperty = null;
        queryValue = null;
        mCall = null;
        mGson = new Gson();

        mStructureName = "";
        mRootStructureName = "";

        focusHandlingEnabled = false;
        isLazyRenderingEnabled = false;
        visibilityPercentageThreshold = 50;

        mStructureId = "";

        mContainer = container;
        // getContainerView reads mContainer, so it must run after mContainer is assigned. A
        // Fragment container must already have its view, because getView() is null before that and
        // null is not a ViewGroup.
        mContainerView = getContainerView();
        mContext = context;
        // The template definitions are static and loaded once. Every later construction gets the
        // same object back.
        mTemplateDefinitions = getTemplateDefinitions();
    }

    public static Intent getIntentByActivityClass(Context context, String url, HashMap<String, Object> extras,
                                                  Class activityCls) {
        Intent intent = new Intent(context, activityCls);
        intent.putExtra("url", url);
        intent.putExtra("data", extras);

        // special handling of query passed in the data object
        if (null != extras) {
            if (extras.containsKey("query")) {
                if (url != null && url.equals("structureref://search")) {
                    intent.putExtra("query", (String)
                            extras.get("query"));
                    intent.setAction(Intent.ACTION_SEARCH);
                }
            }
        }

        NitroApplication app = NitroApplication.instance;
        // The flavor delegate runs last, so it can add to or overwrite the extras set above.
        app.getFlavorDelegate().appendExtraDataToActivityIntent(intent, context, url, extras, activityCls);

        return intent;
    }

    /**
     * Creates an Intent to be used to start a new instance of the structure activity to render a
     * specific URL
     *
     * @param context hosting context for the intent.
     * @param url     the URL content to be rendered within the hosted activity.
     * @param extras  a map containing misc properties, also handed to the flavor delegate's
     *                appendExtraDataToActivityIntent.
     * @return an Intent instance configured to invoke the structure container activity, or null.
     */
    public static Intent getIntentToRenderURL(Context context, String url, HashMap<String, Object> extras) {
        // verify that the input URL is valid
        URL parsedUrl = validateUrl(url);
        if (parsedUrl == null) {
            return null;
        }

        try {
            // determine the target activity required to commit to the task
            String targetActivityCls = ApplicationManager.getClassMapper()
                    .get(parsedUrl.getHost());

            if (targetActivityCls == null) {
                targetActivityCls = RenderableActivity.class.getCanonicalName();
            }

            Class activityCls = Class.forName(targetActivityCls);

            return getIntentByActivityClass(context, url, extras, activityCls);

        } catch (Exception ex) {
            CodecHelper.logErrorWithThrowable("Render URL", ex);
        }

        return null;
    }

    /**
     * This is synchronized so that renderers built on different threads load and configure the
     * asset only once.
     */
    private static synchronized JsonObject getTemplateDefinitions() {
        if (mTemplateDefinitions == null) {
            mTemplateDefinitions = (JsonObject) Utils.loadAsset("TemplateDefinitions.json",
                    true);
            mTemplateDefinitions = NitroApplication.instance.configureGson(mTemplateDefinitions);
        }

        return mTemplateDefinitions;
    }

    /**
     * Removes the Loading Indicator Layout
     */
    public static void removeLoadingIndicator(Refreshable refreshable) {
        // The refresh view is shown again even when no indicator was found.
        refreshable.showRefreshView(true);

        LoadingIndicator indicator = (LoadingIndicator) ((ViewGroup) refreshable.getRefreshView())
                .findViewById(R.id.loading_indicator);

        if (indicator != null) {
            ((ViewGroup) refreshable.getRefreshView()).removeView(indicator);
        }
    }

    /**
     * Renders using the provided structure name
     *
     * @param structureName : customscheme structure name (Optional)
     * @param callback      (Compulsory)
     */
    @Override
    public void render(String structureName, Renderable.RenderCallback callback) {
        render(structureName, false /* add */, callback);
    }

    public static void renderUrl(Context context, String url, HashMap<String, Object> extras) {

        // extras must not be null, because isDialog is read from it without a check.
        if (Utils.toBoolean(extras.get("isDialog"))) {
            ApplicationManager.renderDialog(context, extras);
        } else {
            Intent intent = getIntentToRenderURL(context, url, extras);
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * method to setup lazy rendering on a child and recurse all of it's children
     *
     * @param child       child node
     * @param nodeDetails template name parts; a child whose template contains any of them is not
     *                    set up for lazy rendering
     * @param value       value that you want to assign to lazy rendering
     */
    private void setupLazyRenderingForChild(JsonObject child, String[] nodeDetails, JsonElement value) {
        // A child is excluded when the JSON text of its template contains any exclusion piece.
        // This is a substring match, so a piece also matches longer template names.
        boolean match = false;

        if (nodeDetails != null) {
            JsonElement nodeType = Utils.getJsonElementByPath(child, String.format("%s", "template"));
            if (nodeType != null) {
                String nodeTypeString = nodeType.toString();
                for (String node : nodeDetails) {
                    if (nodeTypeString.contains(node)) {
                        match = true;
                        break;
                    }
                }
            }
        }

        // The walk writes lazyRenderingEnabled only when data and data.customProperties already
        // exist as objects. Unlike appendBundleData, it creates neither and stops without writing.
        if (!match) {
            // set data.customProperties.lazyRenderingEnabled on the child
            String path = String.format("%s.%s.%s", "data", "customProperties",
                    "lazyRenderingEnabled");
            String[] node = path.split("\\.");
            JsonElement jsonNode = child;
            for (int i = 0; i < node.length; i++) {
                if (i == node.length - 1) {
                    boolean isNumeric = (jsonNode instanceof JsonArray) &&
                            Utils.isNumeric(node[i]);

                    if (isNumeric) {
                        jsonNode.getAsJsonArray().set(Integer.valueOf(node[i]), value);
                    } else if (jsonNode instanceof JsonObject) {
                        jsonNode.getAsJsonObject().add(node[i], value);
                    }
                    break;
                } else {
                    boolean isObject = jsonNode instanceof JsonObject;
                    if (!isObject || jsonNode.getAsJsonObject().has(node[i])) {
                        if (isObject) {
                            jsonNode = jsonNode.getAsJsonObject().get(node[i]);
                        } else {
                            if (Utils.isNumeric(node[i])) {
                                jsonNode = jsonNode.getAsJsonArray().get(Integer.valueOf(node[i]));
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        // Descendants are visited whether or not this node was excluded. Each element of
        // substructure must be a JsonObject.
        if (child.has("substructure")) {
            for (JsonElement childNode : child.get("substructure").getAsJsonArray()) {
                setupLazyRenderingForChild((JsonObject) childNode, nodeDetails, value);
            }
        }
    }

    /**
     * Removes the Refresh contents, and renders a failed view
     *
     * @param url               Url used to make the call
     * @param clearContainer    Passed on to the retry of the refresh
     * @param callback          Callback for the refreshable
     */
    private void showFailedView(String url, Boolean clearContainer, Renderable.RenderCallback callback,
            Object[] extras) {
        // The state is set to FAILED even when the flavor delegate supplies no failed view.
        setRenderState(RenderState.FAILED);
        addFailedView(url, clearContainer, callback, extras);
    }

    /**
     * Appends a view indicating a failed render, which retries the refresh.
     *
     * @param url               Url used to make the call
     * @param clearContainer    Passed on to the retry of the refresh
     * @param callback          Callback for the refreshable
     */
    private void addFailedView(String url, Boolean clearContainer, Renderable.RenderCallback callback,
                               Object... extras) {
        // The refresh and empty views are hidden first, so only the failed view shows. The retry
        // lambda keeps the original arguments.
        mContainer.showRefreshView(false);
        mContainer.showEmptyView(false);

        View failedView = NitroApplication.instance.getFlavorDelegate()
                .getConfigurableFailedView(mContainer, () -> refreshWithURL(url, clearContainer, callback, extras));

        if (failedView != null) {
            ViewGroup viewGroup = (ViewGroup) mContainer.getRefreshView();

            if (Boolean.parseBoolean(Utils.getClientConfigValue("animateErrorView", "false"))) {
                // The delayed transition has to begin before the views change, so that the swap is
                // animated.
                TransitionManager.beginDelayedTransition(viewGroup, null);
            }

            viewGroup.removeAllViews();
            viewGroup.addView(failedView);
        }
    }

    /**
     * Shows the Loading View, along with a progress indicator
     */
    public static void showLoadingIndicator(Refreshable refreshable) {
        LoadingIndicator indicator = (LoadingIndicator) ((ViewGroup) refreshable.getRefreshView())
                .findViewById(R.id.loading_indicator);

        // The indicator is added only once. Repeated calls while it is shown do nothing.
        if (indicator == null) {
            indicator = (LoadingIndicator) LayoutInflater.from(NitroApplication.instance)
                    .inflate(R.layout.loading_indicator,
                            (ViewGroup) refreshable.getRefreshView(),
                            false);

            refreshable.showRefreshView(false);
            ((ViewGroup) refreshable.getRefreshView()).addView(indicator);
        }
    }

    /**
     * Validates the URL and checks the protocol associated.
     *
     * @param url The URL String
     * @return Returns the URL if protocol is valid, null otherwise.
     */
    public static URL validateUrl(String url) {
        // Any exception, including one from a null or malformed url, is swallowed and gives null.
        URL parsedUrl = null;
        try {
            parsedUrl = new URL(url);

            // verify that the struct URL is supported
            if (Arrays.asList(new String[]{"structureref", "app", "popup", "action"})
                    .indexOf(parsedUrl.getProtocol()) == -1) {
                parsedUrl = null;
            }
        } catch (Exception ex) {
        }

        return parsedUrl;
    }

    @Override
    public APIManager getAPIManager() {
        return APIManager.getInstance();
    }

    /**
     * @return The query parameters last taken from the refresh extras.
     */
    @Override
    public HashMap<String, Object> getQueryParameters() {
        return mQueryParams;
    }

    /**
     * Can be called by a callback to indicate the query values which was used for the query.
     *
     * @param queryParameters The query Parameters to update the context with.
     */
    @Override
    public void setQueryParameters(HashMap<String, Object> queryParameters) {
        mQueryParams = queryParameters;
    }

    /**
     * @return The currently available reload property.
     */
    @Override
    public String getReloadProperty() {
        return reloadProperty;
    }

    /**
     * To be called from a callback.  Set's the reload property.
     *
     * @param reloadProperty
     */
    @Override
    public void setReloadProperty(String reloadProperty) {
        this.reloadProperty = reloadProperty;
    }

    /**
     * @return The currently available query value
     */
    @Override
    public String getQueryValue() {
        return queryValue;
    }

    /**
     * To be called from a callback.  Sets the value used to query the results.
     *
     * @param queryValue The value to set as the query value
     */
    @Override
    public void setQueryValue(String queryValue) {
        this.queryValue = queryValue;
    }

    /**
     * Gets the render state of this refreshable.
     *
     * @return The render state
     */
    @Override
    public RenderState getRenderState() {
        return mRenderState;
    }

    /**
     * Sets the current render state
     *
     * @param state
     */
    public void setRenderState(RenderState state) {
        mRenderState = state;
    }

    /**
     * Returns the associated json model Object
     *
     * @return JsonObject
     */
    @Override
    public JsonObject getJson() {
        return mJsonObject;
    }

    /**
     * Sets the json model object to be used within the refreshable
     *
     * @param json
     */
    @Override
    public void setJson(Object json) {
        mJsonObject = Utils.toJsonObject(json);
    }

    /**
     * Applies the custom properties of the given json to the container view
     *
     */
    public void setValuesFromJson(Object json) {
        if (json == null) {
            return;
        }

        JsonObject jsonObject;

        // A String is parsed as JSON. Any other non-null value must already be a JsonObject.
        if (json instanceof String) {
            jsonObject = mGson.fromJson((String) json, JsonObject.class);
        } else {
            jsonObject = (JsonObject) json;
        }

        // get the object containing all fields
        ViewGroup vGroup = getContainerView();

        JsonObject customProperties = (JsonObject) Utils.getJsonElementByPath(jsonObject,
                String.format("%s.%s", "data", "customProperties"));

        if (customProperties == null) {
            return;
        }

        // The view first receives the custom properties as a HashMap through its data setter, then
        // each property is applied to it.
        Utils.invokeSetter(HashMap.class, "data", vGroup, Utils.toHashMap(customProperties, true));
        Utils.applyJsonToObject(vGroup, customProperties);
    }

    /**
     * Basic implementation for a refreshable container to refresh structure.
     *
     * @param url            The deeplink of the data to render.
     * @param clearContainer Passed on with the call and to the retry of a failed refresh.
     * @param callback       callback for determine is call was successful or not.
     */
    @Override
    public void refreshWithURL(String url, Boolean clearContainer, Renderable.RenderCallback callback, Object ... extras) {
        refreshWithURL(url, clearContainer, false /* clearStructure */, callback, extras);
    }

    /**
     * Refreshes the structure with the provided url.
     *
     * @param url            The deeplink of the data to render.
     * @param clearContainer   Passed on with the call and to the retry of a failed refresh.
     * @param clearStructure   True to remove the existing views once the call has completed.
     * @param rerenderExisting True to render data in an existing element that supports re-rendering
     *                         (see @link {rerender()}). False to clear elements and perform a regular render sequence.
     * @param showRefresh    True to show the loading indicator while fetching the data
     * @param bundle         Optional data appended to the custom properties of each substructure.
     * @param callback       callback for determine is call was successful or not.
     */
    @Override
    public void refreshWithURL(String url, Boolean clearContainer, boolean clearStructure,
                               boolean rerenderExisting, boolean showRefresh, JsonObject bundle,
                               Renderable.RenderCallback callback, Object ... extras) {

        // A null url returns without calling the callback.
        if (url == null) {
            return;
        }

        if (showRefresh) {
            // show loading indicator
            showLoadingIndicator(mContainer);
        }

        // A previous error view is removed before the new fetch, so at most one error view is
        // shown.
        View view = mContainer.getRefreshView().findViewById(R.id.refresh_failed_view);

        // remove a previously shown error view
        if (view != null) {
            ((ViewGroup) mContainer.getRefreshView()).removeView(view);
        }

        mContainer.showEmptyView(false);

        // mCall is never reset to null in this class, so from the first performCall on, every
        // refresh goes through cancelRefresh. Only calls that are not yet done are actually
        // cancelled.
        if (isRefreshing()) { // cancel the outstanding call, if already refreshing
            cancelRefresh();
        }

        setRenderState(RenderState.REFRESHING);

        // ensure that url provided is supported
        URL parsedUrl = validateUrl(url);

        if (parsedUrl == null) {
            // callback must not be null here. The render state is left at REFRESHING.
            callback.onResult(new Exception("Scheme not supported"));
            return;
        }

        CodecHelper.logDebugFormatted("protocol %s", parsedUrl.getProtocol());

        String apiGroup = null, apiOp = null;
        String structPath = null;

        if (parsedUrl.getProtocol().equals("structureref")) {  // deeplink is a structure link.
            // For structure refresh
            // 1) the first parameter will be the structure path.
            // 2) the second parameter is the clearContainer flag.
            // 3) Any extra parameters follow.
            structPath = parsedUrl.getHost() + parsedUrl.getPath();

            apiGroup = "structure";   // use the system structure API group.
            apiOp = "structure";

        } else {  // Perform UI operation
            apiGroup = parsedUrl.getHost();
        }

        // The extras handed to the API call are laid out as [structPath, clearContainer,
        // extras...]. For example, one map extra gives an array of length 3, with the map at index
        // 2. structPath is null for every scheme other than structureref.
        Object[] updatedExtras;
        if (extras != null && extras.length > 0) {
            updatedExtras = new Object[2 + extras.length];

            updatedExtras[0] = structPath;
            updatedExtras[1] = clearContainer;

            System.arraycopy(extras, 0, updatedExtras, 2, extras.length);

            // and finally if the first parameter is a map then keep it as the query params.
            if (extras[0] instanceof HashMap && ((HashMap) extras[0]).size() > 0) {
                setQueryParameters((HashMap) extras[0]);
            }
        } else {
            updatedExtras = new Object[2];
            updatedExtras[0] = structPath;
            updatedExtras[1] = clearContainer;
        }

        String fragmentPath = null;
        String fragmentPathSuffix = String.format("/%s", "fragment");
        // In case of a fragment, keep the structure path in front of it
        if (structPath != null && structPath.contains(fragmentPathSuffix)) {
            // For the example above, fragmentPath becomes "home": the text before the first
            // "/fragment". Without that marker, fragmentPath stays null and render falls back to
            // the name inside the json.
            fragmentPath = structPath.substring(0, structPath.indexOf(fragmentPathSuffix));
        }

        // When offline, the stored config structure is used in place of the server. A failed view
        // appears only if nothing is stored, or if the path is not found while the container is
        // still empty.
        if (!Utils.isNetworkConnected()) {
            // we have no internet connection.
            removeLoadingIndicator(mContainer);
            if (SettingsManager.getInstance().configStructure.getValue() == null) {
                showFailedView(url, clearContainer, callback, extras);
                return;
            }

            // look up the requested path in the stored structure json
            JsonElement node = Utils.findSubstructureByName(SettingsManager.getInstance()
                            .configStructure
                            .getValue(),
                    structPath);

            // This checks "fragment" without the slash, so any path containing that word clears
            // the container.
            if (structPath != null && structPath.contains("fragment")) {
                mContainerView.removeAllViews();
            }

            // render the structure found in the stored structure json
            if (node != null) {
                String finalFragmentPath = fragmentPath;
                renderStructure(url, clearContainer, callback, node, extras, finalFragmentPath, bundle);
            } else if (mContainerView.getChildCount() == 0) {
                // needed to avoid overwriting of previously rendered data
                showFailedView(url, clearContainer, callback, extras);
            }

            return;
        }

        // we are able to make a call to the server. so let's bring the latest json for this request.
        String finalFragmentPath1 = fragmentPath;
        mCall = getAPIManager().performCall(apiGroup, apiOp,
                (call, error, output, error1, successfulRequest) -> {
                    // the call is already done: only report the error
                    if (call != null && call.isCanceled()) {
                        callback.onResult(error1);
                        return;
                    }

                    removeLoadingIndicator(mContainer);

                    // before we do anything let's clean up the container before we proceed with the rendering
                    if (clearStructure) {
                        mContainerView.removeAllViews();
                    }

                    // Success needs output, no error and a success status. When rerendering, the
                    // callback is not called here, and nothing happens unless the container view
                    // is itself Renderable.
                    if (output != null && error1 == null && HttpStatus.isSuccess(successfulRequest)) {
                        if (rerenderExisting) {
                            if (mContainerView instanceof Renderable) {
                                ((Renderable) mContainerView).rerender(output);
                            }
                        } else {
                            renderStructure(url, clearContainer, callback, output, extras, finalFragmentPath1, bundle);
                        }
                    }
                    else {

                        // Log the error data
                        CodecHelper.logDebugFormatted("Error %s", error1 == null ? "" : error1.toString());

                        // On failure the callback is not called here. Retrying from the failed
                        // view calls refreshWithURL again with the same url, flag, callback and
                        // extras.
                        showFailedView(url, clearContainer, callback, extras);
                    }
                },
                updatedExtras);
    }

    /**
     * Refreshes without a bundle; delegates over to {@link #refreshWithURL(String, Boolean, boolean,
     * boolean, boolean, JsonObject, Renderable.RenderCallback, Object...)}.
     */
    @Override
    public void refreshWithURL(String url, Boolean clearContainer, boolean clearStructure,
                               boolean rerenderExisting, boolean showRefresh,
                               Renderable.RenderCallback callback, Object... extras) {
        refreshWithURL(url, clearContainer, clearStructure, rerenderExisting, showRefresh, null, callback, extras);
    }

    /**
     * Convenience function that delegates over to {@link #refreshWithURL(String, Boolean, boolean,
     * boolean, boolean, JsonObject, Renderable.RenderCallback, Object...)}.
     */
    @Override
    public void refreshWithURL(String url, Boolean clearContainer, boolean clearStructure, Renderable.RenderCallback callback, Object... extras) {
        refreshWithURL(url, clearContainer, clearStructure, false /* rerenderExisting */, true /*showRefresh */, null, callback, extras);
    }

    private void renderStructure(String url, Boolean clearContainer, Renderable.RenderCallback callback,
                                 Object structure, Object[] extras, String structureName) {
        renderStructure(url, clearContainer, callback, structure, extras, structureName, null);
    }

    /**
     * Renders the given structure json, reporting the outcome to the callback.
     */
    private void renderStructure(String url, Boolean clearContainer, Renderable.RenderCallback callback,
                                 Object structure, Object[] extras, String structureName, JsonObject bundle) {
        setRenderState(RenderState.RENDERING);
        setJson(structure);
        // renderCallback is also handed to every inflated child through render, so it may run more
        // than once. A non-null result marks DONE. A null result shows the failed view.
        Renderable.RenderCallback renderCallback = result -> {
            if (result != null) {
                setRenderState(RenderState.DONE);
            } else {
                showFailedView(url, clearContainer, callback, extras);
            }
            callback.onResult(result);
        };
        // With a bundle, the container is never cleared before rendering.
        if (bundle != null) {
            render(structureName, false, bundle, renderCallback);
            return;
        }
        render(structureName, renderCallback);
    }

    /**
     * Cancels the ongoing api call, if any.
     */
    public void cancelRefresh() {
        if (null == mCall) {
            return;
        }

        if (!mCall.isCanceled()) {
            mCall.cancel();
        }
    }

    /**
     * Check's if a call has been made for a refresh.
     *
     * @return True if a call is set
     */
    public boolean isRefreshing() {
        // This is true from the first performCall onward, even after that call has finished.
        return (null != mCall);
    }

    /**
     * Get the childs container for this class.  Used to bubble certain operations to the top of the
     * tree.
     *
     * @return the container as a ViewGroup
     */
    private ViewGroup getContainerView() {

        // An Activity contributes its content view, and a Fragment its root view. Any other
        // container must be a ViewGroup itself.
        Object view = mContainer;
        if (mContainer instanceof Activity) {
            view = ((Activity) mContainer).findViewById(android.R.id.content);
        } else if (mContainer instanceof Fragment) {
            view = ((Fragment) mContainer).getView();
        }

        if (!(view instanceof ViewGroup)) {
            throw new IllegalArgumentException("Container must be a ViewGroup");
        }
        return (ViewGroup) view;
    }

    /**
     * Renders using the provided structure name
     *
     * @param structureName : customscheme structureName
     * @param clearContainer         : Whether we wanna remove the existing views in the container before rendering
     * @param callback
     */
    @Override
    public void render(String structureName, boolean clearContainer, Renderable.RenderCallback callback) {
        render(structureName, clearContainer, null /* structureBundle */, callback);
    }

    /**
     * Renders using the provided structure name
     *
     * @param structureName   : customscheme structureName
     * @param clearContainer           : Whether we wanna remove the existing views in the container before rendering
     * @param structureBundle : optional data appended to each substructure
     * @param callback
     */
    @Override
    public void render(String structureName, boolean clearContainer, JsonObject structureBundle, Renderable.RenderCallback callback) {
        if (clearContainer) {
            getContainerView().removeAllViews();
        }
        render(structureName, mJsonObject, structureBundle, callback);
    }

    /**
     * Initiates the Data Rendering Mechanism
     *
     * @param structureName : customscheme structureName
     * @param structureJson         : the model of the structureJson
     * @param bundle          : allows passing of additional data that could be used by the refreshable
     * @param callback
     */
    private void render(String structureName, JsonObject structureJson, JsonObject bundle, Renderable.RenderCallback callback) {
        // Without a model, nothing is rendered and the callback is not called.
        if (structureJson == null) {
            return;
        }
        if (mContext == null) {
            throw new IllegalArgumentException("No valid context provided");
        }

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        // setup structure name, this needs to be cached and fetched by child elements.
        String structStructureName;
        if (structureJson.has("name")) {
            structStructureName = structureJson.get("name").getAsString();
        } else {
            structStructureName = "";
        }

        // set the struct name
        setStructureName(structStructureName);

        // set the structure id
        setStructureId(structureJson.has("id") ? structureJson.get("id").getAsString() : "");

        // set the root structureName: the provided one, else the own structure name.
        if (structureName != null) {
            // A name passed in overrides the structure's own name for the root name. Children
            // always get this root name, while this renderer's own structure name stays the json
            // "name".
            structStructureName = structureName;
        }

        setRootStructureName(structStructureName);

        // set the json to the " this " container
        setValuesFromJson(structureJson);

        // now process the substructure
        if (structureJson.has("substructure")) {
            for (JsonElement node : structureJson.get("substructure").getAsJsonArray()) {
                JsonObject substructure = (JsonObject) node;
                appendBundleData(substructure, bundle);

                // A translationMap requires this substructure to hold its own substructure array,
                // whose first element has a data object. This runs outside the try, so a different
                // shape stops the whole render.
                if (Utils.getJsonElementByPath(substructure, "data.customProperties.translationMap") != null) {
                    JsonObject substuctureData = substructure.get("substructure").getAsJsonArray()
                            .get(0).getAsJsonObject().get("data").getAsJsonObject();
                    convertItemsToEntries(substuctureData);
                }

                if (!substructure.has("template")) { // skip as no template
                    continue;
                }

                // attempt to locate the layout resource for the template
                String internalTemplateName = substructure.get("template").getAsString();
                CodecHelper.logDebugFormatted("DynamicRenderer  Substructure %s", internalTemplateName);

                internalTemplateName = getInternalTemplateName(internalTemplateName);

                // Templates with no definition, and layouts with no resource, are skipped without
                // notice to the callback.
                if (internalTemplateName == null) {
                    continue;
                }

                CodecHelper.logDebugFormatted("DynamicRenderer Found substructure %s", internalTemplateName);
                int resourceId = Utils.getLayoutResourceId(internalTemplateName);

                if (resourceId == 0) { // resource not found!
                    continue;
                }

                CodecHelper.logDebugFormatted("DynamicRenderer Found resource id for %s", internalTemplateName);

                // before we inflate the view, lets check if this parent level feed has got a property set that would
                // enable children to render lazily
                JsonObject feedCustomProperties = (JsonObject) Utils
                        .getJsonElementByPath(structureJson, String.format("%s.%s", "data", "customProperties"));

                JsonElement lazyRenderEnabled =
                        Utils.getJsonElementByPath(feedCustomProperties, String.format("%s", "lazyRenderingEnabled"));

                JsonElement nodesToExclude =
                        Utils.getJsonElementByPath(feedCustomProperties,
                                String.format("%s", "excludeLazyRenderingForTemplates"));

                // The exclusions are read from the JSON text, so quotes stay part of each piece.
                // For example, the string "grid, list" becomes "\"grid,list\"" and splits into
                // "\"grid" and "list\"".
                String[] nodeDetails = nodesToExclude == null ? null : nodesToExclude.toString().replaceAll(" ", "").split(",");

                if (null != lazyRenderEnabled) {
                    // The same JsonElement instance is written into every matching child and its
                    // descendants.
                    setupLazyRenderingForChild(substructure, nodeDetails, lazyRenderEnabled);
                }

                try {
                    // Inflate the substructure and add the newly inflated view to the container
                    Renderable inflatedView = (Renderable) layoutInflater.inflate(resourceId, mContainerView, false /* addRoot */);
                    mContainerView.addView((View) inflatedView);

                    // set the root struct name
                    inflatedView.setRootStructureName(structStructureName);

                    inflatedView.setStructureName(substructure.has("name") ? substructure.get("name").getAsString() : "");

                    // set the struct id
                    inflatedView.setStructureId(substructure.has("id") ? substructure.get("id").getAsString() : "");

                    // Have to set the values before onViewCreated is called!
                    inflatedView.setJson(substructure);

                    if (null != bundle) {
                        inflatedView.render(structStructureName, false, bundle, callback);
                    } else {
                        inflatedView.render(structStructureName, callback);
                    }

                } catch (Exception ex) {
                    // A child whose layout root is not Renderable, or whose render throws, is
                    // logged and skipped. The loop continues with the next child.
                    CodecHelper.logErrorWithThrowable(ex.getMessage(), ex);
                }
            }
        }

        if (callback != null) {
            // The callback receives the whole structure after all children have been started. A
            // null structure returns earlier, without any callback.
            callback.onResult(structureJson);
        }
    }

    /**
     * Stores the bundle under data.customProperties.containerBundle of the model, creating the
     * custom properties if needed.
     *
     * @param model  the substructure to extend
     * @param entity the bundle to store; nothing happens if null
     */
    private void appendBundleData(JsonObject model, JsonObject entity) {

        if (entity == null) {
            return;
        }

        // retrieve the data field of the model
        JsonObject data = (JsonObject) Utils.getJsonElementByPath(model, "data");

        // Retrieve the custom properties field
        JsonObject customProp = (JsonObject) Utils.getJsonElementByPath(model, String.format("%s.%s"
                , "data", "customProperties"));

        // Create the custom properties if they don't exist as we're planning to add something to it!
        if (customProp == null) {
            // This requires a "data" object on the model whenever customProperties is missing.
            data.add("customProperties", new JsonObject());
        }

        // retrieve the custom props now. it is now guaranteed to contain a valid
        // container.

        customProp = (JsonObject) Utils.getJsonElementByPath(model, "data.customProperties");

        // replace the value at the predetermined key with the new data
        customProp.add("containerBundle", entity);
    }

    /**
     * @return The mTemplateDefinitions layout for the particular template based on an identifier.
     */
    public String getInternalTemplateName(String externalTemplate) {
        if (!mTemplateDefinitions.has(externalTemplate)) {
            CodecHelper.logWarning("Template definition for '" + externalTemplate + "' not found");
            return null;
        }

        // Each definition must hold a "layout" string, which is the layout resource name.
        // Utils.getLayoutResourceId returns 0 when no resource has that name.
        return mTemplateDefinitions.get(externalTemplate).getAsJsonObject().get("layout")
                .getAsString();
    }

    /**
     * Convert items to entries
     *
     * @param rootNode
     */
    public void convertItemsToEntries(JsonObject rootNode) {
        convertItemsToEntries(rootNode, "entries");
    }

    /**
     * Moves the wallet, subscriptions, transactions, subscription types or collection entries list
     * of the node to the given key, filling in display fields of the items.
     *
     * @param rootNode
     * @param nodeKey the key the list is stored under
     */
    public void convertItemsToEntries(JsonObject rootNode, String nodeKey) {
        // Only the first key present is converted, checked in this order: wallet, subscriptions,
        // transactions, subscriptionTypes, collectionEntries. The list is moved to nodeKey, so for
        // example {"wallet":[...]} becomes {"entries":[...]}.
        if (rootNode.has("wallet")) {
            ArrayList<HashMap<String, Object>> walletItems = (ArrayList<HashMap<String, Object>>)
                    Utils.findValueRecursive("wallet", Utils.toHashMap(rootNode, true));

            if (null != walletItems) {
                for (HashMap<String, Object> item : walletItems) {
                    ArticleHelper.normalizeArticle(item);
                    // force save the article into the stash.
                    DataManager.getInstance().storeArticle(item);
                }

                // The items were edited in a HashMap copy, so the old key is removed and the
                // edited copy is written back as a JsonArray.
                rootNode.remove("wallet");
                rootNode.add(nodeKey, mGson.fromJson(mGson.toJson(walletItems),
                        JsonArray.class));
            }
        } else if (rootNode.has("subscriptions")) {
            ArrayList<HashMap<String, Object>> walletItems = (ArrayList<HashMap<String, Object>>)
                    Utils.findValueRecursive("subscriptions", Utils.toHashMap(rootNode, true));

            if (null != walletItems) {
                // do subscription item defaulting, ie apply titles etc.
                for (HashMap<String, Object> item : walletItems) {
                    // Subscriptions take their title from subscriptionType.name, their releaseDate
                    // from created and their prices from price.
                    String subscriptionName = (String) Utils.getValueByPath("subscriptionType.name", item);

                    if (!TextUtils.isEmpty(subscriptionName)) {
                        item.put("title", subscriptionName);
                    }

                    if (item.containsKey("created")) {
                        item.put("releaseDate", item.get("created"));
                    }

                    if (item.containsKey("price")) {
                        item.put("prices", item.get("price"));
                    }
                }

                rootNode.remove("subscriptions");
                rootNode.add(nodeKey, mGson.fromJson(mGson.toJson(walletItems),
                        JsonArray.class));
            }
        } else if (rootNode.has("transactions")) {
            ArrayList<HashMap<String, Object>> walletItems = (ArrayList<HashMap<String, Object>>)
                    Utils.findValueRecursive("transactions", Utils.toHashMap(rootNode, true));

            if (null != walletItems) {

                Object value;
                // do transaction item defaulting, ie apply titles etc.
                for (HashMap<String, Object> item : walletItems) {

                    if (item.containsKey("transactionType")) {
                        item.put("title", item.get("transactionType"));
                    }

                    if (item.containsKey("transactionDate")) {
                        item.put("releaseDate", item.get("transactionDate"));
                    }

                    // The price is found anywhere inside the item, not only at its top level.
                    value = Utils.findValueRecursive("price", item);
                    if (null != value) {
                        item.put("prices", value);
                    }

                }

                rootNode.remove("transactions");
                rootNode.add(nodeKey, mGson.fromJson(mGson.toJson(walletItems),
                        JsonArray.class));
            }
        } else if (rootNode.has("subscriptionTypes")) {
            ArrayList<HashMap<String, Object>> subscriptionItems = (ArrayList<HashMap<String, Object>>)
                    Utils.findValueRecursive("subscriptionTypes",
                            Utils.toHashMap(rootNode, true));

            if (null != subscriptionItems) {
                // Localized values use keys suffixed with the language, for example "name_de" for
                // "de".
                String language = NitroApplication.instance.getSettingsManager().getLanguage();

                // do subscription item defaulting, ie apply titles etc.
                for (HashMap<String, Object> item : subscriptionItems) {

                    // promote the id as the purchase identifier
                    if (item.containsKey("id")) {
                        item.put("purchaseIdentifier", item.get("id"));
                    }

                    // Flattening runs before any language-suffixed key is read.
                    Utils.flattenAttributes(item);

                    if (!android.text.TextUtils.isEmpty(Utils.findStringRecursive("amount", item)) &&
                            item.containsKey("durationUnit_" + language) &&
                            item.containsKey("currency_" + language)) {

                        // This condition repeats the check in getSubscriptionTypeHeadlineString,
                        // which returns null when the check fails.
                        item.put("headline", getSubscriptionTypeHeadlineString(language, item));
                    }

                    if (item.containsKey("name_" + language)) {
                        item.put("title", item.get("name_" + language));
                    }

                    if (item.containsKey("description_" + language)) {
                        item.put("description",
                                item.get("description_" + language));
                    }

                    String paymentMethods =
                            (String) Utils.findValueRecursive("payment_platform", item);

                    if (paymentMethods != null) {
                        // The first payment method labels the right button and the second labels
                        // the left one. Any further methods are ignored, so "a,b,c" uses only "a"
                        // and "b".
                        String[] paymentMethodArray = paymentMethods.split(",");

                        item.put("rightActionButton", LocalizationManager.getInstance()
                                .getTranslatedStringById(R.string.subscribe_action_button_title));

                        item.put("rightActionButtonLabel",
                                this.getSubscriptionPaymentMethodInfo(paymentMethodArray[0]));

                        if (paymentMethodArray.length > 1) {
                            item.put("leftActionButton", LocalizationManager.getInstance()
                                    .getTranslatedStringById(R.string.subscribe_action_button_title));

                            item.put("leftActionButtonLabel",
                                    this.getSubscriptionPaymentMethodInfo(paymentMethodArray[1]));

                        }
                    }
                }

                rootNode.remove("subscriptionTypes");
                rootNode.add(nodeKey, mGson.fromJson(mGson.toJson(subscriptionItems),
                        JsonArray.class));
            }
        } else if (rootNode.has("collectionEntries")) {
            ArrayList<HashMap<String, Object>> collectionEntries = (ArrayList<HashMap<String, Object>>)
                    Utils.findValueRecursive("collectionEntries",
                            Utils.toHashMap(rootNode, true));

            if (null != collectionEntries) {
                rootNode.remove("collectionEntries");
                rootNode.add(nodeKey, mGson.fromJson(mGson.toJson(collectionEntries),
                        JsonArray.class));
            }
        }

    }

    public String getSubscriptionTypeHeadlineString(String language, HashMap<String, Object> item) {
        String result = null;

        if (!android.text.TextUtils.isEmpty(Utils.findStringRecursive("amount", item)) &&
                item.containsKey("durationUnit_" + language) &&
                item.containsKey("currency_" + language)) {

            // concatenate currency, amount and duration unit for display
            // keys are formatted with value +  _ +  language

            String pattern;

            // for arabic the amount comes before the currency
            if ("ar".equals(language)) {
                // Both patterns put two spaces between currency and amount. For example, "EUR",
                // "4.99" and "month" give "EUR  4.99 / month", and for "ar" they give "4.99  EUR /
                // month".
                pattern = "%2$s  %1$s / %3$s";
            } else {
                pattern = "%1$s  %2$s / %3$s";
            }

            result = String.format(pattern,
                    item.get("currency_" + language),
                    Utils.findStringRecursive("amount", item),
                    item.get("durationUnit_" + language));

        }

        return result;
    }

    /**
     * Returns the label for the given payment method code.
     *
     * @param paymentMethodCode The payment method string.
     * @return The localized subscription label for the payment method.
     */
    public String getSubscriptionPaymentMethodInfo(String paymentMethodCode) {
        return this.getSubscriptionPaymentMethodInfo(paymentMethodCode, null);
    }

    /**
     * Returns the label for the given payment method code.
     *
     * @param paymentMethodCode The payment method string.
     * @param data              Optional purchase data; its "platform-Type" selects the Apple label.
     * @return The localized subscription label for the payment method.
     */
    public String getSubscriptionPaymentMethodInfo(String paymentMethodCode, HashMap<String, Object> data) {
        if (TextUtils.isEmpty(paymentMethodCode)) {
            return LocalizationManager.getInstance().getTranslatedStringById(R.string.lcm_subscription_label);
        }

        // The payment methods are "lcm" (the default) and "in_app". Every method other than
        // "in_app" gets the generic subscription label.
        if (!"in_app".equals(paymentMethodCode)) {
            return LocalizationManager.getInstance().getTranslatedStringById(R.string.lcm_subscription_label);
        }

        // String.valueOf lets a non-string "platform-Type" value still match "APPLE".
        if (data != null && data.containsKey("platform-Type") &&
                "APPLE".equals(String.valueOf(data.get("platform-Type")))) {
            // an Apple platform purchase
            return LocalizationManager.getInstance().getTranslatedStringById(R.string
                    .app_purchase_apple_in_app_subscription_label);
        } else {
            return LocalizationManager.getInstance()
                    .getTranslatedStringById(R.string.in_app_subscription_label);
        }
    }

    @Override
    public int getVisibilityPercentageThreshold() {
        return visibilityPercentageThreshold;
    }

    @Override
    public void setVisibilityPercentageThreshold(String visibilityPercentageThreshold) {
        // A non-integer string is ignored and the previous value, 50 by default, is kept. The
        // range is not checked.
        if (Utils.isIntegerString(visibilityPercentageThreshold)) {
            this.visibilityPercentageThreshold = Integer.parseInt(visibilityPercentageThreshold);
        }
    }

    @Override
    public Focusable getCurrentViewInFocus() {
        return currentViewInFocus;
    }

    @Override
    public void setCurrentViewInFocus(Focusable view) {
        currentViewInFocus = view;
    }

    @Override
    public String getStructureCustomScheme() {
        return structureCustomScheme;
    }

    @Override
    public void setStructureCustomScheme(String customScheme) {
        this.structureCustomScheme = customScheme;
    }

    @Override
    public String getStructureName() {
        return mStructureName;
    }

    @Override
    public void setStructureName(String structureName) {
        this.mStructureName = structureName;
    }

    @Override
    public String getStructureId() {
        return mStructureId;
    }

    @Override
    public void setStructureId(String structureId) {
        this.mStructureId = structureId;
    }

    @Override
    public HashMap<String, String> getStructureQueryParams() {
        return this.structureQueryParams;
    }

    public void setStructureQueryParams(HashMap<String, String> parameters) {
        this.structureQueryParams = parameters;
    }

    @Override
    public void setStructureQueryParams(Object object) {
        // Values of any other type are ignored.
        if (object instanceof HashMap) {
            setStructureQueryParams((HashMap<String, String>) object);
        } else if (object instanceof String) {
            setStructureQueryParams((String) object);
        }
    }

    @Override
    public void setStructureQueryParams(String queryParams) {
        // A null string keeps the current parameters. Otherwise the string must be a JSON object
        // of string values, such as {"a":"1"}.
        if (queryParams != null) {
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            this.structureQueryParams = mGson.fromJson(queryParams, type);
        }
    }

    @Override
    public String getRootStructureName() {
        return mRootStructureName;
    }

    @Override
    public void setRootStructureName(String rootName) {
        mRootStructureName = rootName;
    }

    @Override
    public HashMap<String, Object> getTrackingConfig() {
        return mTrackingConfig;
    }

    public void setTrackingConfig(HashMap<String, Object> trackingConfig) {
        this.mTrackingConfig = trackingConfig;
    }

    @Override
    public boolean isFocusHandlingEnabled() {
        return focusHandlingEnabled;
    }

    @Override
    public void setFocusHandlingEnabled(boolean focusHandlingEnabled) {
        this.focusHandlingEnabled = focusHandlingEnabled;
    }

    @Override
    public boolean isInFocus() {
        return inFocus;
    }

    @Override
    public void setInFocus(boolean inFocus) {
        this.inFocus = inFocus;
    }

    @Override
    public boolean isLazyRenderingEnabled() {
        return isLazyRenderingEnabled;
    }

    @Override
    public void setLazyRenderingEnabled(boolean lazyRenderingEnabled) {
        this.isLazyRenderingEnabled = lazyRenderingEnabled;
    }

    @Override
    public boolean isLazyRenderOnEvent() {
        return lazyRenderOnEvent;
    }

    @Override
    public void setLazyRenderOnEvent(boolean lazyRenderOnEvent) {
        this.lazyRenderOnEvent = lazyRenderOnEvent;
    }

    @Override
    public String getClickUrl() {
        return this.clickUrl;
    }

    @Override
    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    @Override
    public DynamicRenderer getRenderDelegate() {
        return this;
    }

    @Override
    public String getClickUrlParams() {
        return clickUrlParams;
    }

    @Override
    public void setClickUrlParams(String clickUrlParams) {
        this.clickUrlParams = clickUrlParams;
    }

    @Override
    public String getHasBack() {
        return this.hasBack;
    }

    @Override
    public void setHasBack(String hasBack) {
        this.hasBack = hasBack;
    }

    @Override
    public String getLocalProvider() {
        return localProvider;
    }

    @Override
    public void setLocalProvider(String localProvider) {
        this.localProvider = localProvider;
    }

    /**
     * A refresh moves the state to REFRESHING, then RENDERING, then DONE on a non-null result. A
     * failed view sets FAILED at any point.
     */
    public enum RenderState {
        NONE,
        REFRESHING,
        RENDERING,
        DONE,
        FAILED
    }
}
