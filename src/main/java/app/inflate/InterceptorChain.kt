/*
 * Runs the interceptors in list order; each proceed passes the interceptor at position i a new
 * chain positioned at i+1.
 */
package app.inflate

import inflation.Interceptor
import inflation.InflateRequest
import inflation.InflateResult

class InterceptorChain(private val interceptors:List<Interceptor>, private val i:Int, val inflateRequest:InflateRequest):Interceptor.Chain {
  override fun proceed(inflateRequest: InflateRequest):InflateResult {
    // Proceeding past the last interceptor throws, so the final interceptor must return a result
    // itself.
    if(i >= interceptors.size)
      throw AssertionError("no interceptors added to the chain")
    return interceptors[i].intercept(InterceptorChain(interceptors, i+1,inflateRequest))
  }

  override fun getRequest():InflateRequest {
    return inflateRequest
  }
}
