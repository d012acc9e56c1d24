package app.render.helpers;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.interfaces.ReloadOnPropertyChangeHandler;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import app.codec.CodecHelper;

/**
 * Default bodies of ReloadOnPropertyChangeHandler.
 */
public final class ReloadHelper {

    private ReloadHelper() {
    }

    /**
     * reloadOnChange is a JSON object naming SettingsManager properties and the value each must
     * have (booleans as 1/0), e.g. {"signedIn": 1}. The handler observes each property and
     * reloads when all of them hold the given values.
     */
    public static void setReloadOnChange(ReloadOnPropertyChangeHandler handler, String reloadOnChange) {
        if (reloadOnChange == null) {
            return;
        }
        HashMap<String, Object> conditions = Utils.parseJsonToMap(reloadOnChange);
        if (conditions == null) {
            return;
        }
        HashMap<Property, Integer> properties = new HashMap<>();
        try {
            for (Map.Entry<String, Object> entry : conditions.entrySet()) {
                Property property = Utils.getSettingsField(NitroApplication.instance.getSettingsManager(), entry.getKey());
                properties.put(property, toInt(entry.getValue()));
            }
        } catch (NoSuchFieldException | ClassCastException | IllegalAccessException exc) {
            CodecHelper.logWarningFormatted("Failed to get the reflected fields %s", exc.toString());
            return;
        }
        handler.setReloadChangeProperties(properties);
        for (Property property : properties.keySet()) {
            property.observeChanges(handler, newValue -> handler.handleReloadWithAndCondition(property));
        }
    }

    /**
     * Sends the reload event when the changed property is one of the handler's and every one of
     * its properties has the value it names.
     */
    public static void handleReloadWithAndCondition(ReloadOnPropertyChangeHandler handler, Property property) {
        Map<Property, Integer> properties = handler.getReloadChangeProperties();
        if (properties == null || property == null || !properties.containsKey(property)) {
            return;
        }
        for (Map.Entry<Property, Integer> entry : properties.entrySet()) {
            Object value = entry.getKey().getValue();
            if (value == null || toInt(value) != entry.getValue()) {
                return;
            }
        }
        handler.sendReloadEvent();
    }

    public static boolean shouldReload(ReloadOnPropertyChangeHandler handler) {
        Map<Property, Integer> properties = handler.getReloadChangeProperties();
        return handler.isAlwaysReload() || (properties != null && !properties.isEmpty());
    }

    /**
     * Posts "reload_fragment" with the handler's render delegate; the ReloadDelegates registered
     * for the same structure refresh it.
     */
    public static void sendReloadEvent(ReloadOnPropertyChangeHandler handler) {
        if (handler instanceof Renderable && ((Renderable) handler).getRenderDelegate() != null) {
            EventBus.getDefault().post(new NitroEvent("reload_fragment", ((Renderable) handler).getRenderDelegate()));
        }
    }

    private static int toInt(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Utils.parseBooleanString(String.valueOf(value), false) ? 1 : 0;
    }

    // The same bodies under the names the templates call them by.

    public static void setOnChange(ReloadOnPropertyChangeHandler handler, String reloadOnChange) {
        setReloadOnChange(handler, reloadOnChange);
    }

    public static void handleReload(ReloadOnPropertyChangeHandler handler, Property property) {
        handleReloadWithAndCondition(handler, property);
    }

    public static void sendEvent(ReloadOnPropertyChangeHandler handler) {
        sendReloadEvent(handler);
    }
}
