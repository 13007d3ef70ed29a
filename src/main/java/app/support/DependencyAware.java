/*
 * Lets a task hold dependencies and report whether they are met.
 */
package app.support;

import java.util.Collection;

/**
 * Interface para controlar dependências
 */
public interface DependencyAware<T> {
    Collection<T> getDependencies();

    void addDependency(T dependency);

    boolean areDependenciesMet();
}
