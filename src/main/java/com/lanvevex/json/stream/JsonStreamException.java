/*
 * An IOException that carries only a message, for JSON stream errors.
 */
package com.lanvevex.json.stream;

import java.io.IOException;

public final class JsonStreamException extends IOException {

    public JsonStreamException(String message) {
        super(message);
    }
}
