package app.eval;

import time.TimeSource;

/**
 * Token bucket limiter; when no token is left the call is refused and a warning is logged.
 */
public final class RateLimiter {
  public final TimeSource clock;
  public long lastTimestamp;

  // Rate: 2 seconds per one token, max tokens: 60

  // Quota
  public double tokens = 60;

  // Lock object for sync access to this
  public final Object lock = new Object();

  public RateLimiter(TimeSource clock) {
    this.clock = clock;
  }

  public final boolean tryAcquire() {
    synchronized (lock) {
      long ms = clock.now();
      // At full quota no refill is computed, but lastTimestamp still advances, so idle time while
      // full is not banked.
      if (tokens < 60) {
        // One token per 2000 ms: 10 s since the last call adds 5 tokens, capped at 60.
        double delta = (ms - lastTimestamp) / 2000.0;
        // A clock that went backwards adds nothing.
        if (delta > 0) {
          tokens = Math.min(60, tokens + delta);
        }
      }
      lastTimestamp = ms;
      if (tokens >= 1) {
        --tokens;
        return true;
      } else {
        String valueToPrint = "tracking";
        TagLogger.warn(
            new StringBuilder(valueToPrint.length() + 34)
                .append("Excessive ")
                .append(valueToPrint)
                .append(" detected; call ignored.")
                .toString());
        return false;
      }
    }
  }
}
