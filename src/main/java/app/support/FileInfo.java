package app.support;

/**
 * Dados de um arquivo da lista
 */
public class FileInfo {
    public String name;
    public String path;
    public long size;
    /**
     * Last modified, in ms.
     */
    public long date;
    /**
     * Length of play, in ms.
     */
    public long duration;
    public boolean isFolder;
    public boolean selected;
}
