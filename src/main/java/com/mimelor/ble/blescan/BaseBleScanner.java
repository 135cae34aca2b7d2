package com.mimelor.ble.blescan;

import android.os.Handler;

public abstract class BaseBleScanner {
    protected boolean isScanning; // 是否正在扫描
    protected Handler timeoutHandler; // 扫描超时的Handler
    protected Runnable timeoutRunnable; // 扫描超时的Runnable
    public static final long defaultTimeout = 10 * 1000; // 扫描的默认超时时间, 超时后停止扫描. 时间单位是毫秒.

    // get call on main thread
    public abstract void onStartBleScan();

    // get call on main thread
    public abstract void onStopBleScan();

    // get call on main thread
    public abstract void onBleScanFailed(MyBleScanState scanState);


    public BaseBleScanner() {
        this.isScanning = false;

        // Handler() binds to the Looper of the constructing thread, so the timeout runnable runs
        // on that thread.
        this.timeoutHandler = new Handler();
        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {

                // On timeout the scan is stopped first, then reported as SCAN_TIMEOUT.
                BaseBleScanner.this.onStopBleScan();
                BaseBleScanner.this.onBleScanFailed(MyBleScanState.SCAN_TIMEOUT);
            }
        };
    }

}
