package com.zaltavia.statistics.error;

/**
 * Unchecked, so InitTask can catch what initAppId and PackageInfoUtils throw without a throws
 * clause.
 */
public class StatisticsException extends RuntimeException {

    public StatisticsException(String message) {
        super(message);
    }
}
