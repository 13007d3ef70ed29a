package app.support;

import android.content.Context;

/**
 * Utilitários gerais
 */
public class Utils {
    /**
     * True for a non-empty string of digits.
     */
    public static boolean isNumeric(String text) {
        if (text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The display density.
     */
    public static float getScreenScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
