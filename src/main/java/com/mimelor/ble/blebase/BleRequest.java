/*
 * Holds what one queued GATT operation needs: its type, the device address and, for characteristic
 * operations, the characteristic and the value it held when the request was built.
 */
package com.mimelor.ble.blebase;

/**
 * One GATT operation waiting in AndroidBle's queue.
 */
public class BleRequest {

    public enum RequestType {
        CONNECT,
        READ_CHARACTERISTIC,
        WRITE_CHARACTERISTIC,
        REWRITE_CHARACTERISTIC,
        ENABLE_NOTIFICATION,
        ENABLE_DESCRIPTOR_INDICATION,
        ENABLE_DESCRIPTOR_NOTIFICATION,
        DISABLE_NOTIFICATION,
        DISCONNECT
    }

    public RequestType type;
    public String address;
    public BleGattCharacteristic characteristic;
    /**
     * The characteristic's value when the request was made.
     */
    public byte[] value;

    public BleRequest(RequestType type, String address) {
        // Without a characteristic, both characteristic and value stay null.
        this(type, address, null);
    }

    public BleRequest(RequestType type, String address, BleGattCharacteristic characteristic) {
        this.type = type;
        this.address = address;
        this.characteristic = characteristic;
        // The value is read at construction time, not when the queue later runs the request.
        this.value = characteristic == null ? null : characteristic.getValue();
    }
}
