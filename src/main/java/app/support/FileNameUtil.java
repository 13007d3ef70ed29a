package app.support;

/**
 * Utilitários de nomes de arquivo
 */
public class FileNameUtil {
    /**
     * The part after the last dot, or "" when there is none.
     */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1);
    }

    /**
     * The part before the last dot, or the whole name when there is none.
     */
    public static String getBaseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }
}
