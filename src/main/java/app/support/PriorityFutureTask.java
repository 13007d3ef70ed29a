/*
 * FutureTask that forwards its dependency, priority, ordering and completion calls to a delegate.
 * The delegate is the wrapped Runnable or Callable itself when TaskDelegate.isProperDelegate
 * accepts it, and a new TaskDelegate otherwise. An executor can therefore order and gate queued
 * futures by the submitted task's own priority and dependency state.
 */
package app.support;

import io.fabric.sdk.android.services.concurrency.Priority;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Tarefa com prioridades
 */
public class PriorityFutureTask<V> extends FutureTask<V> implements DependencyAware, Prioritized, Completable {
    /**
     * Fixed once in the constructor and never replaced.
     */
    final Object delegate;

    public PriorityFutureTask(Runnable r, V result) {
        super(r, result);
        delegate = this.createDelegate(r);
    }

    public PriorityFutureTask(Callable<V> c) {
        super(c);
        delegate = this.createDelegate(c);
    }

    public <T extends DependencyAware<Completable> & Prioritized & Completable> T getDelegate() {
        return (T) this.delegate;
    }

    /**
     * Uses the submitted object itself when it qualifies, so the priority and dependencies the
     * caller set on it take effect; any other object gets a fresh TaskDelegate. The casts are
     * unchecked.
     */
    protected <T extends DependencyAware<Completable> & Prioritized & Completable> T createDelegate(Object o) {
        return (T) (TaskDelegate.isProperDelegate(o) ? o : new TaskDelegate());
    }

    public void addDependencyTask(Completable task) {
        this.getDelegate().addDependency(task);
    }

    /**
     * Entry point for the raw interface; the argument must be a Completable, or the cast throws
     * ClassCastException.
     */
    @Override
    public void addDependency(Object task) {
        this.addDependencyTask((Completable) task);
    }

    @Override
    public boolean areDependenciesMet() {
        return this.getDelegate().areDependenciesMet();
    }

    /**
     * The delegate decides ordering, so comparing two futures compares by their delegates.
     */
    @Override
    public int compareTo(Object o) {
        return this.getDelegate().compareTo(o);
    }

    @Override
    public Collection<Completable> getDependencies() {
        return this.getDelegate().getDependencies();
    }

    @Override
    public Priority getPriority() {
        return this.getDelegate().getPriority();
    }

    @Override
    public boolean isFinished() {
        return this.getDelegate().isFinished();
    }

    @Override
    public void setError(Throwable throwable) {
        this.getDelegate().setError(throwable);
    }

    @Override
    public void setFinished(boolean finished) {
        this.getDelegate().setFinished(finished);
    }
}
