package com.quaravex.nitro.templates;

/**
 * Marks a template used as a list cell. Cells never set the screen's navigation.
 */
public interface RenderableCell {
}
