package app.analytics

import android.app.Application
import app.analytics.AnalyticsClient.AnalyticsConfig
import app.analytics.AnalyticsClient.EventConverter
import app.analytics.AnalyticsClient.EventFilter
import app.analytics.listener.AnalyticsStateListener
import app.codec.CodecHelper.log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustInstance
import com.adjust.sdk.LogLevel
import com.google.gson.JsonObject
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.analytics.AdjustConfigurator
import com.quaravex.nitro.analytics.AnalyticsStateProvider
import events.EventBuilder

class AdjustAnalyticsClient(
  application:NitroApplication,
  configurator:AdjustConfigurator, stateProvider:AnalyticsStateProvider,
  eventConverter:EventConverter<AdjustEvent>,
  eventFilter: EventFilter
):AnalyticsClient<AdjustInstance,AdjustEvent>(application, configurator,stateProvider, eventConverter,eventFilter),AnalyticsStateListener {
  private val configuration:AdjustConfiguration = configurator
  val analyticsStateProvider:AnalyticsStateListener.Provider = stateProvider
  private val lifecycleListener = ActivityLifecycleListener(this)
  private val optInStateFunction:OptInStateFunction = OptInStateFunction(this)
  
  override fun optOutAnalytics() {
    log("Updating State -> OptingOut Analytics")
    getClient()?.setEnabled(false)
  }
  
  override fun optInAnalytics() {
    log("Updating State -> OptingIn Analytics")
    getClient()?.setEnabled(true)
  }
  
  override fun createClient():AdjustInstance {
    // Every client shares one process-wide AdjustInstance; Adjust creates it only once.
    val sharedDecoder = Adjust.getDefaultInstance()
    // The opt-in state is applied before configuration, so the shared client is enabled or
    // disabled from the start.
    optInStateFunction.invoke(sharedDecoder)
    // Debug mode selects the "sandbox" environment; otherwise "production" is used.
    val adjustInitConfig = AdjustConfig(context,configuration.token, if(configuration.isDebugModeEnabled) "sandbox" else "production")
    val adjustLogLevel = if(configuration.isDebugModeEnabled) LogLevel.VERBOSE else LogLevel.SUPRESS
    adjustInitConfig.setLogLevel(adjustLogLevel)
    // Config is only taken once; Adjust logs an invalid config or a second start and ignores it, and
    // the client is still resumed below.
    sharedDecoder.onCreate(adjustInitConfig)
    sharedDecoder.onResume()
    (context as? Application)?.registerActivityLifecycleCallbacks(lifecycleListener) ?: throw IllegalArgumentException("Context for Adjust must be of Application supertype")
    // The push token is stored, and sent once the client is enabled and started.
    configuration.pushToken?.let {
      sharedDecoder.setPushToken(it, context)
    }
    log("Initialized with -> $sharedDecoder")
    return sharedDecoder
  }
  
  override fun publishEvent(event:AdjustEvent) {
    log("Publishing Event -> $event")
    // When the client is not enabled, events are dropped without logging.
    getClient()?.takeIf {
      it.isEnabled
    }?.trackEvent(event)
  }
  
  interface AdjustConfiguration : AnalyticsConfig {
    val eventMapper:JsonObject?
    
    val pushToken:String?
    
    val token:String
    
    val isDebugModeEnabled:Boolean
  }
  
  
  class AdjustEventFactory: EventConverter<AdjustEvent> {
    private fun extractRevenue(
      eventMapper:JsonObject
    ):JsonObject? = eventMapper["revenue"]?.asJsonObject
    
    override fun convert(client:AnalyticsConfig?,builder:EventBuilder):AdjustEvent? {
      if(client is AdjustConfiguration){
        // A missing action or title still yields a name ("null"), as string concatenation does
        val eventName = when(builder.eventType){
          "Event"->builder["Event Action"]
          "View"->builder["Page Title"]
          else->null
        }.let {
          // A blank value adds nothing: action "Play" with value "5" gives "Play/5", with value "
          // " gives "Play".
          val eventValue = builder["Event Value"]?.takeIf(String::isNotBlank)
          StringBuilder().append(it).append(eventValue?.let { value-> "/$value" }.orEmpty()).toString()
        }
        
        val eventMapper = client.eventMapper
        // Exact key first, then the first key contained in the event name, if it allows pattern matching
        val mapping = eventMapper?.get(eventName)?.asJsonObject ?: run {
          // Keys are used unescaped as regular expressions. Only the first containing key is
          // checked for patternMatch, with no fallback to later keys.
          val patternMapped = client.eventMapper?.entrySet()?.firstOrNull {
            "[\\w\\W]*${it.key}[\\w\\W]*".toRegex().matches(eventName)
          }?.value?.asJsonObject
          patternMapped?.takeIf { it["patternMatch"]?.asBoolean == true }
        }
        if(mapping != null){
          log("Adapting event -> $eventName with token $mapping")
          val token = mapping["token"]?.asString
          val event = AdjustEvent(token)
          
          (extractRevenue(mapping)?.get("value")?.asString?.takeIf {
            extractRevenue(mapping)?.get("currency")?.asString != null
          })?.run {
            val revenue = toDouble()
            val currency = extractRevenue(mapping)?.get("currency")?.asString
            // Adjust logs an invalid amount or currency, and the event is still returned without
            // revenue.
            event.setRevenue(revenue, currency)
          }
          
          return event
        }
      }
      // Null for a non-Adjust configuration or an event name with no usable mapping.
      return null
    }
  }
  
}
