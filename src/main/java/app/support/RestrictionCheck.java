package app.support;

/**
 * Verificação de restrição de uso
 */
public class RestrictionCheck {
    /**
     * No licence service exists here, so the answer is always the refusing one.
     */
    public static boolean isRestricted() {
        return true;
    }
}
