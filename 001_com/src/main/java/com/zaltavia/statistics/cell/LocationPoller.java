package com.zaltavia.statistics.cell;

/**
 * Runs on the collector's handler thread: starts the location provider and the cell locator, each
 * reporting to its callback on the collector.
 */
class LocationPoller implements Runnable {

    final LocationCollector locationCollector;

    LocationPoller(LocationCollector locationCollector) {
        this.locationCollector = locationCollector;
    }

    @Override
    public void run() {
        locationCollector.locationProvider.start(locationCollector.context, locationCollector.locationCallback);
        locationCollector.cellLocator.start(locationCollector.context, locationCollector.cellCallback);
    }

}
