package app.support;

/**
 * Configurações da lista de arquivos
 */
public class SettingsManager {
    private static final SettingsManager instance = new SettingsManager();
    private final Settings settings = new Settings();

    public static SettingsManager getInstance() {
        return instance;
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * Hidden files (names starting with a dot) stay out of the list unless shown.
     */
    public static class Settings {
        public boolean showHiddenFiles = false;
    }
}
