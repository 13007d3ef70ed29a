/*
 * Converts an object to a byte array and may fail with IOException.
 */
package app.support;

import java.io.IOException;

/**
 * Interface de serializers
 */
public interface Serializer<T> {
    byte[] toBytes(T object) throws IOException;
}
