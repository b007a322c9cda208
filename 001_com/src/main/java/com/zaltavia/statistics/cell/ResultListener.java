package com.zaltavia.statistics.cell;

/**
 * Receives a locator's result: the cell string from the cell locator; the location provider
 * passes null, and its listener reads the values back from the provider.
 */
public interface ResultListener {

    void onResult(String result);

}
