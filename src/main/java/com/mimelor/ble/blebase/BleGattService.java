package com.mimelor.ble.blebase;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Wraps a BluetoothGattService.
 */
public class BleGattService {
    private BluetoothGattService gattService;

    public BleGattService(BluetoothGattService service) {
        this.gattService = service;
    }

    public UUID getUuid() {
        return gattService.getUuid();
    }

    /**
     * The 16-bit number of a Bluetooth SIG service (e.g. "0x180A"), otherwise "custom".
     */
    public String getName() {
        return BleGattCharacteristic.shortName(getUuid());
    }

    public ArrayList<BleGattCharacteristic> getCharacteristics() {
        ArrayList<BleGattCharacteristic> list = new ArrayList<>();
        for (BluetoothGattCharacteristic c : gattService.getCharacteristics()) {
            list.add(new BleGattCharacteristic(c));
        }
        return list;
    }

    /**
     * null when the service has no such characteristic.
     */
    public BleGattCharacteristic getCharacteristic(UUID uuid) {
        BluetoothGattCharacteristic c = gattService.getCharacteristic(uuid);
        return c == null ? null : new BleGattCharacteristic(c);
    }
}
