/*
 * Wraps a failure as a map with "httpStatusCode" and "error" entries, and also keeps the error and
 * its delegation as fields.
 */
package com.quaravex.nitro.interfaces;

import java.util.HashMap;

public final class FailureResultMap extends HashMap<String, Object> {
	public final Object error;
	public final FlavorDelegation delegation;
	public FailureResultMap(final FlavorDelegation flavor, int status, final Object error) {
		this.delegation = flavor;
		this.error = error;
		put("httpStatusCode", status);
		put("error", error);
	}
}
