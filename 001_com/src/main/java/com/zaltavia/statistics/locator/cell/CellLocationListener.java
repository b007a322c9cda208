/*
 * Receives the cell-location callback for a CellLocator and reports the described location; a SIM
 * that is not ready is reported as an empty string. The finally block stops listening even after
 * the early returns.
 */
package com.zaltavia.statistics.locator.cell;

import android.annotation.SuppressLint;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

import com.zaltavia.statistics.util.LogUtils;

class CellLocationListener extends PhoneStateListener {

    final CellLocator locator;

    CellLocationListener(CellLocator cellLocator) {
        this.locator = cellLocator;
    }

    @Override
    @SuppressLint("NewApi")
    public void onCellLocationChanged(CellLocation location) {
        try {
            if (this.locator.isSimNotReady()) {
                this.locator.onNewCell("");
                return;
            }

            // A null location is not reported; instead it clears allowEmpty, so a later empty
            // cell-info list is reported as "" rather than dropped.
            if (null == location) {
                this.locator.allowEmpty = false;
                return;
            }
            String cellInfo = this.locator.describeCellLocation(location);

            this.locator.onNewCell(cellInfo);
        } catch (Exception e) {
            LogUtils.error(CellLocator.TAG, LogUtils.formatCaller("onCellLocationChanged"), e);
        } finally {
            this.locator.stopListening();
        }
    }
}
