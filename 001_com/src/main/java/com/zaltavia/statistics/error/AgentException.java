/*
 * Checked exception that carries only a message and no cause.
 */
package com.zaltavia.statistics.error;

public class AgentException extends Exception {

    public AgentException(String message) {
        super(message);
    }
}
