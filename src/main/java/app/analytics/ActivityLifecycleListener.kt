package app.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.codec.CodecHelper.log

class ActivityLifecycleListener(private val client: AdjustAnalyticsClient):Application.ActivityLifecycleCallbacks {
  override fun onActivityPaused(activity:Activity) {
      client.log("Pausing session on activity -> $activity")
    // A session is only paused while the client is enabled.
    client.getClient()?.takeIf { it.isEnabled }?.onPause()
  }
  
  override fun onActivityResumed(activity:Activity) {
      client.log("Resuming session on activity -> $activity")
      // Resuming calls onResume whether or not the client is enabled.
      client.getClient()?.onResume()
  }
  
  override fun onActivitySaveInstanceState(p0:Activity,p1:Bundle) {}
  
  override fun onActivityStopped(p0:Activity) {}
  
  override fun onActivityCreated(p0:Activity,p1:Bundle?) {}
  
  override fun onActivityStarted(p0:Activity) {}
  
  override fun onActivityDestroyed(p0:Activity) {}
  
}
