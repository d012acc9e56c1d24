/*
 * Holds the outcome of an API call as either typed Success data or an untyped Failure error, each
 * carrying the HTTP status code.
 */
package com.quaravex.nitro.api

sealed class Result<out R> {
    abstract val httpStatusCode: Int
    data class Success<ContentType>(val data: ContentType, override val httpStatusCode: Int) :
        Result<ContentType>()

    data class Failure(val error: Any?, override val httpStatusCode: Int) :
        Result<Nothing>()
}
