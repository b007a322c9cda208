/*
 * Checked exception that carries only a message and no cause.
 */
package com.zaltavia.statistics.error;

public class HttpStatusException extends Exception {

    public HttpStatusException(String message) {
        super(message);
    }
}
