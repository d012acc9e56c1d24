/*
 * Static helpers that gather a DynamicViewContainer's view tags and fill its tagged views from a
 * data map; the descent into nested groups goes back through the container's own getTags and
 * getViewsByTag.
 */
package com.quaravex.nitro.templates;

import android.view.View;
import android.view.ViewGroup;

import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class ContainerTagUtils {
   public static ArrayList getTags(DynamicViewContainer self) {
      return self.getTags((ViewGroup)self);
   }

   public static ArrayList collectTags(DynamicViewContainer self, ViewGroup group) {
      ArrayList tags = new ArrayList();
      int childCount = group.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         View child = group.getChildAt(i);
         String tag;
         // A DynamicView that is also a ViewGroup counts as a leaf here, so its own tag is taken
         // and its children are not searched.
         if (child instanceof ViewGroup && !(child instanceof DynamicView)) {
            tags.addAll(self.getTags((ViewGroup)child));
         } else if (child instanceof DynamicView) {
            tag = (String)child.getTag();
            if (tag != null) {
               tags.add(tag);
            }
         }
      }

      return tags;
   }

   // CamelCase class name to snake_case
   public static String getTemplateName(DynamicViewContainer self) {
      // Example: CarouselTemplate becomes carousel_template, while a run of capitals stays joined,
      // so MyHTMLView becomes my_htmlview.
      return self.getClass().getSimpleName().replaceAll("([a-z])([A-Z]+)", "$1_$2").toLowerCase();
   }

   public static ArrayList findViewsByTag(DynamicViewContainer self, ViewGroup view, String tagName) {
      ArrayList views = new ArrayList();
      int childCount = view.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         View child = view.getChildAt(i);
         // Unlike collectTags, any ViewGroup is descended into first, so a DynamicView that is a
         // ViewGroup is searched inside rather than matched itself.
         if (child instanceof ViewGroup) {
            views.addAll(self.getViewsByTag((ViewGroup)child, tagName));
         } else if (child instanceof DynamicView) {
            Object tag = child.getTag();
            if (tag != null && tag.equals(tagName)) {
               views.add((DynamicView)child);
            }
         }
      }

      return views;
   }

   public static void setContentFromMap(DynamicViewContainer container, HashMap map) {
      ArrayList<String> tags = container.getTags();

      String sections = (String) Utils.findValueRecursive("sections", map);
      if (sections == null) {
         sections = "";
      }

      // Spaces are removed before splitting, so "header, footer" yields header and footer.
      List sectionList = Arrays.asList(sections.replace(" ", "").split(","));
      if (sectionList == null) {
         sectionList = new ArrayList();
      }

      for (String tag : tags) {
         Object content = Utils.findValueRecursive(tag, map);
         int sectionIndex = sectionList.indexOf(tag);
         // A tag is skipped only when it has no value and is not listed in sections, so a listed
         // tag without a value still gets null content.
         if (content == null && sectionIndex == -1) {
            continue;
         }

         // With multipleViewsPerTag set, every view with the tag gets the content and keeps its
         // visibility.
         if (Utils.toBoolean(map.get("multipleViewsPerTag"))) {
            for (DynamicView view : (ArrayList<DynamicView>) container.getViewsByTag((ViewGroup)container, tag)) {
               view.setContent(content);
            }
         } else {
            // Takes the first view carrying the tag, sets its visibility from whether the tag is
            // listed in sections, and needs such a view to exist.
            DynamicView view = (DynamicView)((ViewGroup)container).findViewWithTag(tag);
            ((View)view).setVisibility(Utils.toVisibility(sectionIndex >= 0));
            view.setContent(content);
         }
      }
   }

   /**
    * The same helpers under the DynamicViewContainer member names some containers call them by.
    */
   public static ArrayList getTags(DynamicViewContainer self, ViewGroup group) {
      return collectTags(self, group);
   }

   public static ArrayList getViewsByTag(DynamicViewContainer self, ViewGroup view, String tagName) {
      return findViewsByTag(self, view, tagName);
   }

   public static void setData(DynamicViewContainer container, HashMap map) {
      setContentFromMap(container, map);
   }
}
