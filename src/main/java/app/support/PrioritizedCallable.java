package app.support;

import java.util.concurrent.Callable;

/**
 * Tarefas de prioridades comparáveis
 */
public abstract class PrioritizedCallable<V> extends TaskDelegate implements Callable<V> {
}
