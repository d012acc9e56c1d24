package app.analytics

import android.os.Bundle
import app.util.AttributionInfo
import helpers.putString

class AnalyticsPropertiesFunction(private val propertiesHolder:AttributionInfo) : (Bundle) -> Unit {
  override fun invoke(bundle: Bundle) {
    propertiesHolder.let {
      // Null or empty attribution values are skipped, so the bundle only gets keys that have
      // content.
      it.network?.takeIf { it.isNotEmpty() }?.let { value -> putString(bundle,"[Adjust]Network",value)}
      it.campaign?.takeIf { it.isNotEmpty() }?.let { value -> putString(bundle,"[Adjust]Campaign",value)}
      it.adgroup?.takeIf { it.isNotEmpty() }?.let { value -> putString(bundle,"[Adjust]Adgroup",value)}
      it.creative?.takeIf { it.isNotEmpty() }?.let { value -> putString(bundle,"[Adjust]Creative",value)}
    }
  }
}
