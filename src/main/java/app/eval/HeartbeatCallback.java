/*
 * Runs the owner's heartbeat when a message with what 1 and the heartbeat token arrives. Unless
 * the host is stopped, it then queues the next one 30 * 60 * 1000 = 1,800,000 ms (30 minutes)
 * later.
 */
package app.eval;

import android.os.Handler;
import android.os.Message;

// HeartbeatCallback handles the periodic heartbeat message and schedules the next one.
public final class HeartbeatCallback implements Handler.Callback {
  public final HeartbeatTimer owner;

  public HeartbeatCallback(HeartbeatTimer owner) {
    this.owner = owner;
  }

  @Override
  public final boolean handleMessage(Message message) {
    if (1 == message.what && HeartbeatHost.HEARTBEAT_TOKEN.equals(message.obj)) {
      owner.owner.runHeartbeat();
      if (!owner.owner.isStopped()) {
        Handler handler = owner.handler;
        Object MSG_ID = HeartbeatHost.HEARTBEAT_TOKEN;
        // Pending copies are removed first so that only one heartbeat stays queued.
        handler.removeMessages(1, MSG_ID);
        handler.sendMessageDelayed(handler.obtainMessage(1, MSG_ID), 30 * 60 * 1000);
      }
    }
    return true;
  }
}
