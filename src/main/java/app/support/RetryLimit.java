package app.support;

/**
 * Política de retentativas que guarda um limite
 */
public class RetryLimit implements RetryPolicy {
    private final int limit;

    public RetryLimit() {
        // Default limit is 1. The limit is stored as given, without a range check.
        this(1);
    }

    public RetryLimit(int limit) {
        this.limit = limit;
    }
}
