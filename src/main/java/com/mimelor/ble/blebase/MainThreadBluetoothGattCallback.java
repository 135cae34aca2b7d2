/*
 * Moves every BluetoothGattCallback event off the thread the stack calls on and onto the main
 * looper. Each stack callback posts a Runnable to one shared main-thread Handler, and that
 * Runnable calls the matching mOn... hook, which subclasses override. All posts go through the
 * same Handler, so the hooks run in the order the stack delivered the events. Notification
 * payloads are cloned before posting, so each hook gets the bytes of its own notification.
 */
package com.mimelor.ble.blebase;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

/**
 * A BluetoothGattCallback that hands each stack callback to the main looper, where it arrives as
 * the matching mOn... method.
 */
public class MainThreadBluetoothGattCallback extends BluetoothGattCallback {
    /**
     * Built on the main looper, so it can be created on any thread and every post still runs on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The hooks are left empty so a subclass overrides only the events it needs. Each one runs on
     * the main thread after the matching stack callback has already returned.
     */
    public void mOnConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    }

    public void mOnServicesDiscovered(BluetoothGatt gatt, int status) {
    }

    public void mOnCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    public void mOnCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    public void mOnCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data) {
    }

    public void mOnDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    public void mOnMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        // Posting instead of calling directly lets the hook touch views and main-thread state. The
        // parameters are final so the Runnable can capture them.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mOnConnectionStateChange(gatt, status, newState);
            }
        });
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mOnServicesDiscovered(gatt, status);
            }
        });
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mOnCharacteristicRead(gatt, characteristic, status);
            }
        });
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mOnCharacteristicWrite(gatt, characteristic, status);
            }
        });
    }

    /**
     * Up to API 32 the stack calls this one; the value is copied before the characteristic is
     * overwritten by the next notification.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        // A null value becomes an empty array, so the hook never receives null on this path.
        postCharacteristicChanged(gatt, characteristic, value == null ? new byte[0] : value.clone());
    }

    /**
     * From API 33 the stack calls this one with the value.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        // Cloned as on the older path, so both paths give the hook its own array.
        postCharacteristicChanged(gatt, characteristic, value.clone());
    }

    /**
     * Used by both onCharacteristicChanged overloads, so the hook is called the same way whichever
     * one the stack uses.
     */
    private void postCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mOnCharacteristicChanged(gatt, characteristic, data);
            }
        });
    }

    @Override
    public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mOnDescriptorWrite(gatt, descriptor, status);
            }
        });
    }

    @Override
    public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mOnMtuChanged(gatt, mtu, status);
            }
        });
    }
}
