/*
 * Immutable retry counter paired with a delay policy: nextAttempt and reset return new instances
 * instead of changing this one, and nextDelayMillis asks the DelayPolicy for the delay at the
 * current attempt. With ExponentialDelay(500, 2), attempts 0, 1 and 2 give 500, 1000 and 2000 ms.
 */
package app.support;

/**
 * Controlador de estado de retentativas
 */
public class RetryState {
    private final int attempt;
    private final DelayPolicy delayPolicy;
    private final RetryPolicy retryPolicy;

    public RetryState(int attempt, DelayPolicy delayPolicy, RetryPolicy retryPolicy) {
        this.attempt = attempt;
        this.delayPolicy = delayPolicy;
        this.retryPolicy = retryPolicy;
    }

    public RetryState(DelayPolicy delayPolicy, RetryPolicy retryPolicy) {
        this(0, delayPolicy, retryPolicy);
    }

    public long nextDelayMillis() {
        return this.delayPolicy.getDelayMillis(this.attempt);
    }

    public RetryState nextAttempt() {
        return new RetryState(this.attempt + 1, this.delayPolicy, this.retryPolicy);
    }

    public RetryState reset() {
        return new RetryState(this.delayPolicy, this.retryPolicy);
    }

}
