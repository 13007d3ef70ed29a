package app.support;

import io.fabric.sdk.android.services.concurrency.Priority;

/**
 * Tarefas com prioridades comparáveis
 */
public interface Prioritized<T> extends Comparable<T> {
    /**
     * PriorityFutureTask forwards both this and compareTo to its delegate.
     */
    Priority getPriority();
}
