/*
 * Checked exception that carries only a message and no cause.
 */
package com.zaltavia.statistics.error;

public class PayloadException extends Exception {

    public PayloadException(String message) {
        super(message);
    }
}
