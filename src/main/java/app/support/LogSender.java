package app.support;

import java.io.File;
import java.util.List;

/**
 * One boolean covers the whole list. There is no per-file result.
 */
public interface LogSender {
    /**
     * Envia a lista de arquivos
     */
    boolean send(List<File> files);
}
