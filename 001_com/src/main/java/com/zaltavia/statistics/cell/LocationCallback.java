/*
 * Ignores the result string, which TencentListener always passes as null, and instead copies the
 * provider's latest lat/lng text and address into the collector's volatile fields.
 */
package com.zaltavia.statistics.cell;

class LocationCallback implements ResultListener {

    final LocationCollector locationCollector;

    LocationCallback(LocationCollector locationCollector) {
        this.locationCollector = locationCollector;
    }

    @Override
    public void onResult(String result) {
        this.locationCollector.location = this.locationCollector.locationProvider.getLatLng();
        this.locationCollector.address = this.locationCollector.locationProvider.getAddress();
    }

}
