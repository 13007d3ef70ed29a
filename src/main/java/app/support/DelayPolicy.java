package app.support;

/**
 * Calculador de delay para retentativas
 */
public interface DelayPolicy {
    /**
     * RetryState passes its attempt counter, which starts at 0.
     */
    long getDelayMillis(int numAttempts);
}
