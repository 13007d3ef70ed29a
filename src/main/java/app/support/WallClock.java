package app.support;

/**
 * Classe para obter o tempo atual do sistema
 */
public class WallClock implements Clock {
    @Override
    public long nowMillis() {
        // Wall time can jump when the system clock changes, so it is unfit for measuring
        // durations.
        return System.currentTimeMillis();
    }
}
