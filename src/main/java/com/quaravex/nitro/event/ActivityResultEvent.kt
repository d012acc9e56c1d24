package com.quaravex.nitro.event

import android.content.Intent

/** Posted on the EventBus with the arguments of an Activity.onActivityResult call. */
class ActivityResultEvent(val requestCode: Int, val resultCode: Int, val data: Intent?)
