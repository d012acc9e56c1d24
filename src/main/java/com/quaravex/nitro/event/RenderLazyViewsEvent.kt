package com.quaravex.nitro.event

/** Posted on the EventBus to make lazily rendered views render their content now. */
class RenderLazyViewsEvent
