/*
 * Receives the cell description string from the cell locator and stores it as the collector's
 * current cell value.
 */
package com.zaltavia.statistics.cell;

class CellCallback implements ResultListener {

    final LocationCollector locationCollector;

    CellCallback(LocationCollector locationCollector) {
        this.locationCollector = locationCollector;
    }

    @Override
    public void onResult(String result) {
        this.locationCollector.cell = result;
    }

}
