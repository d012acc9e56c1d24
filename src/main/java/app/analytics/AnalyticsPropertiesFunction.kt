/*
 * Copies four Adjust attribution fields (network, campaign, adgroup and creative) into a Bundle as
 * properties with an "[Adjust]" prefix, skipping null or empty values; toBundle applies this to a
 * new Bundle.
 */
package app.analytics

import android.os.Bundle
import com.adjust.sdk.AdjustAttribution
import events.putProperty

class AnalyticsPropertiesFunction(private val propertiesHolder:AdjustAttribution) : (Bundle) -> Unit {
  override fun invoke(bundle: Bundle) {
    propertiesHolder.let {
      // An empty network adds no key, so the bundle can end up with none of the four properties.
      it.network?.takeIf { it.isNotEmpty() }?.let { value -> bundle.putProperty("[Adjust]Network",value)}
      it.campaign?.takeIf { it.isNotEmpty() }?.let { value -> bundle.putProperty("[Adjust]Campaign",value)}
      it.adgroup?.takeIf { it.isNotEmpty() }?.let { value -> bundle.putProperty("[Adjust]Adgroup",value)}
      it.creative?.takeIf { it.isNotEmpty() }?.let { value -> bundle.putProperty("[Adjust]Creative",value)}
    }
  }
}

/** The attribution's non-empty values as analytics properties ("[Adjust]Network" etc.). */
fun AdjustAttribution.toBundle(): Bundle = Bundle().also(AnalyticsPropertiesFunction(this))
