/*
 * Loads tutorial page configs from a JSON asset and listens on the event bus. On each
 * RecyclerViewIdleEvent it matches the renderables' view tags against configs not yet marked as
 * shown. A carousel that has a button URL is also matched under a second category-button key. Each
 * match has its on-screen centre written into the config map, and all matches are posted together
 * as a TutorialEvent. This class receives that event and EnableTutorialEvent itself and forwards
 * them to UiUtils. Shown state is a Boolean per viewTag in SettingsManager, written by
 * saveTutorialIdIsDisplayed.
 */
package com.quaravex.nitro.tutorial;

import app.codec.CodecHelper;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonArray;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.templates.carousel.RenderableCarousel;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("unchecked")
public class TutorialManager {

  private static final String VIEW_TAG_CATEGORY_BUTTON_CAROUSEL = "categoryButtonCarousel";
  /**
   * Created eagerly when the class initializes. The constructor reads NitroApplication.instance,
   * so the application must already exist at first access.
   */
  private static TutorialManager sInstance = new TutorialManager();

  /**
   * Entries are later cast to HashMap<String, Object>. setViewPositionForTutorial writes positions
   * into these same maps, so they are the maps handed to the dialog.
   */
  private List<Object> mConfig = null;

  private TutorialManager() {
    // The asset path comes from settings. Registering on the bus is what lets the @Subscribe
    // methods below receive events.
    mConfig = Utils.toArrayList((JsonArray) Utils.loadAsset(NitroApplication.instance.getSettingsManager().getTutorialConfigFile(), true));
    Utils.registerSubscriber(this);
  }

  public static Context getApplicationContext() {
    return NitroApplication.instance;
  }

  public static int getDrawableResourceIdByStringName(Context paramContext, String paramString) {
    return getResourceIdByName(paramContext, paramString, "drawable");
  }

  public static TutorialManager getInstance() {
    return sInstance;
  }

  /**
   * Resources.getIdentifier returns 0 when no resource of that name and type exists.
   */
  public static int getResourceIdByName(Context context, String name, String resourceId) {
    return context.getResources().getIdentifier(name, resourceId, context.getPackageName());
  }

  public static int getStringResourceByName(Context paramContext, String paramString) {
    return getResourceIdByName(paramContext, paramString, "string");
  }

  /**
   * Empty body; calling it only forces class initialization and therefore creation of sInstance.
   */
  public static void init() {
  }

  /**
   * A null key or a value that was never stored both count as not shown.
   */
  private boolean isTutorialShownBefore(String key) {

    if (key == null)
      return false;

    Boolean value = (Boolean) SettingsManager.fetchValue(key);
    return value == null ? Boolean.FALSE : value;
  }

  /**
   * Writes the view's centre into the config map itself, then indexes the map by key in mapPools
   * and appends it to the list that becomes the TutorialEvent payload.
   */
  private void setViewPositionForTutorial(View renderable, String key, HashMap<String, Object> mapElement, HashMap<String, HashMap<String, Object>> mapPools, List<HashMap<String, Object>> queryComponents) {

    mapElement.put("xPosition", UiUtils.getCenterPositionOfView(renderable, renderable.getContext()).x);
    mapElement.put("yPosition", UiUtils.getCenterPositionOfView(renderable, renderable.getContext()).y);


    //Pass the back buffer count of the infinite carousel as extra parameter
    if (renderable instanceof RenderableCarousel && "infiniteViewCarousel".equals(key)) {
      int backBufferCount = ((RenderableCarousel) renderable).getBackBufferCount();
      mapElement.put("extraParam", backBufferCount);
    }

    mapPools.put(key, mapElement);
    queryComponents.add(mapElement);
  }

  /**
   * Detaches from the event bus when the object is finalized.
   */
  @Override
  public void finalize() throws Throwable {
    Utils.unregisterSubscriber(this);
    super.finalize();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEnableTutorialEventReceived(EnableTutorialEvent enableTutorialEvent) {

    UiUtils.setEnableTutorial(enableTutorialEvent.isEnabled());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShowTutorialEventReceived(TutorialEvent tutorialEvent) {
    UiUtils.showTutorialDialog(tutorialEvent);
  }

  public void saveTutorialIdIsDisplayed(String key) {
    SettingsManager.storeValue(key, Boolean.TRUE);
  }


  /**
   * Returns without posting when tutorials are disabled in settings, the event has no renderables,
   * or the application manager declines.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void showTutorial(RecyclerViewIdleEvent recyclerViewIdleEvent) {
    if (!NitroApplication.instance.getSettingsManager().isTutorialEnabled()) {
      return;
    }
    if (recyclerViewIdleEvent == null || recyclerViewIdleEvent.getRenderables() == null || recyclerViewIdleEvent.getRenderables().isEmpty())
      return;

    if (!NitroApplication.instance.getApplicationManager().shouldShowTutorial())
      return;

    HashMap<String, HashMap<String, Object>> mapPools = new HashMap<>();
    ArrayList<HashMap<String, Object>> queryComponents = new ArrayList<>();

    for (Object object : recyclerViewIdleEvent.getRenderables()) {
      Renderable renderableObject = (Renderable) object;
      String key = renderableObject.getViewTag();
      String categoryButtonCarouselKey = null;

      // A carousel with both a button URL and a view tag gets the category-button key in addition
      // to its own tag.
      if (renderableObject instanceof RenderableCarousel) {
        String buttonClickUrl = ((RenderableCarousel) renderableObject).getButtonClickUrl();
        if (buttonClickUrl != null && renderableObject.getViewTag() != null) {
          categoryButtonCarouselKey = VIEW_TAG_CATEGORY_BUTTON_CAROUSEL;
        }
      }


      //prevent any unhandled templates
      if (key == null && categoryButtonCarouselKey == null) {
        continue;
      }
      //prevent any already displayed tutorials
      if (isTutorialShownBefore(key) && isTutorialShownBefore(categoryButtonCarouselKey)) {
        continue;
      }

      //prevent any mapped tutorials
      if (mapPools.get(key) != null && mapPools.get(categoryButtonCarouselKey) != null) {
        continue;
      }

      // A template match breaks the search unless a category key is still to be matched; in that
      // case the loop continues to look for the category entry.
      for (HashMap<String, Object> tutorialElementConfigs : (List<HashMap<String, Object>>) (List) mConfig) {

        //tutorial of the template itself, unless already displayed or added
        if (!isTutorialShownBefore(key) && mapPools.get(key) == null && tutorialElementConfigs.get("viewTag").equals(key)) {

          setViewPositionForTutorial((View) renderableObject, key, tutorialElementConfigs, mapPools, queryComponents);

          if (categoryButtonCarouselKey == null)
            break;
          continue;
        }

        //tutorial of the carousel's category button, unless already displayed or added
        if (!isTutorialShownBefore(categoryButtonCarouselKey) && mapPools.get(categoryButtonCarouselKey) == null && String.valueOf(tutorialElementConfigs.get("viewTag")).equals(categoryButtonCarouselKey) && tutorialElementConfigs.get("viewTagPath") != null) {
          View subRenderable = renderableObject.getViewByViewTagPath((String) tutorialElementConfigs.get("viewTagPath"));
          if (subRenderable == null) {
            subRenderable = (View) renderableObject;
          }
          setViewPositionForTutorial(subRenderable, categoryButtonCarouselKey, tutorialElementConfigs, mapPools, queryComponents);
        }
      }
    }

    // When nothing matched, no event is posted and no dialog is shown.
    if (queryComponents.size() == 0)
      return;

    //Publish Event
    CodecHelper.logDebugFormatted("tutorialElements size:%s", queryComponents.size());
    // This class's own onShowTutorialEventReceived handles the event on the main thread.
    EventBus.getDefault().post(new TutorialEvent(queryComponents));

  }
}
