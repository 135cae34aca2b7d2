/*
 * Declares the events a BLE engine reports back: characteristic changes, writes, reads,
 * notification results and connection state transitions, each tagged with the device address and,
 * for characteristic events, the service and characteristic UUIDs.
 */
package com.mimelor.ble.blebase;

import java.util.UUID;

/**
 * Events sent back from BLE Engine.
 * 发送回蓝牙引擎的事件。
 *
 */
public interface IBleCallback {
    public void onCharacteristicChanged(String deviceAddress, UUID serviceUUID, UUID characteristicUUID, byte[] value);

    public void onCharacteristicWrite(String deviceAddess, UUID serviceUUID, UUID characteristicUUID, byte[] value, int writeType);

    public void onCharacteristicRead(String deviceAddress, UUID serviceUUID, UUID characteristicUUID, byte[] value, int writeType);

    public void onCharacteristicNotification(String deviceAddress, UUID serviceUUID, UUID characteristicUUID, boolean result);

    public void onConnectionStateChange(String deviceAddress, int lastState, int newState);
}
