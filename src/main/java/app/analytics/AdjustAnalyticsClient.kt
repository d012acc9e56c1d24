package app.analytics

import android.app.Application
import app.analytics.AnalyticsClient.AnalyticsConfig
import app.analytics.AnalyticsClient.EventConverter
import app.analytics.AnalyticsClient.EventFilter
import app.util.AdjustClient
import app.util.AdjustConfigInfo
import app.util.AdjustEvent
import app.util.AdjustEventTask
import app.util.AdjustHolder
import app.util.AdjustLogLevel
import app.util.AdjustPushTask
import app.util.AdjustPushTokenTask
import app.util.AdjustStartTask
import app.util.AppUtils
import app.util.PaginationInfo
import com.google.gson.JsonObject
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.analytics.AdjustConfigurator
import com.quaravex.nitro.analytics.AnalyticsStateProvider
import contracts.AnalyticsStateListener
import events.EventBuilder
import helpers.getAdjustLogger
import helpers.getPropertyByBuilder
import logging.log

class AdjustAnalyticsClient(
  application:NitroApplication,
  configurator:AdjustConfigurator, stateProvider:AnalyticsStateProvider,
  eventConverter:EventConverter<AdjustEvent?>,
  eventFilter: EventFilter
):AnalyticsClient<AdjustClient,AdjustEvent?>(application, configurator,stateProvider, eventConverter,eventFilter),AnalyticsStateListener {
  private val configuration:AdjustConfiguration = configurator
  val analyticsStateProvider:AnalyticsStateListener.StateProvider = stateProvider
  private val lifecycleListener = ActivityLifecycleListener(this)
  private val optInStateFunction:OptInStateFunction = OptInStateFunction(this)
  
  override fun optOut() {
    log("Updating State -> OptingOut Analytics")
    getClient()?.setEnabled(false)
  }
  
  override fun optIn() {
    log("Updating State -> OptingIn Analytics")
    getClient()?.setEnabled(true)
  }
  
  override fun createClient():AdjustClient {
    // Every client shares one process-wide AdjustClient; the lock makes sure only one is ever
    // created.
    val sharedDecoder = synchronized(AdjustHolder::class.java) {
      AdjustHolder.defaultInstance ?: AdjustClient().also {
        AdjustHolder.defaultInstance = it
      }
    }
    // The opt-in state is applied before configuration, so the shared client is enabled or
    // disabled from the start.
    optInStateFunction.invoke(sharedDecoder)
    // Debug mode selects the "sandbox" environment; otherwise "production" is used.
    val adjustInitConfig = PaginationInfo(context,configuration.token, if(configuration.isDebugModeEnabled) "sandbox" else "production")
    val adjustLogLevel = if(configuration.isDebugModeEnabled) AdjustLogLevel.VERBOSE else AdjustLogLevel.SUPRESS
    adjustInitConfig.logger.setLogLevel(
      adjustLogLevel,
      "production" == adjustInitConfig.environment
    )
    // Config is only assigned once; a second client keeps the existing config but still starts it
    // below.
    if(!adjustInitConfig.isValid()) getAdjustLogger().error("AdjustConfig not initialized correctly")
    else if(sharedDecoder.config != null) getAdjustLogger().error("Adjust already initialized")
    else {
      adjustInitConfig.environmentOverride = sharedDecoder.environmentOverride
      adjustInitConfig.logOverride = sharedDecoder.logOverride
      // Validity is checked again after the overrides are copied; an invalid result leaves config
      // null.
      val adjustConfig = if(!adjustInitConfig.isValid()) {
        getAdjustLogger().error("AdjustConfig not initialized correctly")
        null
      } else AdjustConfigInfo(adjustInitConfig)
      sharedDecoder.config = adjustConfig
      AppUtils.dispatch(AdjustStartTask(adjustInitConfig.context))
    }
    sharedDecoder.start()
    (context as? Application)?.registerActivityLifecycleCallbacks(lifecycleListener) ?: throw IllegalArgumentException("Context for Adjust must be of Application supertype")
    // The token task is always dispatched; the config dispatcher also gets it, but only when push
    // tokens are enabled and config has started.
    configuration.pushToken?.let {
      AppUtils.dispatch(AdjustPushTokenTask(context,it))
      if(sharedDecoder.isEnabledFor("push token") && sharedDecoder.config.isStarted()) {
        val adjustConfig = sharedDecoder.config
        adjustConfig.dispatcher.dispatch(AdjustPushTask(adjustConfig,it))
      }
    }
    log("Initialized with -> $sharedDecoder")
    return sharedDecoder
  }
  
  override fun publishEvent(event:AdjustEvent?) {
    log("Publishing Event -> $event")
    // When the client is not enabled, events are dropped without logging.
    getClient()?.takeIf {
      it.isEnabledFor(null)
    }?.apply {
      config.dispatcher.dispatch(AdjustEventTask(config,event))
    }
  }
  
  interface AdjustConfiguration : AnalyticsConfig {
    val eventMapper:JsonObject?
    
    val pushToken:String?
    
    val token:String
    
    val isDebugModeEnabled:Boolean
  }
  
  
  class AdjustEventAdapter: EventConverter<AdjustEvent?> {
    private fun extractRevenue(
      eventMapper:JsonObject
    ):JsonObject? = eventMapper["revenue"]?.asJsonObject
    
    override fun adaptEvent(client:AnalyticsConfig,builder:EventBuilder):AdjustEvent? {
      if(client is AdjustConfiguration){
        // A missing action or title still yields a name ("null"), as string concatenation does
        val eventName = when(getPropertyByBuilder(builder)){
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
            // An invalid amount or currency is logged, and the event is still returned without
            // revenue.
            if(revenue < 0) {
              AdjustEvent.logger.error("Invalid amount %.5f", revenue)
            } else if(currency == null) {
              AdjustEvent.logger.error("Currency must be set with revenue")
            } else if("" == currency) {
              AdjustEvent.logger.error("Currency is empty")
            } else {
              event.revenue = revenue
              event.currency = currency
            }
          }
          
          return event
        }
      }
      // Null for a non-Adjust configuration or an event name with no usable mapping.
      return null
    }
  }
  
}
