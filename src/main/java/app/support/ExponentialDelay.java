/*
 * Computes a retry delay as base times multiplier raised to the attempt number; for example, base
 * 200 ms, multiplier 3 and attempt 2 give 1800 ms.
 */
package app.support;

/**
 * Delay exponencial de acordo com a formula base * mult^n
 */
public class ExponentialDelay implements DelayPolicy {
    private final long baseDelayMillis;
    private final int multiplier;

    public ExponentialDelay(long delayMillis, int multiplier) {
        this.baseDelayMillis = delayMillis;
        this.multiplier = multiplier;
    }

    @Override
    public long getDelayMillis(int attempt) {
        // Math.pow returns a double, and the cast truncates it toward zero.
        return (long) (this.baseDelayMillis * Math.pow(this.multiplier, attempt));
    }

}
