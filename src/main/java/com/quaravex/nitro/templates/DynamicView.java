package com.quaravex.nitro.templates;

import com.quaravex.nitro.interfaces.ConfigurableView;

/**
 * A leaf widget of a template (text, image, button ...) that shows the value a container hands it.
 */
public interface DynamicView extends ConfigurableView {

    void setContent(Object content);

    String getTranslatedStringById(int stringResId);
}
