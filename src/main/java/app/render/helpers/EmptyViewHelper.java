package app.render.helpers;

import android.view.View;

import com.google.gson.JsonElement;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.tools.Utils;

/**
 * Default bodies of Refreshable.getEmptyViewText and Refreshable.showEmptyView.
 */
public final class EmptyViewHelper {

    private EmptyViewHelper() {
    }

    /**
     * The translation of data.customProperties.emptyViewText of the rendered structure, or an empty
     * text when the container is no Renderable or its structure names no text.
     */
    public static String getEmptyViewText(Refreshable refreshable) {
        if (!(refreshable instanceof Renderable) || ((Renderable) refreshable).getRenderDelegate() == null) {
            return "";
        }
        JsonElement text = Utils.getJsonElementByPath(((Renderable) refreshable).getRenderDelegate().getJson(),
                String.format("%s.%s.%s", "data", "customProperties", "emptyViewText"));
        if (text == null || !text.isJsonPrimitive()) {
            return "";
        }
        return LocalizationManager.getInstance().getTranslatedStringByName(text.getAsString());
    }

    /**
     * Shows or hides the empty view (GONE when hidden); a container without one is left as it is.
     */
    public static void showEmptyView(Refreshable refreshable, boolean show) {
        View emptyView = refreshable.getEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    // The same two bodies under the names the templates call them by.

    public static String getEmptyText(Refreshable refreshable) {
        return getEmptyViewText(refreshable);
    }

    public static String getText(Refreshable refreshable) {
        return getEmptyViewText(refreshable);
    }

    public static String resolveEmptyText(Refreshable refreshable) {
        return getEmptyViewText(refreshable);
    }

    public static String getEmptyViewText0(Refreshable refreshable) {
        return getEmptyViewText(refreshable);
    }

    public static void show(Refreshable refreshable, boolean show) {
        showEmptyView(refreshable, show);
    }

    public static void showEmpty(Refreshable refreshable, boolean show) {
        showEmptyView(refreshable, show);
    }

    public static void setEmptyVisible(Refreshable refreshable, boolean show) {
        showEmptyView(refreshable, show);
    }

    public static void setVisible(Refreshable refreshable, boolean show) {
        showEmptyView(refreshable, show);
    }
}
