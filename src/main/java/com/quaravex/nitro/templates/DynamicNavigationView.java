/*
 * Builds a navigation drawer's menu and header at runtime from JSON, and keeps each item's
 * visibility and enabled state in step with the sign-in and subscription settings. setMenuData
 * parses the data with Gson and buildMenu turns groups into submenus and items, recording each
 * created MenuItem against its data item in a shared map. That map drives click handling, check
 * marks set from NavigationEvents, and re-evaluation of depending properties when a setting
 * changes. setHeaderData either inflates a web view or creates a header view from a layout name or
 * a class name in this package. Observers and the event bus registration are added on attach and
 * removed on detach, so updates only arrive while the view is attached.
 */
package com.quaravex.nitro.templates;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.model.NavigationEvent;
import com.quaravex.nitro.tools.CustomTypefaceSpan;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import app.codec.CodecHelper;
import androidx.core.content.ContextCompat;
import app.render.helpers.RenderableHelpers;

import de.o2.android.app.games.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Item clicks and the header "close" event cast getParent() to DrawerLayout and close its start
 * drawer, so this view is expected to sit directly inside a DrawerLayout.
 */
public class DynamicNavigationView extends com.google.android.material.navigation.NavigationView implements DynamicView {

    private static final String TAG = com.quaravex.nitro.templates.DynamicNavigationView.class.getSimpleName();

    /**
     * These two strings are both the attribute names passed to updateItems and the words matched
     * by the dependsOn regex in DependingProperty, so they must stay equal to the words in that
     * pattern.
     */
    private static final String SUBSCRIBED = "subscribed";
    private static final String SIGNED_IN = "signedIn";

    /**
     * Keys are the MenuItem objects created by the latest buildMenu call. Click handling looks
     * items up by MenuItem key, while findMenuItem finds one by data id through a linear scan.
     */
    private Map<MenuItem, DynamicNavigationMenuItem> items = new HashMap<>();

    public DynamicNavigationView(final Context context) {

        super(context);
        // Each constructor ends in _init, so icon tinting is switched off however the view is
        // created.
        _init();
    }

    public DynamicNavigationView(final Context context, final AttributeSet attrs) {

        super(context, attrs);
        _init();
    }

    public DynamicNavigationView(final Context context, final AttributeSet attrs, final int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        _init();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onAttachedToWindow() {

        super.onAttachedToWindow();

        // Registration lets onNavigationEvent receive NavigationEvents while attached;
        // onDetachedFromWindow undoes it.
        Utils.registerEventBus(this);

        // The same flag set is used for both observers. Each callback only re-evaluates the items
        // whose property depends on that one attribute.
        EnumSet<Property.ObserverFlag> flags = EnumSet.of(Property.ObserverFlag.INITIALIZED, Property.ObserverFlag.CHANGED);
        NitroApplication.instance.getSettingsManager().activeSubscriptions.addObserver(this, flags,
                activeSubscriptions -> handleSubscriptionsChanged(activeSubscriptions));
        NitroApplication.instance.getSettingsManager().signedIn.addObserver(this, flags,
                signedIn -> handleSignedInChanged(signedIn));
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        Utils.unregisterEventBus(this);

        // Observers are removed by owner, which is this view, as passed to addObserver on attach.
        NitroApplication.instance.getSettingsManager().activeSubscriptions.removeObserver(this);
        NitroApplication.instance.getSettingsManager().signedIn.removeObserver(this);
    }

    @Override
    public void onFinishInflate() {

        super.onFinishInflate();

        // The listener is set once inflation finishes. It returns whatever handleMenuItemSelected
        // returns, which is false for menu items that buildMenu did not create.
        setNavigationItemSelectedListener(new OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return handleMenuItemSelected(item);
            }
        });
    }

    /**
     * Runs on the main thread because it changes menu state. Ids that match no built item are
     * ignored. Events this view posts itself are not delivered here, because it unregisters around
     * its own post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationEvent(final NavigationEvent event) {
        MenuItem item = findMenuItem(event.getId());
        if (item != null) {
            item.setChecked(true);
        }
    }

    /**
     * "layoutName" takes precedence over "className". The result is null when the name is missing,
     * the layout id resolves to 0, the package is unknown, or reflection fails. The layout path
     * adds the header through inflateHeaderView; the class path adds it explicitly below.
     */
    private View createHeaderView(@NonNull JsonObject content) {

        View headerView;
        JsonElement layoutName = content.get("layoutName");
        if (layoutName != null) {
            String layoutNameString = layoutName.getAsString();
            if (layoutNameString == null) {
                return null;
            }
            Utils.getLayoutResourceId(layoutNameString);
            int layoutId = Utils.getLayoutResourceId(layoutNameString);
            // A zero resource id is treated as "no such layout" and yields no header.
            if (layoutId == 0) {
                return null;
            }
            headerView = inflateHeaderView(layoutId);

        } else {

            JsonElement className = content.get("className");
            if (className == null) {
                return null;
            }

            // getClass() is the runtime class, so a subclass declared in another package would
            // resolve header class names against its own package.
            final Package pack = getClass().getPackage();
            if (pack == null) {
                return null;
            }

            final String packageName = pack.getName();
            final String classSimpleName = className.getAsString();

            // instantiate the class from this package by its simple name
            Object instance = null;
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(classSimpleName)) {
                // Package com.quaravex.nitro.templates with className "MyHeader" gives
                // com.quaravex.nitro.templates.MyHeader.
                String classFullyQualifiedName = String.format("%s.%s", packageName, classSimpleName);
                if (!TextUtils.isEmpty(classFullyQualifiedName)) {
                    try {
                        // The named class must declare a constructor taking a single Context. Any
                        // reflection failure is logged and the instance stays null.
                        Class<?> clss = Class.forName(classFullyQualifiedName);
                        Class<?>[] parameterTypes = new Class[]{Context.class};
                        clss.getDeclaredConstructor(parameterTypes);
                        instance = clss.getDeclaredConstructor(parameterTypes).newInstance(getContext());

                    } catch (Exception e) {
                        CodecHelper.logErrorWithException(e, "No class found for class name %s", classFullyQualifiedName);
                        instance = null;
                    }
                }
            }

            headerView = (View) instance;
            if (headerView == null) {
                return null;
            }
            // Only the reflection path needs this call; inflateHeaderView has already added the
            // header in the layout path.
            addHeaderView(headerView);
        }
        return headerView;
    }

    /**
     * Items of each group are added either to the root menu or to a submenu, with title, font,
     * icon, check state, visibility and enabled state. Each item is recorded in items for click
     * handling and later updates. A null menu or null group list leaves the menu untouched.
     */
    private void buildMenu(final DynamicNavigationMenu dynamicMenu) {

        if (dynamicMenu == null) {
            Log.w(TAG, "Menu data is null");
            return;
        }

        if (dynamicMenu.getGroups() == null) {
            Log.w(TAG, "Menu.groups are null");
            return;
        }

        // Mappings from an earlier build are dropped, so clicks and updates refer only to the
        // items added in this build.
        items.clear();

        final Menu menu = getMenu();

        // This one transparent drawable is the fallback icon whenever the menu is "spaced". An
        // icon given in the data replaces it.
        Drawable transparentDrawable = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.transparent));

        for (int i = 0; i < dynamicMenu.getGroups().size(); i++) {

            DynamicNavigationMenuGroup group = dynamicMenu.getGroups().get(i);

            Menu currentMenu = menu;
            // A group with a missing or blank title puts its items straight into the root menu. A
            // titled group becomes a submenu whose header shows the group icon.
            if (group.getTitle() != null && !group.getTitle().trim().isEmpty()) {

                SubMenu subMenu = menu.addSubMenu(group.getTitle());
                currentMenu = subMenu;

                Drawable icon = dynamicMenu.isSpaced() ? transparentDrawable : null;
                Drawable iconFromData = Utils.getDrawable(group.getIcon());
                if (iconFromData != null) {
                    icon = iconFromData;
                }
                if (icon != null) {
                    subMenu.setHeaderIcon(icon);
                }

            }

            for (int j = 0; j < group.getItems().size(); j++) {
                DynamicNavigationMenuItem item = group.getItems().get(j);

                // The numeric menu id is the hashCode of the string id, for example the id "home"
                // gives "home".hashCode(). Mapping back to the data item goes by MenuItem object,
                // not by this number.
                int menuItemId = item.getId().hashCode();

                SpannableString title = new SpannableString(Utils.resolveString(item.getTitle()));
                // The font is the item's asset path, or the default path from the string resource
                // when the item gives none. A typeface is loaded for each item.
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        Utils.valueOrDefault(item.getFont(), getResources().getString(R.string.navigation_drawer_item_font_path)));
                // The span covers the whole title, from 0 to its length.
                title.setSpan(new CustomTypefaceSpan(typeface), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The group id is the loop index i, which setGroupCheckable below relies on. Every
                // item gets order 0, so items appear in insertion order.
                MenuItem menuItem = currentMenu.add(i, menuItemId, 0, title);

                Drawable icon = dynamicMenu.isSpaced() ? transparentDrawable : null;
                Drawable iconFromData = Utils.getDrawable(item.getIcon());
                if (iconFromData != null) {
                    icon = iconFromData;
                }
                if (icon != null) {
                    // Icons are tinted here with icon_color using SRC_IN, because _init removed
                    // the view's own item tint.
                    icon.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_IN);
                }
                menuItem.setIcon(icon);

                menuItem.setChecked(item.isChecked());

                // Visibility and enabled state are evaluated once here. updateItems re-evaluates
                // them later when the setting they depend on changes.
                boolean enabled = getPropertyValue(item.getEnabled());
                menuItem.setVisible(getPropertyValue(item.getVisible()));
                menuItem.setEnabled(enabled);

                // store for click handling & updates
                items.put(menuItem, item);
            }

            // The exclusive flag is true, so at most one item in group i can be checked at a time;
            // non-checkable groups show no check state.
            currentMenu.setGroupCheckable(i, group.isCheckable(), true);

        }

    }

    /**
     * A missing width or height means MATCH_PARENT. Values are integer strings in dp, for example
     * "48" becomes Utils.dpToPx(48), while "-2" stays WRAP_CONTENT. A non-integer value throws
     * NumberFormatException, which setHeaderData catches and logs.
     */
    private LinearLayout.LayoutParams createLayoutParams(JsonElement widthJsonElement, JsonElement heightJsonElement) {
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        if (widthJsonElement != null) {
            width = Integer.parseInt(widthJsonElement.getAsString());
            // only positive values are converted, layout constants stay as they are
            if (width > 0) {
                width = Utils.dpToPx(width);
            }
        }
        if (heightJsonElement != null) {
            height = Integer.parseInt(heightJsonElement.getAsString());
            // only positive values are converted, layout constants stay as they are
            if (height > 0) {
                height = Utils.dpToPx(height);
            }
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        // The header is always aligned to the start edge, whatever the data says.
        layoutParams.gravity = Gravity.START;
        return layoutParams;
    }

    private void buildHeader(final DynamicNavigationMenuHeader header) {

        // A type string that matches no HeaderType reads as null here, so unknown types produce no
        // header.
        if (header == null || header.getType() == null || header.getContent() == null) {
            return;
        }

        JsonObject content = header.getContent();

        switch (header.getType()) {

            // HTML and URL headers are built alike: both inflate the renderable web view and pass
            // it the content as a string.
            case HTML:
                RenderableWebView webView = (RenderableWebView) inflateHeaderView(R.layout.renderable_web_view);
                webView.setData(content.getAsString());
                break;

            case URL:
                webView = (RenderableWebView) inflateHeaderView(R.layout.renderable_web_view);
                webView.setData(content.getAsString());
                break;

            case VIEW:
                // The order is create, then layout and view properties, then data, then click
                // handling. setupHeaderViewData throws for a view that is neither Renderable nor
                // DynamicView; that ends the build before any click is set up, and setHeaderData
                // logs the exception.
                View headerView = createHeaderView(content);
                setupHeaderViewProperties(headerView, content);
                setupHeaderViewData(headerView, content);
                setupHeaderViewClick(headerView, content);
        }
    }

    /**
     * A click listener is attached only when "clickProperties" holds a non-empty "onClickEvent"
     * string and a header view exists.
     */
    private void setupHeaderViewClick(View headerView, JsonObject content) {
        JsonObject clickProperties = content.getAsJsonObject("clickProperties");
        if (clickProperties == null || headerView == null) {
            return;
        }
        JsonPrimitive onClickEvent = clickProperties.getAsJsonPrimitive("onClickEvent");
        if (onClickEvent == null) {
            return;
        }
        String clickEvent = onClickEvent.getAsString();
        if (TextUtils.isEmpty(clickEvent)) {
            return;
        }
        headerView.setOnClickListener(v -> handleHeaderClick(clickEvent, clickProperties, v));
    }

    /**
     * Renderable is checked first, so a view implementing both interfaces is fed through setJson.
     * Either way, the data comes from the "data" member.
     */
    private void setupHeaderViewData(View headerView, JsonObject content) {
        if (headerView instanceof Renderable) {
            ((Renderable) headerView).setJson(content.get("data"));

        } else if (headerView instanceof DynamicView) {
            DynamicViewContent.setContentFromJson((DynamicView) headerView, content.get("data"));
        } else {
            throw new IllegalArgumentException("Unsupported view type. View must be one of Renderable or DynamicView");
        }
    }

    private void setupHeaderViewProperties(View headerView, JsonObject content) {
        JsonObject viewProperties = content.getAsJsonObject("viewProperties");
        if (viewProperties == null || headerView == null) {
            return;
        }
        headerView.setLayoutParams(createLayoutParams(viewProperties.get("width"), viewProperties.get("height")));
        // Width and height set the layout params first. Then every entry of viewProperties is
        // passed on to applyViewProperties.
        Utils.applyViewProperties(headerView, Utils.toHashMap(viewProperties, true));
    }

    /**
     * An onClickEvent takes precedence. Without one, a non-null id is broadcast as a
     * NavigationEvent; otherwise only a warning is logged. In all three cases the tracking config
     * is published and the drawer closed. Returning true lets NavigationView show the item as
     * selected.
     */
    private boolean handleMenuItemSelected(MenuItem item) {

        final DynamicNavigationMenuItem dynamicMenuItem = items.get(item);
        if (dynamicMenuItem == null) {
            return false;
        }

        String clickEvent = dynamicMenuItem.getOnClickEvent();

        HashMap<String, String> trackingConfig = dynamicMenuItem.getTrackingConfig();

        if (clickEvent != null) {
            handleClickEvent(dynamicMenuItem, clickEvent);

        } else if (dynamicMenuItem.getId() != null) {

            NavigationEvent navigationEvent = new NavigationEvent(dynamicMenuItem.getId());

            // post without this view receiving its own event
            Utils.unregisterEventBus(this);
            EventBus.getDefault().post(navigationEvent);
            Utils.registerEventBus(this);

        } else {
            Log.w(TAG, "No handler for Drawer item click.");
        }

        RenderableHelpers.publishEvent(trackingConfig);
        // The parent is cast without a check; see the note on the class.
        DrawerLayout drawerLayout = (DrawerLayout) getParent();
        drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * A string with a scheme, such as "app:home" (scheme "app"), goes to the URL handler. A bare
     * word such as "settings" has no scheme and is dispatched as a click event key.
     */
    private void handleClickEvent(final DynamicNavigationMenuItem dynamicMenuItem, final String clickEvent) {
        Uri uri = Uri.parse(clickEvent);
        if (uri.getScheme() != null) {
            Library.handleClickUrl(getContext(), null, "clickUrl", new HashMap<String, Object>() {
                {
                    if (dynamicMenuItem.getData() != null) {
                        putAll(dynamicMenuItem.getData());
                    }
                    // clickUrl is put after the item data, so it overrides any "clickUrl" key
                    // already in that data.
                    put("clickUrl", clickEvent);
                }
            });
        } else {
            Library.dispatchClickWithDefaultKey(getContext(), clickEvent, null, null);
        }
    }

    private void handleHeaderClick(final String clickEvent, final JsonObject clickProperties, View headerView) {
        Uri uri = Uri.parse(clickEvent);
        String scheme = uri.getScheme();
        // "close" in any letter case is checked before the scheme and only closes the drawer.
        if (clickEvent.equalsIgnoreCase("close")) {
            DrawerLayout drawerLayout = (DrawerLayout) getParent();
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (scheme != null) {
                // has a scheme: handle it as url
                Library.handleClickUrl(getContext(), null, "clickUrl", new HashMap<String, Object>() {
                    {
                        // The header click properties are converted to a map first, so the
                        // clickUrl put after them wins over any key of the same name.
                        putAll(Utils.toMap(clickProperties, true));
                        put("clickUrl", clickEvent);
                    }
                });
            } else {
                // no scheme: dispatch it as click event
                Library.dispatchClickWithDefaultKey(getContext(), clickEvent, null, null);
            }
        }
    }

    /**
     * Every built item is visited, but only properties that depend on the given attribute are
     * re-evaluated.
     */
    private void updateItems(final String attribute) {
        Set<Map.Entry<MenuItem, DynamicNavigationMenuItem>> entrySet = items.entrySet();
        for (Map.Entry<MenuItem, DynamicNavigationMenuItem> entry : entrySet) {
            updateMenuItem(entry.getKey(), entry.getValue(), attribute);
        }
    }

    private void updateMenuItem(MenuItem menuItem, DynamicNavigationMenuItem item, String attribute) {
        DependingProperty visibleProperty = item.getVisible();
        if (visibleProperty.dependsOn()) {
            // The attribute is compared without regard to case. For example, a visible value of
            // "dependsOn: signedIn" is refreshed when SIGNED_IN changes and left alone when
            // SUBSCRIBED changes.
            if (attribute.equalsIgnoreCase(visibleProperty.getDependsOnValue())) {
                menuItem.setVisible(getPropertyValue(visibleProperty));
            }
        }

        DependingProperty enabledProperty = item.getEnabled();
        if (enabledProperty.dependsOn()) {
            if (attribute.equalsIgnoreCase(enabledProperty.getDependsOnValue())) {
                menuItem.setEnabled(getPropertyValue(enabledProperty));
            }
        }
    }

    /**
     * "true" in any case gives true and "false" gives false. A dependsOn value reads the current
     * setting. Example: "dependsOn: subscribed(42)" is true only while the active subscriptions
     * hold the key "42", and "dependsOn: signedIn(false)" is true only while signed out.
     */
    private boolean getPropertyValue(DependingProperty property) {

        if (property.isTrue()) {
            return true;

        } else if (property.isFalse()) {
            return false;

        } else if (property.dependsOn()) {
            // value is never null when dependsOn() is true, because the regex requires its first
            // group for a match.
            switch (property.getDependsOnValue()) {
                case SUBSCRIBED:
                    String packageName = property.getDependsOnValueParameter();
                    HashMap<String, HashMap<String, Object>> activeSubscriptions =
                            NitroApplication.instance.getSettingsManager().activeSubscriptions.getValue();
                    return activeSubscriptions != null && activeSubscriptions.containsKey(packageName);

                case SIGNED_IN:
                    // The parameter goes to Utils.parseBoolean with true as second argument. The
                    // expected and actual sign-in states are mapped to 1 or 0 and compared.
                    int signedInExpected = Utils.parseBoolean(property.getDependsOnValueParameter(), true) ? 1 : 0;
                    int signedIn = NitroApplication.instance.getSettingsManager().signedIn.getValue() ? 1 : 0;
                    return signedInExpected == signedIn;
            }
        }

        // Any other string, for example "yes", counts as true.
        return true;
    }

    /**
     * Returns the first built MenuItem whose data id equals id, or null for a null or unknown id.
     */
    private MenuItem findMenuItem(String id) {

        if (id == null) {
            return null;
        }

        Set<Map.Entry<MenuItem, DynamicNavigationMenuItem>> entrySet = items.entrySet();
        for (Map.Entry<MenuItem, DynamicNavigationMenuItem> entry : entrySet) {
            DynamicNavigationMenuItem item = entry.getValue();
            if (id.equals(item.getId())) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Icons are tinted per item in buildMenu instead.
     */
    private void _init() {

        // remove item tint
        setItemIconTintList(null);
    }

    private void handleSignedInChanged(Boolean signedIn) {
        // The new value is not used; getPropertyValue reads the current setting itself.
        updateItems(SIGNED_IN);
    }

    private void handleSubscriptionsChanged(HashMap<String, HashMap<String, Object>> activeSubscriptions) {
        // The map passed in is not used; getPropertyValue reads the current subscriptions itself.
        updateItems(SUBSCRIBED);
    }

    @Override
    public void setContent(Object content) {

    }

    /**
     * data's toString() must yield JSON for DynamicNavigationMenu. Any failure, including a null
     * argument or a parse error, is logged and not rethrown.
     */
    public void setMenuData(Object data) {
        try {
            DynamicNavigationMenu menu = Utils.gson.fromJson(data.toString(), DynamicNavigationMenu.class);
            buildMenu(menu);
        } catch (Exception e) {
            Log.e(TAG, "Error while building menu:", e);
        }
    }

    public void setHeaderData(Object data) {
        try {
            // As with the menu, any exception while parsing or building the header is caught and
            // logged.
            DynamicNavigationMenuHeader header = Utils.gson.fromJson(data.toString(), DynamicNavigationMenuHeader.class);
            buildHeader(header);
        } catch (Exception e) {
            Log.e(TAG, "Error while building menu:", e);
        }
    }

    /**
     * Parses a property string once. A literal "true" or "false", or a "dependsOn:" expression
     * that names the setting the state follows plus an optional parameter.
     */
    public static class DependingProperty {

        /**
         * find() is used, so the expression may sit anywhere in the string; matching is
         * case-sensitive. "dependsOn: subscribed(17)" gives value "subscribed" and parameter "17".
         * "dependsOn:signedIn" gives value "signedIn" and parameter null.
         */
        private static final String REGEX_DEPENDS_ON = "dependsOn:\\s*(signedIn|subscribed)\\s*(?:\\(\\s*(\\d+|true|false)\\s*\\))?";
        private static final Pattern PATTERN_DEPENDS_ON = Pattern.compile(REGEX_DEPENDS_ON);

        private final String property;
        private final boolean dependsOn;
        private String value = null;
        private String parameter = null;

        private DependingProperty(String property) {
            this.property = property;
            Matcher matcher = PATTERN_DEPENDS_ON.matcher(property);
            dependsOn = matcher.find();
            if (dependsOn) {
                try {
                    value = matcher.group(1);
                } catch (IndexOutOfBoundsException e) {
                }
                try {
                    // Group 2 is optional and is null when no parenthesised part was matched.
                    parameter = matcher.group(2);
                } catch (IndexOutOfBoundsException e) {
                }
            }
        }

        public String getDependsOnValueParameter() {
            return parameter;
        }

        public String getDependsOnValue() {
            return value;
        }

        public boolean isFalse() {
            // A dependsOn string is neither "true" nor "false", so getPropertyValue falls through
            // to its dependsOn branch.
            return "false".equalsIgnoreCase(property);
        }

        public boolean isTrue() {
            // Boolean.valueOf is true only for "true" in any case; null gives false.
            return Boolean.valueOf(property);
        }

        public boolean dependsOn() {
            return dependsOn;
        }
    }

    /**
     * Gson fills the fields through reflection and the private constructor. spaced is false when
     * the key is absent, which means no transparent placeholder icons.
     */
    public static class DynamicNavigationMenu {

        @SerializedName("groups")
        private List<DynamicNavigationMenuGroup> groups;

        @SerializedName("spaced")
        private boolean spaced;

        private DynamicNavigationMenu() {
            // prevent external usage
        }

        public List<DynamicNavigationMenuGroup> getGroups() {
            return groups;
        }

        public boolean isSpaced() {
            return spaced;
        }

        public void setSpaced(final boolean spaced) {
            this.spaced = spaced;
        }
    }

    public static class DynamicNavigationMenuHeader {

        public enum HeaderType {
            HTML, URL, VIEW;

            /**
             * Names are matched without regard to case, for example "html" gives HTML. null or an
             * unknown name gives null.
             */
            public static HeaderType from(String value) {
                for (HeaderType headerType : HeaderType.values()) {
                    if (headerType.name().equalsIgnoreCase(value)) {
                        return headerType;
                    }
                }
                return null;
            }
        }

        @SerializedName("type")
        private String type;

        @SerializedName("content")
        private JsonObject content;

        private DynamicNavigationMenuHeader() {
            // prevent external usage
        }

        public JsonObject getContent() {
            return content;
        }

        public HeaderType getType() {
            try {
                return HeaderType.from(type);
            } catch (IllegalArgumentException e) {
                // invalid type
            }
            return null;
        }
    }

    /**
     * enabled and visible default to "true" because Gson runs the no-argument constructor, so an
     * item without those keys is shown and enabled.
     */
    public static class DynamicNavigationMenuItem {

        @SerializedName("title")
        private String title;

        @SerializedName("onClickEvent")
        private String onClickEvent;

        @SerializedName("font")
        private String font;

        @SerializedName("icon")
        private String icon;

        @SerializedName("id")
        private String id;

        @SerializedName("event")
        private String event;

        @SerializedName("checked")
        private boolean checked;

        @SerializedName("enabled")
        private String enabled = "true";

        @SerializedName("visible")
        private String visible = "true";

        @SerializedName("data")
        private Map<String, Object> data;

        /**
         * These cache the parsed DependingProperty, so each string is matched against the regex
         * only once per item.
         */
        private DependingProperty visibleParameter;
        private DependingProperty enabledParameter;

        @SerializedName("trackingConfig")
        private HashMap<String, String> trackingConfig;

        private DynamicNavigationMenuItem() {
            // prevent external usage
        }

        public boolean isChecked() {
            return checked;
        }

        public Map<String, Object> getData() {
            return data;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getOnClickEvent() {
            return onClickEvent;
        }

        public String getFont() {
            return font;
        }

        public String getIcon() {
            return icon;
        }

        public DependingProperty getVisible() {
            // Created on first access and then reused by buildMenu, updateMenuItem and
            // getPropertyValue.
            if (visibleParameter == null) {
                visibleParameter = new DependingProperty(visible);
            }
            return visibleParameter;
        }

        public DependingProperty getEnabled() {
            if (enabledParameter == null) {
                enabledParameter = new DependingProperty(enabled);
            }
            return enabledParameter;
        }

        public String getEvent() {
            return event;
        }

        public HashMap<String, String> getTrackingConfig() {
            return trackingConfig;
        }
    }

    public static class DynamicNavigationMenuGroup {

        @SerializedName("title")
        private String title;

        @SerializedName("icon")
        private String icon;

        @SerializedName("items")
        private List<DynamicNavigationMenuItem> items;

        /**
         * Absent means false, so the group's items show no check state.
         */
        @SerializedName("checkable")
        private boolean checkable;

        private DynamicNavigationMenuGroup() {
            // prevent external usage
        }

        public boolean isCheckable() {
            return checkable;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public List<DynamicNavigationMenuItem> getItems() {
            return items;
        }
    }

    @Override
    public final String getTranslatedStringById(int stringResId) {
        // Delegates to DynamicViewContent with this view as the context holder.
        return DynamicViewContent.translateById(this, stringResId);
    }
}
