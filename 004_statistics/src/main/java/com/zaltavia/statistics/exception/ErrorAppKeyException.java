/*
 * Checked exception with only a message; RequestSynCfgJob catches it from
 * PackageInfoUtils.getAppID.
 */
package com.zaltavia.statistics.exception;

public class ErrorAppKeyException extends Exception {
    private static final long serialVersionUID = -4832953020005301925L;

    public ErrorAppKeyException(String message) {
        super(message);
    }
}
