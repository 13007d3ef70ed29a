package app.support;

/**
 * Controle de rollover de arquivos
 */
public interface RollOverController {
    /**
     * Manual rollover is separate from the time-based one, which cancelTimeBasedFileRollOver
     * stops.
     */
    boolean rollFileOver();

    void cancelTimeBasedFileRollOver();
}
