package com.quaravex.nitro.model

/** The stored count of user actions (for the opt-in popup) and the flag of the last action. */
data class UserAction(val userActionCount: Int, val actionFlag: Boolean)
