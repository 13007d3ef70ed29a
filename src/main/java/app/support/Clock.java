package app.support;

/**
 * Fonte do tempo atual
 */
public interface Clock {
    long nowMillis();
}
