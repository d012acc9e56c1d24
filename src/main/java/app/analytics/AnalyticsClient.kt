/*
 * Builds the underlying client lazily on the first getClient call and runs each event stream's
 * collection as a coroutine job. processEvent starts a job at once unless subscribeToInitializer
 * has set subscribed and initialization is still pending, in which case the job waits in
 * activeJobs. When the initializer emits true while the client is enabled, initialized is set and
 * every stored job is started under the same lock, so a job created around that moment is not
 * missed.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.analytics.AnalyticsStateProvider
import com.quaravex.nitro.analytics.Configurator
import app.analytics.listener.AnalyticsStateListener
import events.EventBuilder
import java.util.HashMap
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import streams.EventStream
import streams.InitializationStream

abstract class AnalyticsClient<Client,PublishableEvent>(
    application:NitroApplication, configurator:Configurator, stateProvider:AnalyticsStateProvider,
  val eventConverter:EventConverter<PublishableEvent>,
  val eventFilter:EventFilter
) {
  var initialized:Boolean = false
  var subscribed:Boolean = false
  val context:Context = application
  val configurator:AnalyticsConfig = configurator
  open val stateProvider:AnalyticsStateListener.Provider = stateProvider
  /**
   * createClient runs at most once, on the first getClient call, and its result is kept even when
   * it is null.
   */
  private val lazyClient = lazy {
    createClient()
  }
  /**
   * Keyed by stream, so processing the same stream again replaces the earlier stored job.
   */
  private val activeJobs = HashMap<EventStream,Job>()
  
  fun getClient():Client? = lazyClient.value
  
  abstract fun createClient():Client?
  
  abstract fun publishEvent(event:PublishableEvent)
  
  fun processEvent(stream:EventStream) {
    synchronized(activeJobs) {
      // While subscribed but not yet initialized, the job stays lazy until the initializer starts it
      val deferred = !initialized && subscribed
      val job = GlobalScope.launch(start = CoroutineStart.LAZY) {
        ComposeCollectionJob(stream, this@AnalyticsClient).run()
      }
      if(!deferred) job.start()
      activeJobs[stream] = job
    }
  }
  
  fun subscribeToInitializer(initializer:InitializationStream) {
    subscribed = true
    GlobalScope.launch(Dispatchers.Default) {
      initializer.initializedState.collect { value ->
        if(value) {
          // A true value while the client is disabled is skipped and collection goes on, so a
          // later true can still start the waiting jobs.
          if(configurator.isClientEnabled){
            synchronized(activeJobs) {
              initialized = true
              activeJobs.forEach {
                // Starting a job that is already running does nothing, so jobs that were started
                // earlier are unaffected.
                it.value.start()
              }
            }
            // Cancels this collecting coroutine, so later emissions are not handled.
            cancel()
          }
        }
      }
    }
  }
  
  interface AnalyticsConfig {
    val superProperties:Bundle?
    
    val isClientEnabled:Boolean
    
    fun getConfigValue(key:String):String?
  }
  
  fun interface EventFilter {
    fun filter(client:AnalyticsConfig?,flags:Int):Boolean
  }
  
  
  interface EventConverter<PublishableEvent> {
    fun convert(client:AnalyticsConfig?,builder:EventBuilder):PublishableEvent?
  }
  
}
