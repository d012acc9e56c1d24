package com.quaravex.nitro.templates;

import android.widget.RadioGroup;

import com.quaravex.nitro.tools.Property;

/**
 * Told when the checked button of a DynamicRadioGroup changes, with the group's update settings:
 * whether the bound property is updated at once, and that property.
 */
public interface OnGroupCheckedChangeListener {
    void onCheckedChanged(RadioGroup group, int checkedId, boolean updateImmediately, Property property);
}
