/*
 * Signals a received command that could not be parsed; BaseAsynRequest turns it into a
 * BLE_PARSE_ERROR failure.
 */
package com.mimelor.ble.request.base;

public class ParseException extends Exception {
    private ParseException() {
    }

    public ParseException(String deail) {
        super(deail);
    }
}
