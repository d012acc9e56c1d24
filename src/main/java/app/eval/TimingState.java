/*
 * A start time and a timeout that defaults to 60 seconds, with a lock object.
 */
package app.eval;

public final class TimingState {

    public final Object lock = new Object();

    public long startTime;

    public double timeoutSeconds = 60;
}
