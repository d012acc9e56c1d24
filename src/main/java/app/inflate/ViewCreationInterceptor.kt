/*
 * Ends the chain by asking the request's factory to create the view rather than calling proceed.
 */
package app.inflate

import inflation.Interceptor
import inflation.InflateResult

class ViewCreationInterceptor : Interceptor {
  override fun intercept(chain: Interceptor.Chain): InflateResult {
    val inflateRequest = (chain as InterceptorChain).inflateRequest
    val inflateResult = with(inflateRequest) {
      val view = factory.onCreateView(parent, name, context, attrs)
      // When the factory returns null, the result keeps the requested name as its class name.
      InflateResult(
        view,
        view?.javaClass?.name ?: name, context, attrs
      )
    }
    return inflateResult
  }
}
