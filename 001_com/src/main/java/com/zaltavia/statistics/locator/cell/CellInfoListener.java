/*
 * Receives the cell-info list callback for a CellLocator, turns the list into a description
 * through the locator and reports it. Whatever happens, the finally block stops the locator's
 * listening for both callbacks, so one delivery ends the round.
 */
package com.zaltavia.statistics.locator.cell;

import android.annotation.SuppressLint;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;

import com.zaltavia.statistics.util.LogUtils;

import java.util.List;

class CellInfoListener extends PhoneStateListener {

    final CellLocator locator;

    CellInfoListener(CellLocator cellLocator) {
        this.locator = cellLocator;
    }

    @SuppressLint({
            "NewApi", "Override"
    })
    @Override
    public void onCellInfoChanged(List<CellInfo> cellInfoList) {
        try {
            if (this.locator.isSimNotReady()) {
                this.locator.onNewCell("");
                return;
            }

            // While allowEmpty is true, a null or empty list is dropped without reporting. Once
            // CellLocationListener has cleared the flag, an empty list is described as "" and
            // reported.
            if (this.locator.allowEmpty) {
                if (null == cellInfoList || 0== cellInfoList.size() ) {
                    return;
                }
            }
            String cellInfo = this.locator.describeCellInfo(cellInfoList);
            this.locator.onNewCell(cellInfo);
        } catch (Exception e) {
            LogUtils.error(CellLocator.TAG, LogUtils.formatCaller("onCellInfoChanged"), e);
        } finally {
            this.locator.stopListening();
        }
    }
}
