/*
 * Serves as the empty base type for results passed to request callbacks.
 */
package com.mimelor.ble.request.base;

public class BaseResult {
}
