/*
 * Wraps a BluetoothGattCharacteristic so callers reach its UUID and value through this class. It
 * also derives a short display name from the UUID, and that naming logic is shared with
 * BleGattService.
 */
package com.mimelor.ble.blebase;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Wraps a BluetoothGattCharacteristic.
 */
public class BleGattCharacteristic {
    private BluetoothGattCharacteristic gattCharacteristic;

    public BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.gattCharacteristic = characteristic;
    }

    public BluetoothGattCharacteristic getGattCharacteristic() {
        return gattCharacteristic;
    }

    public UUID getUuid() {
        return gattCharacteristic.getUuid();
    }

    public byte[] getValue() {
        return gattCharacteristic.getValue();
    }

    /**
     * Returns the stack's boolean result unchanged, and the wrapped characteristic itself is
     * changed.
     */
    public boolean setValue(byte[] value) {
        return gattCharacteristic.setValue(value);
    }

    /**
     * The 16-bit number of a Bluetooth SIG characteristic (e.g. "0x2A29"), otherwise "custom".
     */
    public String getName() {
        return shortName(getUuid());
    }

    /**
     * A UUID on the Bluetooth base pattern, such as 00002a29-0000-1000-8000-00805f9b34fb, passes
     * both checks, and substring(4, 8) gives "2a29", which is shown as "0x2A29". Any other UUID
     * gives "custom".
     */
    static String shortName(UUID uuid) {
        String s = uuid.toString();
        return s.startsWith("0000") && s.endsWith("-0000-1000-8000-00805f9b34fb")
                ? "0x" + s.substring(4, 8).toUpperCase() : "custom";
    }
}
