/*
 * Holds four text fields describing an app and merges them onto another instance. Only fields that
 * are non-null and non-empty overwrite the target, so a partial record fills gaps without erasing
 * values the target already has.
 */
package app.eval;

import android.text.TextUtils;

import java.util.HashMap;

import core.MergeableData;

/**
 * Datatype containing information about an app.
 */
public final class AppInfo extends MergeableData {
  public String appName;
  public String appVersion;
  public String appId;
  public String appInstallerId;

  @Override
  public final String toString() {
    HashMap<String, String> appInfoHashMap = new HashMap<>();
    appInfoHashMap.put("appName", appName);
    appInfoHashMap.put("appVersion", appVersion);
    appInfoHashMap.put("appId", appId);
    appInfoHashMap.put("appInstallerId", appInstallerId);
    return MergeableData.format(0, appInfoHashMap);
  }

  @Override
  public final void mergeInto(MergeableData that) {
    // The cast requires the target to be an AppInfo; any other MergeableData throws
    // ClassCastException.
    copyTo((AppInfo) that);
  }

  // Copies every non-empty field onto the given instance.
  public final void copyTo(AppInfo that) {
    // TextUtils.isEmpty treats null and "" alike, so either one leaves the target's value
    // untouched.
    if (!TextUtils.isEmpty(appName)) {
      that.appName = appName;
    }
    if (!TextUtils.isEmpty(appVersion)) {
      that.appVersion = appVersion;
    }
    if (!TextUtils.isEmpty(appId)) {
      that.appId = appId;
    }
    if (!TextUtils.isEmpty(appInstallerId)) {
      that.appInstallerId = appInstallerId;
    }
  }
}
