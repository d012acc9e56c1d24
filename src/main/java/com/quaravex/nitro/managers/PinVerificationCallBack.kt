package com.quaravex.nitro.managers

/**
 * Outcome of OneTabVerification.verifyPin: the user tokens on success, the error text on failure.
 */
interface PinVerificationCallBack {
    fun verifySuccess(userToken: String, refreshToken: String)
    fun verifyFailed(error: String)
}
