/*
 * Copies the checked radio button's tag onto its RadioGroup and, when asked, into a Property.
 */
package com.quaravex.nitro.templates;

import android.view.View;
import android.widget.RadioGroup;

import com.quaravex.nitro.tools.Property;

public final class RadioGroupTagSync {
   public static void syncCheckedTag(OnGroupCheckedChangeListener listener, RadioGroup group, int checkedId, boolean updateProperty, Property property) {
      // -1 is RadioGroup's id for no selection, so nothing changes then; the property takes only
      // String tags, the group any tag.
      if (checkedId != -1) {
         View checkedView = group.findViewById(checkedId);
         if (checkedView != null && checkedView.getTag() instanceof String && updateProperty && property != null) {
            property.setValue(checkedView.getTag());
         }

         if (checkedView != null) {
            group.setTag(checkedView.getTag());
         }
      }

   }
}
