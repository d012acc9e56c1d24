package app.eval;

// HeartbeatTimer holds the handler that delivers the periodic message on the owner's main looper.
public final class HeartbeatTimer {
  public final CallbackHandler handler;
  public final HeartbeatHost owner;

  public HeartbeatTimer(HeartbeatHost owner) {
    this.owner = owner;
    // Bound to the main looper, so heartbeat messages are handled on the main thread.
    this.handler = new CallbackHandler(owner.context.getMainLooper(), new HeartbeatCallback(this));
  }
}
