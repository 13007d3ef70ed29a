package app.support;

/**
 * Tarefas com estado de conclusão
 */
public interface Completable {
    /**
     * setFinished takes a flag, so completion can also be cleared.
     */
    boolean isFinished();

    void setError(Throwable error);

    void setFinished(boolean finished);
}
