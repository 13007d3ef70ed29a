/*
 * Acts as a task's dependency, priority and completion state. It keeps a list of other
 * Completables, reports dependencies as met only when each one is finished, and orders tasks by
 * Priority. The finished and error fields are volatile, so a finish set on one thread is seen by
 * threads polling isFinished.
 */
package app.support;

import io.fabric.sdk.android.services.concurrency.Priority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Tarefa com dependências, prioridade e estado de conclusão
 */
public class TaskDelegate implements DependencyAware<Completable>, Prioritized<Object>, Completable {
    private final List<Completable> dependencies = new ArrayList<Completable>();
    private volatile boolean finished;
    private volatile Throwable error;

    /**
     * True for an object that can stand as its own delegate: dependency-aware, prioritized and
     * completable at once.
     */
    public static boolean isProperDelegate(Object o) {
        return o instanceof DependencyAware && o instanceof Prioritized && o instanceof Completable;
    }

    @Override
    public Collection<Completable> getDependencies() {
        return dependencies;
    }

    @Override
    public void addDependency(Completable dependency) {
        dependencies.add(dependency);
    }

    @Override
    public boolean areDependenciesMet() {
        // An empty dependency list counts as met, so a task with no dependencies can run at once.
        for (Completable dependency : dependencies) {
            if (!dependency.isFinished()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    /**
     * The higher priority orders first.
     */
    @Override
    public int compareTo(Object other) {
        // The other task's priority is compared against this one's, which reverses the natural
        // order. An argument that is not Prioritized makes the cast throw ClassCastException.
        return ((Prioritized) other).getPriority().compareTo(getPriority());
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void setError(Throwable error) {
        this.error = error;
    }

    @Override
    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
