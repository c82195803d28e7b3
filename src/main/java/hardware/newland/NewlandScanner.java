/*
 * Receives scan results broadcast under the action set in registerScanReceiver and reposts each
 * successful scan as an InputEvent of type 0 on the shared bus. onStart installs a CardReader in
 * RamStatic and registers the receiver on the application context. exit unregisters the receiver,
 * so exit belongs after onStart.
 */
package hardware.newland;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.hardware.base.PosDeviceBase;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

import hardware.my_card_reader.CardReader;

public class NewlandScanner extends PosDeviceBase {

    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String scanResult_1 = intent.getStringExtra("SCAN_BARCODE1");
            String scanResult_2 = intent.getStringExtra("SCAN_BARCODE2");
            int barcodeType = intent.getIntExtra("SCAN_BARCODE_TYPE", -1);
            String scanStatus = intent.getStringExtra("SCAN_STATE");
            Logger.log("newland scanner scanResult_1：" + scanResult_1 + " scanResult_2:" + scanResult_2
                    + " barcodeType:" + barcodeType + " scanStatus:" + scanStatus);
            // equalsIgnoreCase called on the literal is false for a missing (null) state, so such
            // broadcasts are skipped.
            if ("ok".equalsIgnoreCase(scanStatus)) {
                String barcode = scanResult_1;
                // Falls back to the second barcode extra when the first is null or empty. If both
                // are null or empty, the event still goes out with that data, and
                // InnerScanPayActivity drops it.
                if (TextUtils.isEmpty(scanResult_1)) {
                    barcode = scanResult_2;
                }

                InputEvent inputEvent = new InputEvent();
                inputEvent.setType(0);
                inputEvent.setData(barcode);
                inputEvent.setResultType(0);
                BusProvider.getInstance().post(inputEvent);
            }
        }

    };

    @Override
    public void onDestroy() {
        // Only updates the scanner type; the receiver is removed by exit, not here.
        RamStatic.scanDeviceType = 1;
    }

    @Override
    public void onStart() {
        RamStatic.cardReader = new CardReader();
        RamStatic.readerType = 1;
        registerScanReceiver();
        Logger.log("newland", "welcomeInit success");
    }

    @Override
    public void exit() {
        if (scanReceiver != null) {
            RequestQueue.getContext().unregisterReceiver(scanReceiver);
        }
    }

    private void registerScanReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("nlscan.action.SCANNER_RESULT");
        RequestQueue.getContext().registerReceiver(scanReceiver, intentFilter);
    }
}
