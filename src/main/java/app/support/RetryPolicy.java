package app.support;

/**
 * Interface que contempla as regras de retentativas
 */
public interface RetryPolicy {
}
